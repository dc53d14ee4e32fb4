/*
 * Runs the serial authorization manager against a scripted terminal over a pair of linked
 * pseudo-terminals that socat creates afresh for each test. serialSettings picks the manager class
 * and port through Settings, and serialPair opens the terminal's end as a SerialDevice. Each test
 * submits a terminal script to a single-thread executor, then drives the manager on the test
 * thread through the direct-invocation entry points. Future.get with a ten-second limit brings
 * back the script's result, or its assertion failure, once the exchange ends. Settings is shared
 * static state, so tests that change it set it back.
 */
package com.selvadex.tef.controller;

import static org.junit.Assert.*;

import com.lacadena.comm.SerialDevice;
import com.selvadex.tef.Settings;
import com.selvadex.tef.controller.param.SerialParameters;
import com.selvadex.tef.controller.param.TefFunctions;
import com.selvadex.tef.test.InvocacionDirectaInteractivaTest;
import com.selvadex.tef.test.InvocacionDirectaJobsTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The serial manager on a socat pseudo-terminal pair, with a short stand-in terminal on the other
 * end.
 */
public class DatafonoSerialTefAuthorizationManagerTest {

	// Under the temporary folder: nrjavaserial's native code aborts on port paths longer than 53 characters
	private static final String TEF_PORT = new File(System.getProperty("java.io.tmpdir"), "ttyTEF" + ProcessHandle.current().pid()).getPath();
	/**
	 * The process id in both link names keeps test runs in separate JVMs on one machine from
	 * sharing link paths.
	 */
	private static final String TERMINAL_PORT = new File(System.getProperty("java.io.tmpdir"), "ttyDATAF" + ProcessHandle.current().pid()).getPath();
	private static final String PURCHASE = Settings.plainRequest("01,000000010000,000000001379,000000008621,CAJA123,A102938B");
	/** The approved answer to PURCHASE, with the values of answerFrame. */
	private static final String PURCHASE_ANSWER = Settings.plainRequest("00,654321,000000010000,000000001379,000000008621,,,,,,00,VISA,,,,,,,,,,");

	private static Process socat;
	private static SerialDevice terminal;
	/**
	 * One thread, so the terminal script runs apart from the manager, which blocks the test
	 * thread.
	 */
	private static ExecutorService terminalThread = Executors.newSingleThreadExecutor();

