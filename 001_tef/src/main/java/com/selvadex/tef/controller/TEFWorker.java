/*
 * Runs as one thread per identifier, taking queued request strings in arrival order and passing
 * each one to a single lazily built TEFTransactionManager. Each response is written to
 * "<id>_OUT.eft" in the configured output folder. queueRequest appends under the queue lock and
 * then notifies the monitor. run waits on that monitor only when it is still running and the queue
 * is empty. stopWorker clears the flag and wakes the thread, which first finishes the queue it is
 * draining and then exits.
 */
package com.selvadex.tef.controller;

import com.selvadex.tef.controller.comm.AuthorizationWorkerMonitor;
import com.selvadex.tef.controller.comm.TEFAuthorizationWorker;
import com.selvadex.tef.controller.param.IOFileParameters;
import com.selvadex.tef.controller.param.TCPIPParameters;
import com.selvadex.tef.controller.param.TefParameters;
import com.selvadex.tef.controller.param.WorkerParameters;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Hilo que atiende en cola las peticiones de procesamiento de transacciones TEF de un identificador
 * y escribe cada respuesta en un archivo de salida.
 */
public class TEFWorker extends Thread {
	/**
	 * Identifier taken from the request file name prefix; it names the output file and selects the
	 * matching authorization worker.
	 */
	private String workerID;
	private boolean running;
	/**
	 * Lock used only to wait and notify between run and the calls queueRequest and stopWorker, so
	 * producers never block while a request is processed.
	 */
	private Object monitor = new Object();
	/**
	 * FIFO of raw request text; every access locks the list itself.
	 */
	private ArrayList requestQueue = new ArrayList();
	private IDataManager dataManager;
	private TEFAuthorizationWorker authorizationManager;
	/**
	 * Built once and reused, so lastReceivedMessage stored by a GETPAN request is still there when
	 * a later continue request arrives for this worker.
	 */
	private TEFTransactionManager tefTransactionManager;
	
	private static Logger logger = Logger.getLogger(TEFWorker.class);
	
	public TEFWorker(String pID) {
		super();
		workerID = pID;
	}
	
	/**
	 * Duerme al worker para hacer tiempo y esperar alguna posible operacion de I/O por ejemplo.
	 */
	private void sleepWorker() {
		try {
			Thread.sleep(WorkerParameters.getInstance().getWorkerSleepTime());

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		running = true;
		while (running) {
			// Drains everything queued before going to wait, sleeping the configured time after
			// each request.
			while (getQueueSize() > 0) {
				String request_;
				synchronized (requestQueue) {
					// Reading and removing the head under one lock keeps strict arrival order even
					// while producers add.
					request_ = (String)requestQueue.get(0);
					requestQueue.remove(0);
				}
				processRequest(request_);
				sleepWorker();
			}
	
			// The empty check and the wait share this lock, and a producer's notify needs the same
			// lock. A request added just before the check is therefore seen, and one added after
			// it wakes the wait.
			synchronized (monitor) {
				try {
					//Solo espera si no llegaron peticiones mientras se atendia la cola
					if (running && getQueueSize() == 0) {
						monitor.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		logger.trace("Termina worker "+workerID);
	}
	
	private void processRequest(String pRequest) {
		TEFTransactionManager tm_ = getTEFTransactionManager();
		// Always starts as a full transaction; a number in field 91 of the request can switch the
		// action inside getTEFAuthorization. getBytes uses the platform default charset.
		String response_ = tm_.getTEFAuthorization(pRequest.getBytes()).toString();
		FileWriter fw_ = null;
		PrintWriter pw_ = null;
		// One file per worker, and FileWriter truncates it, so worker "POS1" always rewrites
		// POS1_OUT.eft with the latest response only.
		String filename_ = workerID+"_OUT.eft";
		File path_ = IOFileParameters.getInstance().getOutputPath();
		File fileInstance_ = new File(path_,filename_);
		try {
			fw_ = new FileWriter(fileInstance_);
			pw_ = new PrintWriter(fw_);
			pw_.println(response_);
			// PrintWriter keeps its write errors to itself
			if (pw_.checkError()) {
				throw new IOException("Error writing " + fileInstance_);
			}
		} catch (IOException e) {
			// the response did not reach the output file: it goes to the error log instead
			logger.error("ERROR_"+workerID+": "+response_, e);
		} finally {
			if (pw_ != null) {
				pw_.close();
			}
			if (fw_ != null) {
				try {
					fw_.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
	}
	
	private int getQueueSize() {
		int answer_ = 0;
		synchronized (requestQueue) {
			answer_ = requestQueue.size();
		}
		return answer_;
	}
	
	public void queueRequest(String pRequest) {
		synchronized (requestQueue) {
			requestQueue.add(pRequest);
		}
		synchronized (monitor) {
			monitor.notify();
		}
	}
	
	public void stopWorker() {
		running = false;
		synchronized (monitor) {
			monitor.notify();
		}
	}
	
	public String getWorkerID() {
		return workerID;
	}
	
	
	/**
	 * Created by reflection from TefParameters; on any of the listed failures it prints the trace,
	 * returns null and tries again on the next call.
	 */
	private synchronized IDataManager getDataManager() {
		if (dataManager == null) {
			try {
				dataManager = TefParameters.getInstance().instanceDataManager();
				
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} 
		return dataManager;
	}
	
	private synchronized TEFAuthorizationWorker getAuthorizationManager() {
		if (authorizationManager == null) {
			// Fetched from the monitor for the configured TCP port, keyed by this worker's
			// identifier.
			authorizationManager = AuthorizationWorkerMonitor.getInstance(TCPIPParameters.getInstance().getPort()).getWorker(workerID);
		}
		return authorizationManager;
	}
	
	private synchronized TEFTransactionManager getTEFTransactionManager() {
		if (tefTransactionManager == null) {
			TEFAuthorizationWorker taw_ = getAuthorizationManager();
			// The manager's id comes from the authorization worker and appears in the REQUEST and
			// RESPONSE log lines.
			tefTransactionManager = new TEFTransactionManager(taw_.getWorkerID(), getDataManager(), taw_);
		}
		return tefTransactionManager;
	}
}
