package com.selvadex.tef.controller;

import com.selvadex.tef.exception.TefException;

/**
 * Defines the implementation for methods used to send messages to the Authorizer.
 */
public interface ITefAuthorizationManager
{
    /**
     * Instantiates the TEF Authorization Manager.
     */
    public void open() throws TefException;


    /**
     * Opens de communication line.
     */
    public void openToSend(long transactionId) throws TefException;


    /**
     * Receives a request for the TEF (from some ATM/POS)
     */
    public byte[] receiveRequest(int timeOut) throws TefException;


    /**
     * Sends the message to the authorizer
     */
    public byte[] sendMessage(byte[] data, int timeOut, boolean waitResponse) throws TefException;
    
    
    /**
     * Returns the response message to the POS
     */
    public void acceptsMessage() throws TefException;
    
    
    /**
     * Send the message to the POS
     */
    public void refusesMessage() throws TefException;


    /**
     * Finishes the establishment.
     */
    public void close();
}
