/*
 * End-to-end tests of TefServer, started once for the class and then shared by every test, along
 * with its settings. Each test drops a plain request into io/in as dataf001_IN.eft and waits for
 * the answer file the worker writes to io/out. A fake terminal on the test thread plays the other
 * side of the exchange. Usually it connects to PORT to send its request, takes the fields frame
 * and later sends its answer; for the last-transaction check it listens on TERMINAL_PORT for the
 * server to call instead. Every socket message is a two-byte length and then the body, and an
 * acknowledgement is the single byte 6.
 */
package com.selvadex.tef.controller.main;

import static org.junit.Assert.*;

import com.selvadex.tef.Settings;
import com.selvadex.tef.controller.PlainDataManager;
import com.selvadex.tef.controller.comm.TEFAuthorizationWorker;
import com.selvadex.tef.controller.param.TefFunctions;
import com.selvadex.tef.model.TefMessage;

import java.io.DataInputStream;
import java.io.File;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TefServer as it starts, with a short fake terminal on loopback calling it as dataf001.
 */
public class TefServerTest {

	/**
	 * The server listens on PORT. TERMINAL_PORT is set as PORT_DATAF_DEFAULT, and the
	 * last-transaction test listens on it for the server.
	 */
	private static final int PORT = 18013;
	private static final int TERMINAL_PORT = 18014;
	private static final String PURCHASE = "01,000000010000,000000001379,000000008621,CAJA123,A102938B";
	/**
	 * This is the answer file for dataf001. drop deletes it before each request, so answer only
	 * ever sees the new one.
	 */
	private static final File ANSWER = new File("io/out/dataf001_OUT.eft");

	@BeforeClass
	public static void startServer() throws Exception {
		// Starts from the shipped settings and overrides the copy before main runs. The 2-second
		// timeouts keep the cases where nothing answers short.
		Settings.reset();
		Settings.set("tcpIp.ini", "PORT", "" + PORT);
		Settings.set("tcpIp.ini", "PORT_DATAF_DEFAULT", "" + TERMINAL_PORT);
		Settings.set("tef.ini", "SHORT_TIMEOUT", "2000");
		Settings.set("tef.ini", "LONG_TIMEOUT", "2000");
		TefServer.main(new String[0]);
	}

	@Test
	public void purchaseThroughTheServer() throws Exception {
		drop(Settings.plainRequest(PURCHASE));
		TefMessage fields_ = terminalRequests();
		// The fields frame the server sends has its own presentation header. It carries the
		// purchase amount and the padded till id taken from the dropped file.
		assertEquals("1100000", fields_.getPresentationHeader());
		assertEquals("000000010000", fields_.getDataProvided().get(40));
		assertEquals("CAJA123   ", fields_.getDataProvided().get(42));
		terminalAnswers("00", "000000010000");
		// The answer file lists the answer code and then the terminal's values in the order of
		// answerFrame, each formatted by its field type: 912 becomes 0912 and 0058908 gets a
		// trailing space. It ends with an LRC computed as plainRequest does.
		assertEquals(Settings.plainRequest("00,123456,000000010000,000000001379,000000008621,000034,000012,"
				+ "0058908 ,120919,1703,00,MASTERCARD,DB,00,8026,589514,0912,010829778              ,"
				+ "CCO CTRO MAYOR         ,00,000000000000,000000000000"), answer());

		// a second purchase carries its own values
		drop(Settings.plainRequest(PURCHASE.replace("000000010000", "000000020000")));
		assertEquals("000000020000", terminalRequests().getDataProvided().get(40));
		terminalAnswers("00", "000000020000");
		assertEquals("000000020000", answer().split(",")[2]);
	}

