/*
 * Listens on one TCP port and routes each accepted connection to an authorization worker. The
 * client IP is mapped to a worker ID through TCPIPParameters, then the worker for that ID is
 * fetched or created and given the socket with queueRequest; connections from unmapped addresses
 * are closed. One instance is shared, and the no-arg getInstance returns null until
 * getInstance(int) has run. stopMonitor ends the accept loop, then stops and discards every
 * worker.
 */
package com.selvadex.tef.controller.comm;

import com.selvadex.tef.controller.param.TCPIPParameters;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class AuthorizationWorkerMonitor {

	private static AuthorizationWorkerMonitor instance;
		
	/**
	 * Keyed by worker ID. Entries are added on demand and removed only by stopMonitor.
	 */
	private Hashtable workers = new Hashtable(100);
	private int port;
	private ServerSocket serverSocket;
	private boolean running;
	
	private AuthorizationWorkerMonitor(int pPort){		
		port = pPort;
	}
	
	public TEFAuthorizationWorker getWorkerByAddress(String pIp){
		String datafId_ = TCPIPParameters.getInstance().getIDDataf(pIp);
		if(datafId_ != null){
			return getWorker(datafId_);
		}else{
			return null;
		}
	}
	
	/**
	 * Synchronized so that concurrent lookups for the same ID share one worker and never create
	 * two.
	 */
	public synchronized TEFAuthorizationWorker getWorker(String pID){
		TEFAuthorizationWorker answer_ = (TEFAuthorizationWorker) workers.get(pID);
		if(answer_ == null){
			answer_ = new TEFAuthorizationWorker(pID);
			workers.put(pID, answer_);
		}
		return answer_;
	}
	
	/**
	 * The port is used only on the first call; later calls return the existing instance and ignore
	 * their argument.
	 */
	public synchronized static AuthorizationWorkerMonitor getInstance(int pPort){
		if(instance == null){
			instance = new AuthorizationWorkerMonitor(pPort);
		}
		return instance;
	}
	
	public static AuthorizationWorkerMonitor getInstance(){
		return instance;
	}
	
	public void startMonitor() throws IOException{
		// Calling again while a server socket exists does nothing, so only one listen thread runs
		// at a time.
		if(serverSocket == null){
			running = true;
			serverSocket = new ServerSocket(port);
			Thread listenThread_ = new Thread(){
				public void run(){
					while(running){
						try{
							// Blocks until a client connects. Closing the server socket in
							// stopMonitor makes this throw, and the loop then exits because
							// running is false.
							Socket client_ = serverSocket.accept();
							InetAddress iadd_ = client_.getInetAddress();
							String clientIp_ = iadd_.getHostAddress();
							TEFAuthorizationWorker worker_ = getWorkerByAddress(clientIp_);
							if(worker_ != null){
								worker_.queueRequest(client_);
							}else{
								// Unknown data connection
								client_.close();
							}
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				}
			};
			listenThread_.start();
		}
	}
	
	public void stopMonitor(){
		if(running){
			TEFAuthorizationWorker w;
			running = false;
			try {
				serverSocket.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}finally{
				serverSocket = null;
			}
			// Each worker is stopped before the table is cleared, which wakes any thread blocked
			// in its receiveRequest.
			Enumeration i = workers.elements();
			while(i.hasMoreElements()){
				w = (TEFAuthorizationWorker) i.nextElement();
				w.stopWorker();
			}
			workers.clear();
		}
	}

}
