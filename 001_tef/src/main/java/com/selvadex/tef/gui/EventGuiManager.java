/*
 * Forwards events, messages, visibility and listener registration to one IEventGUI, obtained once
 * when the class loads. When none is configured, calls are ignored, except messages, which are
 * printed to standard output.
 */
package com.selvadex.tef.gui;

import com.selvadex.tef.controller.param.TefParameters;

public class EventGuiManager {
	
	private static IEventGUI gui = TefParameters.getInstance().instanceEventGui();
	
	public static void setVisible(boolean pVisible) {
		if( gui != null ) {
			gui.setVisible( pVisible);
		}
	}
	
	public static void addEvent(Object pEvent) {
		if( gui != null ) {
			gui.addEvent(pEvent);
		}
	}
	
	public static void addMessage(Object pEvent) {
		if( gui != null ) {
			gui.addMessage(pEvent);
		}
		else {
			System.out.println(pEvent);
		}
	}

	
	public static boolean isActive() {
		if( gui != null ) {
			return true;
		}
		return false;
	}
	
	public static void addGUIListener(IGUIListener pListener) {
		if( gui != null ) {
			gui.addGUIListener(pListener);
		}
	}



}
