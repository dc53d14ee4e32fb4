/*
 * Drives a recovery exchange as a TCP client against localhost:8013. It first sends a request
 * built from fields 40, 41, 80, 42, 53, 81 and 83, then reads two length-prefixed frames, prints
 * each as signed decimal bytes, and replies with an ACK. After that it sends a fixed set of
 * response fields and reads one more frame. Every outgoing field message goes through
 * formatFields, PlainDataManager.formatMessageToSend and
 * TEFAuthorizationWorker.formatMessageToSend, in that order. The first message is built before the
 * try, so an exception there is not caught by the handler below.
 */
package com.selvadex.tef.test;

import com.selvadex.tef.constants.ICommonConstants;
import com.selvadex.tef.controller.PlainDataManager;
import com.selvadex.tef.controller.comm.TEFAuthorizationWorker;
import com.selvadex.tef.controller.param.TefFunctions;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public class DatafonoRecuperacionTest1 {

	public static void main(String[] args) {
	
		int port = 8013;
		String function = "01";
		
		PlainDataManager dataManager = new PlainDataManager();
		TEFAuthorizationWorker worker = new TEFAuthorizationWorker("dataf001");

		int requestedFields[] = new int[]{40, 41, 80, 42, 53, 81, 83};
		ArrayList requestedFieldsList = new ArrayList();
		for (int i = 0; i < requestedFields.length; i++) {
			requestedFieldsList.add(new Integer(requestedFields[i]));
		}
		
		String transportHeader = TefFunctions.getInstance().getTransportHeader();
		String presentationHeader = TefFunctions.getInstance().getPresentationHeader(function, 0);
		
		// The fourth argument is true for this first request and false for the second message at
		// 563.
		byte[] msgToSend = dataManager.formatFields(transportHeader, presentationHeader, requestedFieldsList, true);

		msgToSend = dataManager.formatMessageToSend(msgToSend);
		
		Socket client = null;

		try {
			
			client = new Socket("localhost", port);
			byte[] realDataToSend = worker.formatMessageToSend(msgToSend);
			client.getOutputStream().write(realDataToSend);
			// Flushing after each write pushes the frame out before the blocking reads that follow
			// wait for the peer.
			client.getOutputStream().flush();
			
			//RECIBIMOS CONFIRMACION
			byte[] lenArray = new byte[2];
			new DataInputStream(client.getInputStream()).readFully(lenArray);
			// The length comes from the two big-endian bytes; with len 0 the buffer is empty and
			// readFully returns at once.
			int len = parseLen(lenArray);
			byte[] confirmed = new byte[len];
			new DataInputStream(client.getInputStream()).readFully(confirmed);
			System.out.println("input msg");
			// The bytes print as signed decimals, so 0x81 shows as -127, unlike the two-digit hex
			// dump in DataManagerTest.
			for (int i = 0; i < confirmed.length; i++) {
				System.out.print(confirmed[i] + " ");
			}
			System.out.println();

			//RECIBIMOS INFORMACION
			lenArray = new byte[2];
			new DataInputStream(client.getInputStream()).readFully(lenArray);
			len = parseLen(lenArray);
			byte[] rawInfo = new byte[len];
			new DataInputStream(client.getInputStream()).readFully(rawInfo);
			System.out.println("input msg");
			for (int i = 0; i < rawInfo.length; i++) {
				System.out.print(rawInfo[i] + " ");
			}
			System.out.println();
			
			//RESPONDEMOS CON ACK
			byte ack[] = worker.formatMessageToSend(new byte[]{TEFAuthorizationWorker.BYTE_ACK});
			// The ACK goes out only after both incoming frames have been read in full.
			client.getOutputStream().write(ack);
			client.getOutputStream().flush();

			// These fields are set on the same dataManager that built the first request, so
			// anything it already stored stays there unless overwritten by a call here.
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
			
			// Reassigning requestedFields and creating a new list replaces the first request's
			// field set, so no request ids carry over into the second message.
			requestedFields = new int[]{1, 40, 41, 80, 43, 44, 45, 46, 47, 48, 49, 50, 51, 54, 75, 76, 77, 78, 79,
					85, 86};
			requestedFieldsList = new ArrayList();
			for (int i = 0; i < requestedFields.length; i++) {
				requestedFieldsList.add(new Integer(requestedFields[i]));
			}
			
			// The second argument changes from 0 for the first request to 2 for this message,
			// while the function id "01" stays the same.
			presentationHeader = TefFunctions.getInstance().getPresentationHeader(function, 2);
			transportHeader = TefFunctions.getInstance().getTransportHeader();
			
			msgToSend = dataManager.formatFields(transportHeader, presentationHeader, requestedFieldsList, false);
			msgToSend = dataManager.formatMessageToSend(msgToSend);
			realDataToSend = worker.formatMessageToSend(msgToSend);
			
			client.getOutputStream().write(realDataToSend);
			client.getOutputStream().flush();
			
			//RECIBIMOS CONFIRMACION
			lenArray = new byte[2];
			new DataInputStream(client.getInputStream()).readFully(lenArray);
			len = parseLen(lenArray);
			// The confirmed buffer is replaced with one sized for the new frame; the first
			// confirmation is no longer referenced.
			confirmed = new byte[len];
			new DataInputStream(client.getInputStream()).readFully(confirmed);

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

	/**
	 * Uses the same unsigned big-endian decoding as DatafonoRecuperacionTest.parseLen: {0x00,
	 * 0xFF} gives -1 + 256 = 255, and {0x02, 0x00} gives 512.
	 */
	private static int parseLen(byte[] lenArray) {

		int lenMSB = lenArray.length < 2 ? 0 : lenArray[0] < 0 ? lenArray[0] + 256 : lenArray[0];
		int lenLSB = lenArray.length < 2 ? 0 : lenArray[1] < 0 ? lenArray[1] + 256 : lenArray[1];

		return (lenLSB + (256 * lenMSB));
	}


}