	@Test
	public void errorAnswersAndTheWorkerGoesOn() throws Exception {
		// the output folder can't be made: the answer goes to the error log
		StringWriter log_ = new StringWriter();
		// The appender captures what goes through the root logger and stays attached for the rest
		// of the run.
		Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log_));
		Settings.set("fwatch.ini", "FILEOUT_PATH", "resource/tef.ini/out");
		// The request ends in ",00", which is not its LRC, so it is refused with 06. Because the
		// output folder cannot be written, that answer appears only in the log.
		drop(PURCHASE + ",00");
		// Polls up to 50 times, 100 ms apart, which is about 5 seconds, for the logged answer.
		for (int i = 0; i < 50 && !log_.toString().contains("ERROR_dataf001: 06"); i++) {
			Thread.sleep(100);
		}
		assertTrue(log_.toString(), log_.toString().contains("ERROR - ERROR_dataf001: 06"));
		// With the output path restored, the same bad request now yields an 06 answer file, which
		// shows the worker kept running after the failed write.
		Settings.set("fwatch.ini", "FILEOUT_PATH", "io/out");

		drop(PURCHASE + ",00");
		assertEquals("06", answer());

		// no terminal calls
		drop(Settings.plainRequest(PURCHASE));
		// No terminal calls within the 2-second timeout, so the answer begins with 05.
		assertEquals("05", answer().substring(0, 2));

		// the terminal declines
		drop(Settings.plainRequest(PURCHASE));
		terminalRequests();
		terminalAnswers("51", "000000010000");
		// Terminal code 51 becomes answer code 02.
		assertEquals("02", answer().substring(0, 2));

		// the terminal declines, and another message follows
		drop(Settings.plainRequest(PURCHASE));
		terminalRequests();
		Thread.sleep(300);
		try (Socket terminal_ = call()) {
			// The terminal sends two answers on one connection. The first, with field 91 "01", is
			// acknowledged and the server keeps reading; the second, with "00", ends the exchange.
			send(terminal_, answerFrame("51", "000000010000", "01"));
			assertArrayEquals(new byte[]{6}, receive(terminal_));
			send(terminal_, answerFrame("51", "000000010000", "00"));
			assertArrayEquals(new byte[]{6}, receive(terminal_));
		}
		assertEquals("02", answer().substring(0, 2));

		// the terminal takes the fields and never answers
		drop(Settings.plainRequest(PURCHASE));
		terminalRequests();
		// The request connection is closed and no answer arrives within the timeout, which gives
		// code 03.
		assertEquals("03", answer().substring(0, 2));

		// functions.ini lacks the header of the fields frame
		Settings.set("functions.ini", "PRES_HEADER_01_1", null);
		drop(Settings.plainRequest(PURCHASE));
		// The terminal's request arrives, but without PRES_HEADER_01_1 the server cannot build the
		// fields frame and answers 05. The socket is closed only after that answer is read.
		Socket terminal_ = call();
		send(terminal_, requestFrame());
		assertEquals("05", answer().substring(0, 2));
		terminal_.close();
		// Puts the key back, and the purchase that follows shows that a normal exchange still
		// completes.
		Settings.set("functions.ini", "PRES_HEADER_01_1", "31,31,30,30,30,30,30");

		drop(Settings.plainRequest(PURCHASE));
		terminalRequests();
		terminalAnswers("00", "000000010000");
		assertEquals("00", answer().substring(0, 2));
	}

	@Test
	public void lastTransactionCheckAsksTheTerminal() throws Exception {
		// Here the test plays the terminal's listening side: on this check the server connects out
		// to TERMINAL_PORT and sends the check frame itself.
		try (ServerSocket terminal_ = new ServerSocket(TERMINAL_PORT)) {
			terminal_.setSoTimeout(10000);
			drop("00,CAJA123,A102938B,17");
			try (Socket server_ = terminal_.accept()) {
				// The check frame carries the till id in field 42 and lists field 40 among the
				// requested fields.
				TefMessage check_ = new PlainDataManager().parseData(receive(server_));
				assertEquals("0000000", check_.getPresentationHeader());
				assertEquals("CAJA123   ", check_.getDataProvided().get(42));
				assertTrue(check_.getDataRequested().contains(40));
				// The exchange runs in this order: ACK the check, send the answer with field 91
				// "00", then expect the server's ACK.
				send(server_, new byte[]{6});
				send(server_, answerFrame("00", "000000004321", "00"));
				assertArrayEquals(new byte[]{6}, receive(server_));
			}
		}
		String[] answer_ = answer().split(",");
		assertEquals("00", answer_[0]);
		assertEquals("000000004321", answer_[2]);
		// The answer has 23 comma-separated parts, as many as the purchase answer above once its
		// LRC is counted.
		assertEquals(23, answer_.length);
	}

	@Test
	public void standardLastTransactionCheckWaitsForTheTerminal() throws Exception {
		// With STANDARD_LAST_TRX on, the server does not call out. It waits for the terminal to
		// call in with its request.
		Settings.set("tef.ini", "STANDARD_LAST_TRX", "true");
		drop("00,CAJA123,A102938B,17");
		Socket terminal_ = call();
		// The terminal's request is acknowledged, and then the check frame comes back on the same
		// connection with the same header as the outgoing check.
		send(terminal_, requestFrame());
		assertArrayEquals(new byte[]{6}, receive(terminal_));
		assertEquals("0000000", new PlainDataManager().parseData(receive(terminal_)).getPresentationHeader());
		send(terminal_, new byte[]{6});
		send(terminal_, answerFrame("00", "000000004321", "00"));
		assertArrayEquals(new byte[]{6}, receive(terminal_));
		assertEquals("000000004321", answer().split(",")[2]);
		Settings.set("tef.ini", "STANDARD_LAST_TRX", "false");
	}

	/** The terminal calls with its request, takes the fields frame, acknowledges and hangs up. */
	private static TefMessage terminalRequests() throws Exception {
		// Returns the parsed fields frame so callers can check what the server forwarded. The ACK
		// is sent before the socket closes.
		try (Socket terminal_ = call()) {
			send(terminal_, requestFrame());
			assertArrayEquals(new byte[]{6}, receive(terminal_));
			TefMessage fields_ = new PlainDataManager().parseData(receive(terminal_));
			send(terminal_, new byte[]{6});
			return fields_;
		}
	}

	/** The terminal calls again with its answer. */
	private static void terminalAnswers(String pCode, String pAmount) throws Exception {
		Thread.sleep(300);
		try (Socket terminal_ = call()) {
			send(terminal_, answerFrame(pCode, pAmount, "00"));
			assertArrayEquals(new byte[]{6}, receive(terminal_));
		}
	}

	private static byte[] requestFrame() {
		PlainDataManager frame_ = new PlainDataManager();
		// This frame uses presentation header index 0 and a final true, unlike the answer frames,
		// which use index 2 and false.
		return frame_.formatMessageToSend(frame_.formatFields(TefFunctions.getInstance().getTransportHeader(),
				TefFunctions.getInstance().getPresentationHeader("01", 0),
				new ArrayList(Arrays.asList(40, 41, 80, 42, 53)), true));
	}

	/** The answer as DatafonoTest sends it; pContinue "01" says another message follows. */
	private static byte[] answerFrame(String pCode, String pAmount, String pContinue) {
		PlainDataManager frame_ = new PlainDataManager();
		// Values are given raw, and setField formats each one to its field's type and length
		// before the frame is built.
		String[][] values_ = {{"1", "123456"}, {"40", pAmount}, {"41", "000000001379"}, {"80", "000000008621"},
				{"43", "000034"}, {"44", "000012"}, {"45", "0058908"}, {"46", "120919"}, {"47", "1703"},
				{"48", pCode}, {"49", "MASTERCARD"}, {"50", "DB"}, {"51", "00"}, {"54", "8026"},
				{"75", "589514"}, {"76", "912"}, {"77", "010829778"}, {"78", "CCO CTRO MAYOR"}, {"79", "00"},
				{"85", "000000000000"}, {"86", "000000000000"}, {"91", pContinue}};
		ArrayList ids_ = new ArrayList();
		for (int i = 0; i < values_.length; i++) {
			frame_.setField(values_[i][1], Integer.parseInt(values_[i][0]));
			ids_.add(new Integer(values_[i][0]));
		}
		return frame_.formatMessageToSend(frame_.formatFields(TefFunctions.getInstance().getTransportHeader(),
				TefFunctions.getInstance().getPresentationHeader("01", 2), ids_, false));
	}

	private static Socket call() throws Exception {
		// Each call opens a new connection. The 10-second read timeout makes a silent server fail
		// the test instead of hanging it.
		Socket terminal_ = new Socket("127.0.0.1", PORT);
		terminal_.setSoTimeout(10000);
		return terminal_;
	}

	/** Sends the length and half the body, then the rest: the server must wait for all of it. */
	private static void send(Socket pSocket, byte[] pMessage) throws Exception {
		byte[] framed_ = new TEFAuthorizationWorker("test").formatMessageToSend(pMessage);
		// half_ counts the 2 length bytes plus half the body, so the split always falls inside the
		// body. For example, a 100-byte message writes 52 bytes, pauses 100 ms, then writes the
		// last 50.
		int half_ = 2 + pMessage.length / 2;
		pSocket.getOutputStream().write(framed_, 0, half_);
		Thread.sleep(100);
		pSocket.getOutputStream().write(framed_, half_, framed_.length - half_);
	}

	private static byte[] receive(Socket pSocket) throws Exception {
		DataInputStream in_ = new DataInputStream(pSocket.getInputStream());
		// Reads the two-byte big-endian length, then blocks until that many body bytes have
		// arrived.
		byte[] message_ = new byte[in_.readUnsignedShort()];
		in_.readFully(message_);
		return message_;
	}

	private static void drop(String pRequest) throws Exception {
		// Deleting the old answer first keeps answer from returning a stale file.
		ANSWER.delete();
		Files.write(new File("io/in/dataf001_IN.eft").toPath(), pRequest.getBytes());
	}

	/** Waits for the answer file the worker writes. */
	private static String answer() throws Exception {
		for (int i = 0; i < 100; i++) {
			if (ANSWER.exists()) {
				String answer_ = new String(Files.readAllBytes(ANSWER.toPath()));
				// Only a file that ends in a newline counts as complete; a partly written one is
				// read again on the next pass. There are up to 100 passes 100 ms apart, about 10
				// seconds in all.
				if (answer_.endsWith("\n")) {
					return answer_.trim();
				}
			}
			Thread.sleep(100);
		}
		// fail throws, so the return after it is never reached.
		fail("no answer file");
		return null;
	}
}
