/*
 * Starts the server: shows the event GUI, obtains the file monitor, worker monitor and
 * authorization monitor singletons, hooks GUI shutdown to stop the two monitors, starts them, then
 * announces the version intro on the GUI or on standard output.
 */
package com.selvadex.tef.controller.main;

import com.selvadex.tef.controller.IOFileMonitor;
import com.selvadex.tef.controller.WorkerMonitor;
import com.selvadex.tef.controller.comm.AuthorizationWorkerMonitor;
import com.selvadex.tef.controller.param.TCPIPParameters;
import com.selvadex.tef.controller.param.VersionManager;
import com.selvadex.tef.gui.EventGuiManager;
import com.selvadex.tef.gui.IGUIListener;

import java.io.IOException;

public class TefServer {
	public TefServer() {
	}

	public static void main(String[] args) {
		// activate the event GUI
		EventGuiManager.setVisible(true);
		
		// instance the components and make them work by themselves
        IOFileMonitor fileMonitor_ = IOFileMonitor.getInstance();
        WorkerMonitor wMonitor_ = WorkerMonitor.getInstance();
        // The authorization monitor listens on the PORT value from tcpIp.ini, or on 80 when that
        // key is absent.
        AuthorizationWorkerMonitor awMonitor_ = AuthorizationWorkerMonitor.getInstance(TCPIPParameters.getInstance().getPort());
        // closing the event GUI stops what was started here
        EventGuiManager.addGUIListener(new IGUIListener() {
            public void stopProcesses() {
                wMonitor_.stopMonitor();
                awMonitor_.stopMonitor();
            }
        });
        
        try {
        	// The authorization monitor starts before the worker monitor; an IOException from
        	// either call skips every later step, including the intro.
        	awMonitor_.startMonitor();
        	wMonitor_.startMonitor(fileMonitor_);
        
            String intro_ = VersionManager.getInstance().getIntro();
        	if (EventGuiManager.isActive()){
        		EventGuiManager.addMessage(intro_);
        	}
        	else{
        		System.out.println(intro_);
        	}
        }
        catch (IOException e){
        	e.printStackTrace();
        }
	}
}
