package com.lacadena.comm;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TooManyListenersException;

/**
 * STAND-IN for the outside serial device library (com.lacadena.comm), which can't be had: a small
 * working replacement with only the members this project calls, handing on to gnu.io.
 * Frames are STX, two BCD length bytes, the message, ETX and LRC; the terminal answers each
 * frame with one byte, ACK (6) or NACK (21).
 */
public class SerialDevice {

	private static final int BYTE_STX = 0x02;
	private static final int BYTE_ACK = 6;
	private static final int BYTE_NACK = 21;
	/** How long the terminal has to answer a frame with ACK or NACK (ms). */
	private static final int ANSWER_TIMEOUT = 5000;

	private CommPortIdentifier portId;
	private int retries;
	private boolean traceActive;
	private SerialPort port;

	public SerialDevice(String pPortName, int pBufferSize, int pRetries, boolean pTraceActive)
	throws NoSuchPortException {
		portId = CommPortIdentifier.getPortIdentifier(pPortName);
		retries = pRetries;
		traceActive = pTraceActive;
	}

	public void setTraceActive(boolean pTraceActive) {
		traceActive = pTraceActive;
	}

	public void open(int pBaudRate, int pDataBits, int pStopBits, int pParity, String pOwner, int pOpenTimeout)
	throws PortInUseException, TooManyListenersException, UnsupportedCommOperationException {
		if (port == null) {
			port = (SerialPort) portId.open(pOwner, pOpenTimeout);
			try {
				port.setSerialPortParams(pBaudRate, pDataBits, pStopBits, pParity);
			} catch (UnsupportedCommOperationException e) {
				close();
				throw e;
			}
		}
	}

	/**
	 * Reads one whole frame, from STX to LRC.
	 * @param pTimeout ms to wait for the frame; 0 waits without limit.
	 */
	public byte[] readRequest(int pTimeout) throws IOException {
		long deadline_ = pTimeout > 0 ? System.currentTimeMillis() + pTimeout : Long.MAX_VALUE;
		while (readByte(deadline_) != BYTE_STX) {
			// bytes outside a frame are skipped
		}
		ByteArrayOutputStream frame_ = new ByteArrayOutputStream();
		frame_.write(BYTE_STX);
		int b1_ = readByte(deadline_);
		int b2_ = readByte(deadline_);
		frame_.write(b1_);
		frame_.write(b2_);
		// the length is BCD: bytes 0x01 0x23 are 123 bytes of message
		int len_ = Integer.parseInt(String.format("%02x%02x", b1_, b2_));
		for (int i = 0; i < len_ + 2; i++) { // message, ETX and LRC
			frame_.write(readByte(deadline_));
		}
		byte[] answer_ = frame_.toByteArray();
		trace("RECV", answer_);
		return answer_;
	}

	/**
	 * Writes the frame and answers the terminal's byte, writing again after each NACK up to the
	 * retries given.
	 */
	public byte writeResponse(byte[] pFrame, boolean pWait) throws IOException {
		int answer_ = BYTE_NACK;
		for (int i = 0; i <= retries && answer_ == BYTE_NACK; i++) {
			write(pFrame);
			answer_ = readByte(System.currentTimeMillis() + ANSWER_TIMEOUT);
			trace("RECV", new byte[]{(byte) answer_});
		}
		return (byte) answer_;
	}

	public void sendAck() throws IOException {
		write(new byte[]{BYTE_ACK});
	}

	public void sendNack() throws IOException {
		write(new byte[]{BYTE_NACK});
	}

	public void close() {
		if (port != null) {
			port.close();
			port = null;
		}
	}

	private void write(byte[] pData) throws IOException {
		if (port == null) {
			throw new IOException("Port not open");
		}
		trace("SEND", pData);
		port.getOutputStream().write(pData);
		port.getOutputStream().flush();
	}

	private int readByte(long pDeadline) throws IOException {
		if (port == null) {
			throw new IOException("Port not open");
		}
		InputStream in_ = port.getInputStream();
		while (in_.available() <= 0) {
			if (System.currentTimeMillis() > pDeadline) {
				throw new IOException("Timeout reading " + portId.getName());
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		return in_.read() & 0xFF;
	}

	private void trace(String pTitle, byte[] pData) {
		if (traceActive) {
			StringBuffer strBuff_ = new StringBuffer("[" + portId.getName() + ": " + pTitle + "] ");
			for (int i = 0; i < pData.length; i++) {
				strBuff_.append(String.format("%02x ", pData[i] & 0xFF));
			}
			System.out.println(strBuff_);
		}
	}
}
