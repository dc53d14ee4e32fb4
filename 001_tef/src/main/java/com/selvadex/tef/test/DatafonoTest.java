/*
 * Exercises a two-round socket exchange with a terminal listening on localhost port 8013. The
 * first round formats a request for a set of field numbers, wraps it through PlainDataManager and
 * then TEFAuthorizationWorker, sends it, reads two length-prefixed frames and answers with a
 * wrapped ACK before closing. After a ten-second pause the same PlainDataManager is loaded with
 * fixed values. A second message, built with presentation-header argument 2 instead of 0, goes out
 * on a new connection, and one more frame is read. parseLen decodes the two-byte length that
 * prefixes every frame read.
 */
package com.selvadex.tef.test;

import com.selvadex.tef.constants.ICommonConstants;
import com.selvadex.tef.controller.PlainDataManager;
import com.selvadex.tef.controller.comm.TEFAuthorizationWorker;
import com.selvadex.tef.controller.param.TefFunctions;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Prueba de envio de una transaccion a un datafono por socket
 */
public class DatafonoTest
{
    // Main
    public static void main(String[] args)
    {
	    System.out.println("prueba sin flush") ;
	    
        int port_ = 8013 ;
        String function_ = "01" ;
        String transportHeader_ ;
        String presentationHeader_ ;
        
        PlainDataManager pdm_ = new PlainDataManager() ;
        TEFAuthorizationWorker worker_ = new TEFAuthorizationWorker("dataf001") ;        

        // Field numbers requested in the first message, boxed into a raw ArrayList for
        // formatFields.
        int[] requestedFields_ = new int[]{40, 41, 80, 42, 53, 81, 83} ; 
        ArrayList requestedFieldsList_ = new ArrayList() ;
        for (int i = 0 ; i < requestedFields_.length ; i++)
        {
            requestedFieldsList_.add(new Integer(requestedFields_[i])) ; 
        }
        
        byte[] dataToSend_ ;
        byte[] realDataToSend_ ;
        byte[] msgToSend_ ;
        
        byte[] lenArray_ ;
        int lenValue_ ;
        
        byte[] request_ ;
        byte[] ack_ ;
        
        Socket client_ = null ;
        
        transportHeader_ = TefFunctions.getInstance().getTransportHeader() ;
        presentationHeader_ = TefFunctions.getInstance().getPresentationHeader(function_, 0) ;
        dataToSend_ = pdm_.formatFields(transportHeader_, presentationHeader_, requestedFieldsList_, true) ;
        msgToSend_ = pdm_.formatMessageToSend(dataToSend_);
        
        try
        {
            client_ = new Socket("localhost", port_) ;

            // The worker frames the PlainDataManager output once more; the ACK and the second
            // message pass through the same call.
            realDataToSend_ = worker_.formatMessageToSend(msgToSend_) ;
            client_.getOutputStream().write(realDataToSend_) ;
        
            // Recibe la respuesta
            lenArray_ = new byte[2] ;
            // readFully blocks until exactly two bytes arrive, or throws EOFException if the peer
            // closes first. A fresh DataInputStream per read loses nothing because DataInputStream
            // does not buffer ahead of what it returns.
            new DataInputStream(client_.getInputStream()).readFully(lenArray_) ;
             
            lenValue_ = parseLen(lenArray_) ;
            request_ = new byte[lenValue_] ;
            new DataInputStream(client_.getInputStream()).readFully(request_) ;

            // Recibe el nuevo mensaje
            lenArray_ = new byte[2] ;
            new DataInputStream(client_.getInputStream()).readFully(lenArray_) ;
             
            lenValue_ = parseLen(lenArray_) ;
            request_ = new byte[lenValue_] ;
            new DataInputStream(client_.getInputStream()).readFully(request_) ;
            
            // Responde con un ack
	    ack_ = worker_.formatMessageToSend(new byte[]{TEFAuthorizationWorker.BYTE_ACK});
            client_.getOutputStream().write(ack_) ;
	    
            // The first connection is closed, then the thread waits ten seconds before the second
            // round, ignoring any interruption.
            client_.close() ;
            
            try{Thread.sleep(10000L) ;}catch(Throwable th){} 

            // Seteo la informacion de la respuesta y el mensaje de confirmacion
            pdm_.setField("123456", 1) ;
            pdm_.setField("000000010000", 40) ;
            pdm_.setField("000000001379", 41) ;
            pdm_.setField("000000008621", 80) ;
            pdm_.setField("000034", 43) ;
            pdm_.setField("000012", 44) ;
            pdm_.setField("0058908", 45) ;
            pdm_.setField("120919", 46) ;
            pdm_.setField("1703", 47) ;
            pdm_.setField("00", ICommonConstants.ID_ANSWER_CODE) ;
            pdm_.setField("MASTERCARD", 49) ;
            pdm_.setField("DB", 50) ;
            pdm_.setField("00", 51) ;
            pdm_.setField("8026", 54) ;
            pdm_.setField("589514", 75) ;
            pdm_.setField("912", 76) ;
            pdm_.setField("010829778", 77) ;
            pdm_.setField("CCO CTRO MAYOR", 78) ;
            pdm_.setField("00", 79) ;
            pdm_.setField("000000000000", 85) ;
            pdm_.setField("000000000000", 86) ;
            
            int[] providedFields_ = new int[]{1, 40, 41, 80, 43, 44, 45, 46, 47, 48, 49, 50, 51, 54, 75, 76, 77, 78, 79, 85, 86} ;
            
            ArrayList providedFieldsList_ = new ArrayList() ;
            for (int i = 0 ; i < providedFields_.length ; i++)
            {
                providedFieldsList_.add(new Integer(providedFields_[i])) ; 
            }
            
            presentationHeader_ = TefFunctions.getInstance().getPresentationHeader(function_, 2) ;
            dataToSend_ = pdm_.formatFields(transportHeader_, presentationHeader_, providedFieldsList_, false) ;
            msgToSend_ = pdm_.formatMessageToSend(dataToSend_) ;
	    realDataToSend_ = worker_.formatMessageToSend(msgToSend_);
            // client_ now refers to the new socket, which the finally block closes.
            client_ = new Socket("localhost", port_) ;
            client_.getOutputStream().write(realDataToSend_) ;

            // Recibe la respuesta
            lenArray_ = new byte[2] ;
            new DataInputStream(client_.getInputStream()).readFully(lenArray_) ;
             
            lenValue_ = parseLen(lenArray_) ;
            request_ = new byte[lenValue_] ;
            new DataInputStream(client_.getInputStream()).readFully(request_) ;
        }
        catch (Throwable th)
        {
            // Any failure, such as EOFException on a short frame, is printed and the finally block
            // still runs.
            th.printStackTrace();
        }
        finally
        {
            if (client_ != null)
            {
                try
                {
                    client_.close() ;
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Reads the length as unsigned big-endian: element 0 is the high byte and element 1 the low
     * byte, each lifted from signed to 0..255 by adding 256 when negative. Example: {0x01, 0x2C}
     * gives 44 + 256*1 = 300, and {(byte)0x80, 0x05} gives 5 + 256*128 = 32773. An array shorter
     * than two bytes yields 0.
     */
    private static int parseLen(byte[] pLenArray)
    {
        int data1_ = pLenArray.length < 2 ? 0 : (pLenArray[0] < 0) ? 256 + pLenArray[0] : pLenArray[0] ; 
        int data0_ = pLenArray.length < 2 ? 0 : (pLenArray[1] < 0) ? 256 + pLenArray[1] : pLenArray[1] ; 
        
        return data0_ + (256 * data1_) ;
    }
}
