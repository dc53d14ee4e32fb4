/*
 * Callback registered through addGUIListener that is asked to stop running processes.
 */
package com.selvadex.tef.gui;

public interface IGUIListener {
	
	void stopProcesses();

}
