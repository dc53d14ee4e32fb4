/*
 * Serves a single recovery exchange over TCP. It listens on port 8013, accepts one connection,
 * reads one length-prefixed request, answers with an ACK frame, then sends a fixed set of response
 * fields and reads one more length-prefixed message. Outgoing field data passes first through
 * PlainDataManager.formatMessageToSend and then through
 * TEFAuthorizationWorker.formatMessageToSend. Incoming frames are read as a two-byte big-endian
 * length followed by that many bytes. Any Throwable is printed, and the accepted socket is closed
 * in finally.
 */
package com.selvadex.tef.test;

import com.selvadex.tef.constants.ICommonConstants;
import com.selvadex.tef.controller.PlainDataManager;
import com.selvadex.tef.controller.comm.TEFAuthorizationWorker;
import com.selvadex.tef.controller.param.TefFunctions;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class DatafonoRecuperacionTest {

	public static void main(String[] args) {
	
		String datafonoId = "dataf002";
		int port = 8013;
		String function = "01";
		Socket client = null;
		
		PlainDataManager dataManager = new PlainDataManager();
		TEFAuthorizationWorker worker = new TEFAuthorizationWorker(datafonoId);

		try {
			System.out.println("Instanciando server socket...");
			ServerSocket serverSocket = new ServerSocket(port);

			System.out.println("Esperando petición de recuperación...");
			client = serverSocket.accept();
			// only this one connection is served
			serverSocket.close();
			byte[] lenArray = new byte[2];
			// readFully blocks until both length bytes arrive and throws EOFException if the peer
			// closes first; the body read at 385 behaves the same way for len bytes.
			new DataInputStream(client.getInputStream()).readFully(lenArray);
			int len = parseLen(lenArray);
			byte[] requestMsg = new byte[len];
			new DataInputStream(client.getInputStream()).readFully(requestMsg);

			// The ACK is wrapped only by the worker, while the field response at 423 to 425 is
			// wrapped by the data manager first and then by the worker.
			byte ack[] = worker.formatMessageToSend(new byte[]{TEFAuthorizationWorker.BYTE_ACK});
			client.getOutputStream().write(ack);

			dataManager.setField("123456", 1);
			dataManager.setField("000000010000", 40);
			dataManager.setField("000000001379", 41);
			dataManager.setField("000000008621", 80);
			dataManager.setField("000034", 43);
			dataManager.setField("000012", 44);
			dataManager.setField("0058908", 45);
			dataManager.setField("120919", 46);
			dataManager.setField("1703", 47);
			dataManager.setField("00", ICommonConstants.ID_ANSWER_CODE);
			dataManager.setField("MASTERCARD", 49);
			dataManager.setField("DB", 50);
			dataManager.setField("00", 51);
			dataManager.setField("8026", 54);
			dataManager.setField("589514", 75);
			dataManager.setField("912", 76);
			dataManager.setField("010829778", 77);
			dataManager.setField("CCO CTRO MAYOR", 78);
			dataManager.setField("00", 79);
			dataManager.setField("000000000000", 85);
			dataManager.setField("000000000000", 86);

			// This list decides which stored fields formatFields includes; a field set above but
			// missing here would not be sent.
			int requestedFields[] = new int[]{1, 40, 41, 80, 43, 44, 45, 46, 47, 48, 49, 50, 51, 54, 75, 76, 77, 78,
					79, 85, 86};
			ArrayList requestedFieldsList = new ArrayList();
			for (int i = 0; i < requestedFields.length; i++) {
				requestedFieldsList.add(new Integer(requestedFields[i]));
			}
			
			String presentationHeader = TefFunctions.getInstance().getPresentationHeader(function, 2);
			String transportHeader = TefFunctions.getInstance().getTransportHeader();

			byte[] msgToSend = dataManager.formatFields(transportHeader, presentationHeader, requestedFieldsList, false);
			msgToSend = dataManager.formatMessageToSend(msgToSend);

			byte[] realDataToSend = worker.formatMessageToSend(msgToSend);
			client.getOutputStream().write(realDataToSend);
			
			lenArray = new byte[2];
			new DataInputStream(client.getInputStream()).readFully(lenArray);
			len = parseLen(lenArray);
			byte[] responseMsg = new byte[len];
			new DataInputStream(client.getInputStream()).readFully(responseMsg);

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				try {
					client.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static int parseLen(byte[] lenArray) {

		// The two bytes are read big-endian, and a negative byte has 256 added to it to recover
		// its unsigned value. For example, {0x01, 0x2C} gives 44 + 256 × 1 = 300, and {0x00, 0x81}
		// gives -127 + 256 = 129. An array shorter than two bytes yields 0.
		int lenMSB = lenArray.length < 2 ? 0 : lenArray[0] < 0 ? lenArray[0] + 256 : lenArray[0];
		int lenLSB = lenArray.length < 2 ? 0 : lenArray[1] < 0 ? lenArray[1] + 256 : lenArray[1];

		return (lenLSB + (256 * lenMSB));
	}


}
