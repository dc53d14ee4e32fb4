/*
 * Tests the event window through the static EventGuiManager: it is shown, given a message and two
 * events, and given a listener, and then it is closed. Texts are read on the event thread with
 * invokeAndWait, so the appends queued earlier with invokeLater have already run. The test is
 * skipped when there is no display.
 */
package com.selvadex.tef.gui;

import static org.junit.Assert.*;

import com.selvadex.tef.Settings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window that GUI_MONITOR_CLASS names, driven through EventGuiManager (needs a display: Xvfb).
 */
public class EventGUITest {

	@BeforeClass
	public static void display() throws Exception {
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		Settings.reset();
	}

	@Test
	public void showsMessagesAndEventsAndClosingCallsTheListeners() throws Exception {
		EventGuiManager.setVisible(true);
		assertTrue(EventGuiManager.isActive());
		EventGuiManager.addMessage("Servidor TEF");
		EventGuiManager.addEvent("REQUEST__dataf001 [Action=0]");
		EventGuiManager.addEvent("RESPONSE_dataf001: 06");
		final boolean[] stopped_ = {false};
		EventGuiManager.addGUIListener(new IGUIListener() {
			public void stopProcesses() {
				stopped_[0] = true;
			}
		});
		// Relies on this window being the first frame, since no other window is opened in this
		// test.
		final Frame window_ = Frame.getFrames()[0];
		final ArrayList texts_ = new ArrayList();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				collectTexts(window_, texts_);
			}
		});
		assertTrue(window_.isShowing());
		// Index 0 is the messages area and index 1 the events area, in the order collectTexts
		// finds them.
		assertEquals("Servidor TEF\n", texts_.get(0));
		assertEquals("REQUEST__dataf001 [Action=0]\nRESPONSE_dataf001: 06\n", texts_.get(1));

		// Dispatching WINDOW_CLOSING on the event thread runs the close handler before
		// invokeAndWait returns, so its effects can be checked right after.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window_.dispatchEvent(new WindowEvent(window_, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertTrue(stopped_[0]);
		// The listener has run and the window has been disposed, so it is no longer displayable.
		assertFalse(window_.isDisplayable());
	}

	/**
	 * Walks nested containers depth-first and adds the text of each JTextArea in the order found.
	 */
	private static void collectTexts(Container pContainer, ArrayList pTexts) {
		Component[] components_ = pContainer.getComponents();
		for (int i = 0; i < components_.length; i++) {
			if (components_[i] instanceof JTextArea) {
				pTexts.add(((JTextArea) components_[i]).getText());
			} else if (components_[i] instanceof Container) {
				collectTexts((Container) components_[i], pTexts);
			}
		}
	}
}
