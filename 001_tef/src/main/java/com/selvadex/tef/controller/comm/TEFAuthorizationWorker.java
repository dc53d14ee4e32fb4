/*
 * Carries framed messages for one worker ID over a single socket. Each frame is a two-byte
 * big-endian length followed by the body. The socket arrives either from the monitor through
 * queueRequest or from an outbound connect in openToSend. receiveRequest waits on the shared
 * monitor lock until queueRequest or stopWorker notifies it. sendMessage sends a frame, requires
 * an ACK frame back, then reads the reply. The fields client, bis and bos all describe the current
 * connection and are reset together by close.
 */
package com.selvadex.tef.controller.comm;

import com.selvadex.tef.constants.ICommonConstants;
import com.selvadex.tef.controller.ITefAuthorizationManager;
import com.selvadex.tef.controller.param.TCPIPParameters;
import com.selvadex.tef.exception.TefException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

public class TEFAuthorizationWorker implements ITefAuthorizationManager {

	public static final byte BYTE_ACK = 6;
	public static final byte BYTE_NACK = 21;
	
	private String workerID;
	
	/**
	 * Lock through which queueRequest and stopWorker wake a receiveRequest that is waiting for a
	 * connection.
	 */
	private Object monitor = new Object();
	private Socket client;
	private BufferedInputStream bis;
	private BufferedOutputStream bos;
	
	private static Logger logger = Logger.getLogger(TEFAuthorizationWorker.class);
	
	public TEFAuthorizationWorker(String pID){
		workerID = pID;
	}

	public void queueRequest(Socket pRequest){
		// The previous connection and its streams are dropped first, so getBis and getBos wrap the
		// new socket. If no reader is waiting, the notify is lost, but client is already set, so
		// receiveRequest skips its wait.
		close();
		client = pRequest;
		synchronized(monitor){
			monitor.notify();
		}
	}
	
	/**
	 * Closes the connection and wakes a waiting receiveRequest. If no connection has arrived, that
	 * call then throws TefException(13).
	 */
	public void stopWorker(){
		close();
		synchronized(monitor){
			monitor.notify();
		}
	}

	public String getWorkerID() {
		return workerID;
	}

	public void open() {
		// Not supported
	}

