/*
 * Callback contract through which NewFileEvent instances reach listeners.
 */
package com.selvadex.tef.controller.events;

public interface NewFileListener {

	public void newFileDetected(NewFileEvent pEvent);
	
}
