/*
 * Single shared listener that turns each detected file into a request for the worker named by the
 * text before the first underscore in the file name. The worker thread is created and started on
 * first use. startMonitor attaches to only one file monitor. stopMonitor detaches it, stops every
 * worker and forgets them, so later files would start fresh workers.
 */
package com.selvadex.tef.controller;

import com.selvadex.tef.controller.events.NewFileEvent;
import com.selvadex.tef.controller.events.NewFileListener;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Recibe los archivos nuevos detectados y reparte cada peticion al worker
 * correspondiente al prefijo del nombre del archivo.
 */
public class WorkerMonitor implements NewFileListener {
	private static WorkerMonitor instance;
	
	/**
	 * Maps identifier to an already started worker thread.
	 */
	private Hashtable workers = new Hashtable(100);
	private IOFileMonitor fileMonitor;
	private WorkerMonitor() {
		super();
	}
	/**
	 * Synchronized so two files with the same prefix arriving together cannot start two threads
	 * for one identifier.
	 */
	private synchronized TEFWorker getWorker(String pID) {
		TEFWorker answer_ = (TEFWorker)workers.get(pID);
		if (answer_ == null) {
			answer_ = new TEFWorker(pID);
			answer_.start();
			workers.put(pID, answer_);
		}
		return answer_;
	}
	
	public static synchronized WorkerMonitor getInstance() {
		if (instance == null ) {
			instance = new WorkerMonitor();
		}
		return instance;
	}
	
	@Override
	public void newFileDetected(NewFileEvent pEvent) {
		String fileName_ = pEvent.getFileName();
		int keyIndex_ = fileName_.indexOf("_");
		// Requires a non-empty prefix: "POS1_0001.eft" goes to worker "POS1", while "_0001.eft" or
		// a name without "_" is ignored.
		if (keyIndex_ > 0) {
			// File bytes are decoded with the platform default charset.
			String request_ = new String(pEvent.getContent());
			String key_ = fileName_.substring(0,keyIndex_);
			TEFWorker worker_ = getWorker(key_);
			worker_.queueRequest(request_);
		}
	}

	public void startMonitor(IOFileMonitor pFileMonitor) {
		// Ignored while a file monitor is already attached.
		if (fileMonitor == null) {
			fileMonitor = pFileMonitor;
			pFileMonitor.setListener(this);
			pFileMonitor.startMonitor();
		}
		
	}
	public void stopMonitor() {
		if (fileMonitor != null) {
			fileMonitor.removeListener();
			fileMonitor.stopMonitor();
			fileMonitor = null;
			Enumeration i = workers.elements();
			TEFWorker w;
			while (i.hasMoreElements()) {
				w = (TEFWorker)i.nextElement();
				w.stopWorker();
			}
			workers.clear();
		}
		
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		stopMonitor();
	}
	
	
}