	public byte[] receiveRequest(int pTimeout) throws TefException {
		// The wait can end early on notify. A pTimeout of 0 neither waits for a connection nor
		// sets a socket timeout.
		if(client == null && pTimeout > 0){
			synchronized(monitor){
				try {
					monitor.wait(pTimeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if(client == null){
			throw new TefException(ICommonConstants.ERRORCODE_TIMEOUT_REQUEST);
		}else{
			try {
				if(pTimeout > 0){
					client.setSoTimeout(pTimeout);
				}
				BufferedInputStream bis = getBis();
				byte[] lenArray_ = new byte[2];
				// Both a single byte and -1 at end of stream fail the check below.
				int lenLen_ = bis.read(lenArray_);
				if(lenLen_ != 2){
					throw new IOException("Invalid msg received: " + lenLen_ + " bytes");
				}
				// For example, bytes 0x01 0x2C give 1*256 + 44 = 300 body bytes.
				int lenValue_ = parseLen(lenArray_);
				byte[] request_ = new byte[lenValue_];
				// the body may come in several segments: read until it is whole
				new DataInputStream(bis).readFully(request_);
				trace("RECV", lenArray_, request_);
				return request_;
			} catch (IOException e) {
				// Every I/O failure, including a socket read timeout, is reported as a receive
				// error.
				logger.error("ERROR_" + workerID, e);
				throw new TefException(ICommonConstants.ERRORCODE_RECEIVE_ERROR);
			}
		}
	}
	
	private void sendData(byte[] pData) throws TefException{
		try {
			BufferedOutputStream bos = getBos();
			if(client == null){
				throw new IOException("Unavailable socket");
			}else{
				bos.write(pData);
				bos.flush();
			}
		} catch (IOException e) {
			logger.error("ERROR_" + workerID, e);
			throw new TefException(ICommonConstants.ERRORCODE_SEND_ERROR);
		}
	}
	
	private void sendFormattedData(byte[] pData) throws TefException{
		byte[] dataToSend_ = formatMessageToSend(pData);
		trace("SEND", dataToSend_, null);
		sendData(dataToSend_);
	}

	public byte[] sendMessage(byte[] pMessage, int pTimeout, boolean pInterClose) throws TefException {
		sendFormattedData(pMessage);
		// With 0, this read uses whatever socket timeout is already set. The ACK must be the first
		// body byte.
		byte[] confirm_ = receiveRequest(0);
		if(confirm_ == null || confirm_.length == 0 || confirm_[0] != BYTE_ACK){
			throw new TefException(ICommonConstants.ERRORCODE_SEND_ERROR);
		}else{
			if(pInterClose){
				// After this the reply must come on a new connection delivered by queueRequest
				// within pTimeout. With pTimeout 0, the call below throws a timeout error at once.
				close();
			}
			return receiveRequest(pTimeout);
		}
	}

	public void acceptsMessage() throws TefException {
		sendFormattedData(new byte[]{BYTE_ACK});
	}

	public void refusesMessage() throws TefException{
		sendFormattedData(new byte[]{BYTE_NACK});
	}

	public void close() {
		// Each field is nulled even when its close fails, so a later connection always gets fresh
		// streams.
		if(bis!= null){
			try{
				bis.close();
			} catch(IOException e) {
				e.printStackTrace();
			}finally{
				bis = null;
			}
		}
		if(bos!= null){
			try{
				bos.close();
			} catch(IOException e) {
				e.printStackTrace();
			}finally{
				bos = null;
			}
		}
		if(client!= null){
			try{
				client.close();
			} catch(IOException e) {
				e.printStackTrace();
			}finally{
				client = null;
			}
		}
	}

	private static int parseLen(byte[] pLenArray){
		// Signed bytes are mapped to 0..255, so the length ranges from 0 to 65535. An array
		// shorter than two bytes yields 0.
		int data1_ = (pLenArray.length < 2 ? 0 : (pLenArray[0] < 0 ? 256 + pLenArray[0] : pLenArray[0]));
		int data0_ = (pLenArray.length < 2 ? 0 : (pLenArray[1] < 0 ? 256 + pLenArray[1] : pLenArray[1]));
		return data0_ + 256*data1_;
	}
	
	public byte[] formatMessageToSend(byte[] pMessage){
		// For example, a 300-byte message gets the prefix 0x01 0x2C.
		byte[] lenArray_ = formatLen(pMessage.length);
		byte[] answer_ = new byte[lenArray_.length + pMessage.length];
		
		int arrayIndex_ = 0;
		for(int i = 0; i < lenArray_.length; i++){
			answer_[arrayIndex_++] = lenArray_[i];
		}
		for(int i = 0; i < pMessage.length; i++){
			answer_[arrayIndex_++] = pMessage[i];
		}
		
		return answer_;
	}
	
	private static byte[] formatLen(int pLen){
		int data1_ = pLen/256;
		int data0_ = pLen%256;
		return new byte[]{
			(byte) (data1_ > 127 ? data1_ - 256 : data1_),		
			(byte) (data0_ > 127 ? data0_ - 256 : data0_)
		};
	}

	private synchronized BufferedInputStream getBis() throws IOException{
		if(bis == null){
			if(client == null){
				throw new IOException("Unavailable socket");
			}else{
				// Kept and reused across reads so that bytes already buffered are not lost between
				// frames.
				bis = new BufferedInputStream(client.getInputStream());
			}
		}
		return bis;
	}
	
	private synchronized BufferedOutputStream getBos() throws IOException{
		if(bos == null){
			if(client == null){
				throw new IOException("Unavailable socket");
			}else{
				bos = new BufferedOutputStream(client.getOutputStream());
			}
		}
		return bos;
	}
	
	private void trace(String pTitle, byte[] pData1, byte[] pData2){		
		if(logger.isDebugEnabled()){
			byte[] data_ = null;
			if(pData2 != null){
				data_ = new byte[pData1.length + pData2.length];
				for(int i = 0; i < pData1.length; i++){
					data_[i] = pData1[i];
				}
				for(int i = 0; i < pData2.length; i++){
					data_[pData1.length + i] = pData2[i];
				}
			}else{
				data_ = pData1;
			}
			StringBuffer strBuff_ = new StringBuffer("[" + workerID + ": " + pTitle + "] ");
			for(int i = 0; i < data_.length; i++){
				// The "00" pad and the last-two-character cut handle both small and negative
				// bytes: 6 gives "006", which becomes "06", and -56 gives "ffffffc8", which
				// becomes "c8".
				String hexa_ = "00" + Integer.toHexString(data_[i]);
				strBuff_.append(hexa_.substring(hexa_.length() - 2) + " ");
			}
			logger.debug(strBuff_);
		}
	}

	public void openToSend(long pTimeout) throws TefException {
		// The IP and port come from the parameters for this worker ID. The caller waits at most
		// pTimeout ms for the connect.
		SocketClient sUtil_ = new SocketClient(TCPIPParameters.getInstance().getIpDataf(workerID), TCPIPParameters.getInstance().getDatafPort(workerID), pTimeout);
		sUtil_.start();
		try {
			client = sUtil_.getSocket();
		} catch (IOException e) {
			// The marker message from getSocket separates a timeout from a connect failure.
			if("Time out reached".equals(e.getMessage())){
				throw new TefException(ICommonConstants.ERRORCODE_TIMEOUT_REQUEST);
			}else{
				throw new TefException(ICommonConstants.ERRORCODE_RECEIVE_ERROR);
			}
		}
	}

	/**
	 * Runs the blocking Socket constructor on its own thread so that getSocket can bound the wait.
	 */
	private class SocketClient extends Thread{
		
		private boolean finish;
		private String ip;
		private int port;
		private long timeout;
		
		private Socket socket;
		private IOException error;
		
		private Object monitor = new Object();
		
		public SocketClient(String pIp, int pPort, long pTimeout){
			ip = pIp;
			port = pPort;
			timeout = pTimeout;
		}
		
		public void run(){
			try {
				logger.debug("Trying to get conection to device " + ip + "," + port );
				socket = new Socket(ip, port);
			} catch (IOException e) {
				logger.error("Error getting socket", e);
				error = e;
			}finally{
				// Set before the notify so that a getSocket call arriving after completion skips
				// the wait.
				finish = true;
				synchronized(monitor){
					monitor.notify();
				}
			}
		}
		
		public Socket getSocket() throws IOException{
			if(!finish){
				synchronized(monitor){
					try {
						// A timeout of 0 waits until notified.
						monitor.wait(timeout);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if(error != null){
				throw error;
			}
			// No socket and no error means the connect had not finished when the wait ended.
			if(socket == null){
				throw new IOException("Time out reached");
			}
			return socket;
		}
		
	}

}
