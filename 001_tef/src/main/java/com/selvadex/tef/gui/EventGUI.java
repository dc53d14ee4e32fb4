/*
 * A Swing window that shows two read-only logs, messages above and events below, in a vertical
 * split. Any thread can add a line: the append is queued onto the event thread with invokeLater.
 * Closing the window goes through a handler that notifies the registered IGUIListeners before
 * disposing the frame.
 */
package com.selvadex.tef.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Ventana de eventos: arriba los mensajes, abajo los eventos. Cerrarla llama stopProcesses de cada
 * listener y luego la cierra.
 */
public class EventGUI extends JFrame implements IEventGUI {

	private static final long serialVersionUID = 1L;

	private JTextArea messages = new JTextArea(10, 80);
	private JTextArea events = new JTextArea(20, 80);
	private ArrayList listeners = new ArrayList();

	public EventGUI() {
		super("TEF");
		messages.setEditable(false);
		events.setEditable(false);
		getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(messages), new JScrollPane(events)));
		// DO_NOTHING_ON_CLOSE keeps Swing from hiding or disposing the frame on its own, so the
		// windowClosing handler below decides: listeners first, then dispose.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Iterator i = listeners.iterator();
				while (i.hasNext()) {
					((IGUIListener) i.next()).stopProcesses();
				}
				close();
			}
		});
		pack();
	}

	public void addMessage(Object pMessage) {
		append(messages, pMessage);
	}

	public void addEvent(Object pMessage) {
		append(events, pMessage);
	}

	public void close() {
		dispose();
	}

	public void addGUIListener(IGUIListener pListener) {
		listeners.add(pListener);
	}

	/**
	 * The append runs later on the event thread, so the text is not there yet when this returns; a
	 * null line is appended as the text "null".
	 */
	private void append(final JTextArea pArea, final Object pLine) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pArea.append(pLine + "\n");
			}
		});
	}
}
