package com.selvadex.tef.controller;

import com.selvadex.tef.controller.events.NewFileEvent;
import com.selvadex.tef.controller.events.NewFileListener;
import com.selvadex.tef.controller.param.IOFileParameters;
import com.selvadex.tef.gui.EventGuiManager;

import java.io.File;
import java.io.IOException;

/**
 * Process-wide singleton that polls the configured input folder on its own thread and passes each
 * matching file to the single registered listener.
 */
public class IOFileMonitor 
{
	private static IOFileMonitor instance;
	private boolean running;//boolean to validate that the service is running, if's needed
	private Object threadMonitor;
	private long lastCheck;
	private NewFileListener listener;

	private IOFileMonitor()
	{
		lastCheck = -1;
		threadMonitor = new Object();
	}

	public void setListener(NewFileListener pListener)
	{
		listener = pListener;
	}

	public void removeListener()
	{
		listener = null;
	}


	/**start the service : startMonitor
	 * 
	 */

	public void startMonitor()
	{
		if (!running)
		{
			running = true;
			Thread monitorThread_ = new Thread()
			{
				public void run()
				{
					startService();
				}
			};
			monitorThread_.start();
		}
	}

	/**polls the input path until the monitor is stopped
	 * 
	 */
	private void startService()
	{
		/**files to store paths data*/
		File path_ = null;
		File lastPath_ = null;
		IOFileParameters param_ = IOFileParameters.getInstance();
		

		while(running)
		{
			/**get the file name*/
			String inputFileName_ = param_.getInputFileName();
			boolean checkFileName_ = inputFileName_ != null  && !inputFileName_.equals("");

			/**INPUT/OUTPUT paths*/
			path_ = param_.getInputPath();
			/**output path is read but not used here*/
			param_.getOutputPath();
			
			if (lastPath_ == null || !lastPath_.equals(path_)){
				
				EventGuiManager.addEvent("Checking path " + path_);
				lastPath_ = path_;
			}

			/**verify file change*/
			long currentCheck_ = 0;
			// On the first pass the short-circuit skips lastModified, so lastCheck becomes 0 and
			// the next pass compares against 0 and lists again. After that the folder is listed
			// only when its modification time changes.
			if (lastCheck == -1 || (currentCheck_ = path_.lastModified()) != lastCheck)
			{
				lastCheck = currentCheck_;/**set the new date */
				File fileList_[] = path_.listFiles();/**list the files for a determinate path | folder on disk*/
				/**start the files list*/
				if (fileList_ != null)
				{
					for (int i = 0; i < fileList_.length; i++)
					{
						// A null or empty input name reports every entry in the folder; otherwise
						// the name is matched ignoring case.
						if(!checkFileName_ || inputFileName_.equalsIgnoreCase(fileList_[i].getName()))
						{
							/**notify*/
							notifyEvent(fileList_[i]);
						}
					}
				}
			}
			/**delay the thread*/
			long waitTime_ = param_.getWatchInterval();
			
			synchronized (threadMonitor)
			{
				try
				{
					// stopMonitor notifies this lock so the loop ends without waiting out the
					// interval. An interval of 0 waits until notified. running is checked under the
					// lock, so a stop that came while the folder was being read is not missed.
					if (running)
					{
						threadMonitor.wait(waitTime_);/**timeout {default : delay} for the thread*/
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void stopMonitor()
	{
		running = false;
		synchronized (threadMonitor)
		{
			threadMonitor.notify();
		}
	}


	/**launch a new event for every detected file*/
	private void notifyEvent(File pFile)
	{
		try
		{
			NewFileEvent event_ = new NewFileEvent(pFile);
			if (listener != null)
			{
				/**notify the supports*/
				listener.newFileDetected(event_);
			}
		}
		catch (IOException e)
		{
			/**Manage errors*/
			e.printStackTrace();
		}
	}
	
	public static synchronized IOFileMonitor getInstance()
	{
		if (instance == null)
		{
			instance = new IOFileMonitor();
		}
		
		return instance;
	}
}