	/** A new pair for each test, so that nothing one test left in the line reaches another. */
	@Before
	public void serialPair() throws Exception {
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + TEF_PORT, "pty,raw,echo=0,link=" + TERMINAL_PORT).start();
		// Waits at most 50 × 100 ms = 5 s for both links to appear, then goes on whether or not
		// they exist.
		for (int i = 0; i < 50 && !(new File(TEF_PORT).exists() && new File(TERMINAL_PORT).exists()); i++) {
			Thread.sleep(100);
		}
		// gnu.io only enumerates the ports listed in this property, and the pty links are not
		// among its default device names.
		System.setProperty("gnu.io.rxtx.SerialPorts", TEF_PORT + ":" + TERMINAL_PORT);
		// With 3 retries, this device's writeResponse writes a frame up to 4 times while the
		// manager keeps answering NACK.
		terminal = new SerialDevice(TERMINAL_PORT, 512, 3, false);
		// 9600 baud, 8 data bits, 1 stop bit, parity 0 (none), with 2000 ms to get the port.
		terminal.open(9600, 8, 1, 0, "terminal", 2000);
	}

	@After
	public void stopPair() throws Exception {
		terminal.close();
		socat.destroy();
		// Waiting for socat to exit removes the links before the next test creates them under the
		// same paths.
		socat.waitFor();
	}

	@BeforeClass
	public static void serialSettings() throws Exception {
		Settings.reset();
		Settings.set("tef.ini", "AUTH_MANAGER_CLASS", "com.selvadex.tef.controller.DatafonoSerialTefAuthorizationManager");
		Settings.set("tef.ini", "SHORT_TIMEOUT", "5000");
		Settings.set("tef.ini", "LONG_TIMEOUT", "5000");
		Settings.set("serialParam.ini", "SerialPortName", TEF_PORT);
		Settings.set("serialParam.ini", "TraceActive", "false");
	}

	@Test
	public void purchaseOverTheSerialLine() throws Exception {
		Future terminal_ = terminal(new Callable() {
			public Object call() throws Exception {
				// 6 is ACK: the manager accepted the terminal's request frame.
				assertEquals(6, terminal.writeResponse(requestFrame(), false));
				PlainDataManager fields_ = new PlainDataManager();
				// Reads the manager's frame within 5 s and parses its fields before acknowledging,
				// so the amount in field 40 can be checked against PURCHASE.
				fields_.fillDataProvided(fields_.parseData(terminal.readRequest(5000)).getDataProvided(), false);
				terminal.sendAck();
				assertEquals("000000010000", fields_.getField(40));
				// The byte returned here is the manager's answer to the approval frame, which the
				// test expects to be ACK.
				return new Byte(terminal.writeResponse(answerFrame(), false));
			}
		});
		String answer_ = InvocacionDirectaJobsTest.invoke(PURCHASE);
		assertEquals(new Byte((byte) 6), terminal_.get(10, TimeUnit.SECONDS));
		assertEquals(PURCHASE_ANSWER, answer_);
	}

	@Test
	public void terminalRefusingTheFieldsGivesTheFailureAnswer() throws Exception {
		Future terminal_ = terminal(new Callable() {
			public Object call() throws Exception {
				assertEquals(6, terminal.writeResponse(requestFrame(), false));
				// Refuses four frames in a row (i = 0 to 3), after which the manager gives up and
				// answers with code "03".
				for (int i = 0; i <= 3; i++) {
					terminal.readRequest(5000);
					terminal.sendNack();
				}
				return null;
			}
		});
		String answer_ = InvocacionDirectaJobsTest.invoke(PURCHASE);
		terminal_.get(10, TimeUnit.SECONDS);
		assertEquals("03", answer_.substring(0, 2));
	}

	@Test
	public void getPanThenContinue() throws Exception {
		Future terminal_ = terminal(new Callable() {
			public Object call() throws Exception {
				assertEquals(6, terminal.writeResponse(requestFrame(), false));
				terminal.readRequest(5000);
				terminal.sendAck();
				return new Byte(terminal.writeResponse(answerFrame(), false));
			}
		});
		// "S" on standard input tells the interactive flow to go on after showing the PAN, so the
		// purchase completes as in the first test.
		String printed_ = interactive("S\n");
		assertEquals(new Byte((byte) 6), terminal_.get(10, TimeUnit.SECONDS));
		assertTrue(printed_, printed_.contains("PAN Response:\n" + Settings.plainRequest("00,4005580000001234   ")));
		assertTrue(printed_, printed_.contains("TRX Response:\n" + PURCHASE_ANSWER));
	}

	@Test
	public void getPanThenAbort() throws Exception {
		Future terminal_ = terminal(new Callable() {
			public Object call() throws Exception {
				// Only the request frame is sent, and the byte returned is what the manager
				// answers it with.
				return new Byte(terminal.writeResponse(requestFrame(), false));
			}
		});
		// With "N" the purchase is abandoned after the PAN, and the manager answers the request
		// frame with 21 (NACK).
		String printed_ = interactive("N\n");
		assertTrue(printed_, printed_.contains("PAN Response:\n" + Settings.plainRequest("00,4005580000001234   ")));
		assertEquals(new Byte((byte) 21), terminal_.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void portThatDoesNotExistIsReported() throws Exception {
		// The finally block puts the pair's port back even if the assertion fails, so later tests
		// still reach the terminal.
		Settings.set("serialParam.ini", "SerialPortName", "/dev/ttyNOSUCHPORT");
		try {
			PrintStream err_ = System.err;
			ByteArrayOutputStream printed_ = new ByteArrayOutputStream();
			System.setErr(new PrintStream(printed_, true));
			try {
				com.selvadex.tef.test.InvocacionDirectaTest.main(new String[]{PURCHASE});
			} finally {
				System.setErr(err_);
			}
			// Standard error is captured because the entry point prints the failure there rather
			// than throwing it.
			assertTrue(printed_.toString(), printed_.toString().startsWith("java.lang.InstantiationException: gnu.io.NoSuchPortException"));
		} finally {
			Settings.set("serialParam.ini", "SerialPortName", TEF_PORT);
		}
	}

	@Test
	public void lineSettingsMapToGnuIo() throws Exception {
		// "impar" maps to gnu.io parity 1 and "1.5" to stop-bit code 3; the unknown parity "?" and
		// the missing stop bits both map to 0.
		Settings.set("serialParam.ini", "SerialPortParity", "impar");
		Settings.set("serialParam.ini", "SerialPortStopBits", "1.5");
		assertEquals(1, SerialParameters.getInstance().getSerialParity());
		assertEquals(3, SerialParameters.getInstance().getSerialStopBits());
		Settings.set("serialParam.ini", "SerialPortParity", "?");
		Settings.set("serialParam.ini", "SerialPortStopBits", null);
		assertEquals(0, SerialParameters.getInstance().getSerialParity());
		assertEquals(0, SerialParameters.getInstance().getSerialStopBits());
		// Runs the class setup again, which resets Settings and drops the parity and stop-bit
		// entries set here.
		serialSettings();
	}

	/**
	 * Plays the terminal once the manager has opened its end: the port is flushed when it is
	 * opened, so what the terminal writes before then is lost.
	 */
	private static Future terminal(final Callable pScript) {
		return terminalThread.submit(new Callable() {
			public Object call() throws Exception {
				Thread.sleep(1000);
				return pScript.call();
			}
		});
	}

	/** The terminal's purchase request: it gives the PAN and asks for the amount. */
	private static byte[] requestFrame() {
		PlainDataManager frame_ = new PlainDataManager();
		// Field 95 carries the PAN, and the field list 95, 40 makes the frame ask the manager for
		// the amount.
		frame_.setField("4005580000001234", 95);
		return frame_.formatMessageToSend(frame_.formatFields(TefFunctions.getInstance().getTransportHeader(),
				TefFunctions.getInstance().getPresentationHeader("01", 0), new ArrayList(Arrays.asList(95, 40)), true));
	}

	private static byte[] answerFrame() {
		PlainDataManager frame_ = new PlainDataManager();
		frame_.setField("654321", 1);
		frame_.setField("000000010000", 40);
		frame_.setField("00", 48);
		frame_.getData().put(new Integer(49), "VISA");
		return frame_.formatMessageToSend(frame_.formatFields(TefFunctions.getInstance().getTransportHeader(),
				TefFunctions.getInstance().getPresentationHeader("01", 2), new ArrayList(Arrays.asList(1, 40, 48, 49)), false));
	}

	/**
	 * Swaps System.out and System.in for the run of the interactive entry point, restores both in
	 * finally even when main throws, and returns everything it printed.
	 */
	private static String interactive(String pAnswer) {
		PrintStream out_ = System.out;
		InputStream in_ = System.in;
		ByteArrayOutputStream printed_ = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed_, true));
		System.setIn(new ByteArrayInputStream(pAnswer.getBytes()));
		try {
			InvocacionDirectaInteractivaTest.main(new String[]{PURCHASE});
		} finally {
			System.setOut(out_);
			System.setIn(in_);
		}
		return printed_.toString();
	}
}
