package com.selvadex.tef.controller;

import com.selvadex.tef.constants.ICommonConstants;
import com.selvadex.tef.controller.comm.TEFAuthorizationWorker;
import com.selvadex.tef.exception.TefException;
import com.selvadex.tef.model.TefMessage;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.TooManyListenersException;

/**
 * Datafono de prueba para el cierre: no abre ningun puerto. Cada trama bien formada que se le
 * escribe recibe ACK y deja en cola la respuesta del cierre, un mensaje por franquicia; field 91
 * "01" indica que sigue otro mensaje y "00" marca el ultimo.
 */
public class DummyCierreDevice {

	/** Franquicia, cantidad de transacciones y total de cada una. */
	private static final String[][] TOTALS = {
		{"VISA", "3", "150000"},
		{"MASTERCARD", "2", "84500"},
		{"AMEX", "1", "12000"}};

	private boolean traceActive;
	private LinkedList answers = new LinkedList();

	public DummyCierreDevice(String pPortName, int pBufferSize, int pRetries, boolean pTraceActive)
	throws NoSuchPortException {
		traceActive = pTraceActive;
	}

	public void setTraceActive(boolean pTraceActive) {
		traceActive = pTraceActive;
	}

	/**
	 * Empieza un nuevo intercambio.
	 */
	public void open(int pBaudRate, int pDataBits, int pStopBits, int pParity, String pOwner, int pTimeout)
	throws PortInUseException, TooManyListenersException, UnsupportedCommOperationException {
		answers.clear();
	}

	public byte[] readRequest(int pTimeout) throws IOException {
		if (answers.isEmpty()) {
			throw new IOException("No message from the device");
		}
		byte[] answer_ = (byte[]) answers.removeFirst();
		trace("RECV", answer_);
		return answer_;
	}

	/**
	 * @return ACK (6) y la respuesta en cola si la trama es valida, NACK (21) si no.
	 */
	public byte writeResponse(byte[] pFrame, boolean pWait) throws IOException {
		trace("SEND", pFrame);
		PlainDataManager dataManager_ = new PlainDataManager();
		TefMessage written_;
		try {
			written_ = dataManager_.parseData(pFrame);
		} catch (TefException e) {
			return TEFAuthorizationWorker.BYTE_NACK;
		}
		Map provided_ = written_.getDataProvided();
		try {
			dataManager_.fillDataProvided(provided_, false);
		} catch (TefException e) {
			throw new IOException(e.getMessage());
		}
		ArrayList fields_ = new ArrayList(provided_.keySet());
		fields_.add(new Integer(ICommonConstants.ID_ANSWER_CODE));
		fields_.add(new Integer(49));
		fields_.add(new Integer(85));
		fields_.add(new Integer(86));
		fields_.add(new Integer(91));
		// the fields the frame carried stay; each brand sets its own answer fields over them
		for (int i = 0; i < TOTALS.length; i++) {
			dataManager_.setField("00", ICommonConstants.ID_ANSWER_CODE);
			dataManager_.setField(TOTALS[i][0], 49);
			dataManager_.setField(TOTALS[i][1], 85);
			dataManager_.setField(TOTALS[i][2], 86);
			dataManager_.setField(i < TOTALS.length - 1 ? "01" : "00", 91);
			answers.add(dataManager_.formatMessageToSend(dataManager_.formatFields(
					written_.getTransportHeader(), written_.getPresentationHeader(), fields_, false)));
		}
		return TEFAuthorizationWorker.BYTE_ACK;
	}

	public void sendAck() throws IOException {
		trace("SEND", new byte[]{TEFAuthorizationWorker.BYTE_ACK});
	}

	public void sendNack() throws IOException {
		trace("SEND", new byte[]{TEFAuthorizationWorker.BYTE_NACK});
	}

	/**
	 * Termina el intercambio.
	 */
	public void close() {
		answers.clear();
	}

	private void trace(String pTitle, byte[] pData) {
		if (traceActive) {
			StringBuffer strBuff_ = new StringBuffer("[DummyCierreDevice: " + pTitle + "] ");
			for (int i = 0; i < pData.length; i++) {
				String hexa_ = "00" + Integer.toHexString(pData[i]);
				strBuff_.append(hexa_.substring(hexa_.length() - 2) + " ");
			}
			System.out.println(strBuff_);
		}
	}
}
