/*
 * Implements the authorization channel on top of a DummyCierreDevice. open starts the device with
 * tracing on, requests are read from the device, and each outgoing message is written and, once
 * the device confirms it, followed by reading the next frame as the reply. Port errors from
 * opening become TefException codes 50 to 52, and read or write failures become the receive and
 * send error codes.
 */
package com.selvadex.tef.controller;

import com.selvadex.tef.constants.ICommonConstants;
import com.selvadex.tef.controller.comm.TEFAuthorizationWorker;
import com.selvadex.tef.exception.TefException;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.TooManyListenersException;

public class DummyCierreAuthorizationManager implements ITefAuthorizationManager {
  private DummyCierreDevice device = null;

  public DummyCierreAuthorizationManager() throws NoSuchPortException {
    // TEST

    device = new DummyCierreDevice(null,0,0,true);
  }

  @Override
  public void open() throws TefException {
    device.setTraceActive(true);
    try {
      device.open(0,0,0,0,"11",0);
    } catch (PortInUseException e) {
      throw new TefException(ICommonConstants.ERRORCODE_PUERTO_OCUPADO);
    } catch (TooManyListenersException e) {
      throw new TefException(ICommonConstants.ERRORCODE_DEMASIADOS_LISTENERS);
    } catch(UnsupportedCommOperationException e) {
      throw new TefException(ICommonConstants.ERRORCODE_APERTURA_NO_SOPORTADA);
    }
  }

  @Override
  public void openToSend(long pTimeout) throws TefException {
    // The timeout is ignored; sending needs only the same opening as receiving.
    open();
  }

  @Override
  public byte[] receiveRequest(int pTimeout) throws TefException {
    try {
      return device.readRequest(pTimeout);
    } catch (IOException e) {
      e.printStackTrace();
      throw new TefException(ICommonConstants.ERRORCODE_RECEIVE_ERROR);
    }
  }

  @Override
  public byte[] sendMessage(byte[] pMessage, int pTimeout, boolean pInterClose) throws TefException {
    byte confirm_ = (byte)0xFF;
    try {
      confirm_ = device.writeResponse(pMessage,false);
    } catch (IOException e) {
      e.printStackTrace();
    }

    if(confirm_ == TEFAuthorizationWorker.BYTE_ACK){
      return receiveRequest(pTimeout);
    }
    else{
      throw new TefException(ICommonConstants.ERRORCODE_SEND_ERROR);
    }

  }

  @Override
  public void acceptsMessage() throws TefException {
    try {
      device.sendAck();
    }
    catch (IOException e) {
      throw new TefException(ICommonConstants.ERRORCODE_SEND_ERROR);
    }
  }

  @Override
  public void refusesMessage() throws TefException {
    // The NACK goes out four times in all, 200 ms apart. Every error, including a failed send, is
    // printed and swallowed, so this method never throws.
    try {
      device.sendNack();
      for (int i = 0; i < 3; i++) {
        try {
          Thread.sleep(200);
        } catch(InterruptedException e) {}
        device.sendNack();
      }
    } catch(Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public void close() {
    device.close();
  }

}
