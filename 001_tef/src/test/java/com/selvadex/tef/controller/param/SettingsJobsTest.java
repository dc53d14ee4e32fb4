/*
 * Tests that the settings providers read the copied resource files and pick up changes made while
 * the program runs. Also tests that the file monitor reports a dropped file's name and content and
 * removes the file. Each test starts from a fresh copy of the shipped files, so one test's changes
 * never reach the next.
 */
package com.selvadex.tef.controller.param;

import static org.junit.Assert.*;

import com.selvadex.tef.Settings;
import com.selvadex.tef.controller.IOFileMonitor;
import com.selvadex.tef.controller.JSONDataManager;
import com.selvadex.tef.controller.PlainDataManager;
import com.selvadex.tef.controller.events.NewFileEvent;
import com.selvadex.tef.controller.events.NewFileListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

public class SettingsJobsTest {

	@Before
	public void shippedSettings() throws Exception {
		Settings.reset();
	}

	@Test
	public void versionIntro() {
		// The intro text must contain the server's name and its version line.
		String intro_ = VersionManager.getInstance().getIntro();
		assertTrue(intro_, intro_.contains("Servidor TEF"));
		assertTrue(intro_, intro_.contains("Version 1.0\nFecha   2026-12-17"));
	}

	@Test
	public void changedSettingsTakeEffectWithoutARestart() throws Exception {
		// Reads every provider once before the changes, so the later asserts show loaded values
		// being replaced rather than loaded for the first time.
		assertTrue(TefParameters.getInstance().instanceDataManager() instanceof PlainDataManager);
		assertEquals("1000  0", TefFunctions.getInstance().getPresentationHeader("01", 0));
		assertEquals("01", TefFunctions.getInstance().getFunctionByHeader("1200000"));
		assertEquals("127.0.0.1", TCPIPParameters.getInstance().getIpDataf("dataf001"));
		assertEquals(2, TefFields.getInstance().formatField("7", 91).length());
		assertEquals(Arrays.asList(42, 53), TefFunctionFields.getInstance().getInputFields("00"));
		// Kept so the input path can be compared with its new value after FILEWATCH_PATH changes.
		File input_ = IOFileParameters.getInstance().getInputPath();

		Settings.set("tef.ini", "DATA_MANAGER_CLASS", "com.selvadex.tef.controller.JSONDataManager");
		// Presentation headers are listed as hex byte codes: "41,42" reads back as "AB". Setting
		// header 01_2 to "43" makes "C" map to function 01, and the old header "1200000" then maps
		// to none.
		Settings.set("functions.ini", "PRES_HEADER_01_0", "41,42");
		Settings.set("functions.ini", "PRES_HEADER_01_2", "43");
		// Moving dataf001 from one IP key to another checks that a removed key is dropped on
		// reload, not only that a new one is added.
		Settings.set("tcpIp.ini", "IP_DATAF_127.0.0.2", "dataf001");
		Settings.set("tcpIp.ini", "IP_DATAF_127.0.0.1", null);
		// The length of field 91 goes from 2 to 3, so the same value "7" now formats to 3
		// characters.
		Settings.set("fields.ini", "FIELD_LEN_91", "3");
		Settings.set("functionsFields.ini", "INPUT_FIELDS_00", "42");
		Settings.set("fwatch.ini", "FILEWATCH_PATH", "io/other");

		assertTrue(TefParameters.getInstance().instanceDataManager() instanceof JSONDataManager);
		assertEquals("AB", TefFunctions.getInstance().getPresentationHeader("01", 0));
		assertEquals("01", TefFunctions.getInstance().getFunctionByHeader("C"));
		assertNull(TefFunctions.getInstance().getFunctionByHeader("1200000"));
		assertEquals("127.0.0.2", TCPIPParameters.getInstance().getIpDataf("dataf001"));
		assertEquals(3, TefFields.getInstance().formatField("7", 91).length());
		assertEquals(Arrays.asList(42), TefFunctionFields.getInstance().getInputFields("00"));
		// The input path follows FILEWATCH_PATH, and the next line checks that it really differs
		// from the one read before.
		assertEquals(new File("io/other"), IOFileParameters.getInstance().getInputPath());
		assertFalse(new File("io/other").equals(input_));
	}

	@Test
	public void fileMonitorHandsOnEachDroppedFile() throws Exception {
		final BlockingQueue files_ = new ArrayBlockingQueue(10);
		IOFileMonitor monitor_ = IOFileMonitor.getInstance();
		monitor_.setListener(new NewFileListener() {
			public void newFileDetected(NewFileEvent pEvent) {
				// The queue carries each reported file to the test thread, which waits up to 10
				// seconds for it.
				files_.add(pEvent.getFileName() + ":" + new String(pEvent.getContent()));
			}
		});
		monitor_.startMonitor();
		File dropped_ = new File(IOFileParameters.getInstance().getInputPath(), "caja1_IN.eft");
		Files.write(dropped_.toPath(), "01,A,B,7f".getBytes());
		assertEquals("caja1_IN.eft:01,A,B,7f", files_.poll(10, TimeUnit.SECONDS));
		// The test expects the dropped file to be gone once its content has been reported.
		assertFalse(dropped_.exists());
		monitor_.stopMonitor();
	}
}
