/*
 * Contract for a display of messages and events that accepts listeners.
 */
package com.selvadex.tef.gui;

public interface IEventGUI {
	
	void addMessage(Object pMessage);
	
	void addEvent(Object pMessage);
	
	void setVisible(boolean pVisible);
	
	void close();
	
	void addGUIListener(IGUIListener pListener);

}
