/*
 * Registers itself as the listener of the IOFileMonitor singleton, starts monitoring, and prints
 * the content of each file the monitor reports.
 */
package com.selvadex.tef.test;

import com.selvadex.tef.controller.IOFileMonitor;
import com.selvadex.tef.controller.events.NewFileEvent;
import com.selvadex.tef.controller.events.NewFileListener;

/**
 * Procesa un archivo de peticion
 */
public class IOFileTest implements NewFileListener
{
    public static void main(String[] args)
    {
        IOFileTest listener_ = new IOFileTest() ;
        IOFileMonitor monitor_ = IOFileMonitor.getInstance() ;
        
        monitor_.setListener(listener_);
        monitor_.startMonitor() ;
        System.out.println("monitoreando") ;
    }

    public void newFileDetected(NewFileEvent pEvent)
    {
        byte[] content_ = pEvent.getContent() ;
        
        for (int i = 0 ; i < content_.length ; i++)
        {
            // Each byte is cast to char on its own, so ASCII prints as is, while bytes above 0x7F
            // sign-extend to characters U+FF80 to U+FFFF.
            System.out.print((char)content_[i]) ;
        }
        
        System.out.println() ;
    }
}
