package com.selvadex.tef.controller;

import com.selvadex.tef.constants.ICommonConstants;
import com.selvadex.tef.controller.comm.TEFAuthorizationWorker;
import com.selvadex.tef.controller.param.SerialParameters;
import com.selvadex.tef.exception.TefException;
import com.lacadena.comm.SerialDevice;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.TooManyListenersException;

/**
 * Manager autorizador para el decodificador TEF SERIAL
 */
public class DatafonoSerialTefAuthorizationManager implements
		ITefAuthorizationManager {

    /**
     * Dispositivo serial.
     */
    private SerialDevice device;

    /**
	 * Genera una nueva instancia del autorizador.
     * @throws NoSuchPortException
	 */
	public DatafonoSerialTefAuthorizationManager()
        throws NoSuchPortException {
		super ();
        SerialParameters param_ = SerialParameters.getInstance();
        // The port name, buffer size, retries and trace flag are fixed here, when the device is
        // built. Only the trace flag is read again on each open.
        device = new SerialDevice(param_.getSerialPortName(),
                param_.getSerialBufferSize(), param_.getSerialRetries(),
                param_.isSerialTraceActive());
	}

	/**
	 * Abre el manager de autorizacion.
	 * 
	 * @throws TefException
	 */
	public void open () throws TefException {
        // Parameters are read again on every open, so the line settings below come from the
        // provider at that moment, not at construction.
        SerialParameters param_ = SerialParameters.getInstance();
        device.setTraceActive(param_.isSerialTraceActive());
        try {
            device.open(param_.getSerialBaudRate(), param_.getSerialDataBits(),
                    param_.getSerialStopBits(), param_.getSerialParity(),
                    "11", param_.getSerialOpenTimeout());
        }
        catch (PortInUseException piue_) {
            // Each open failure maps to its own code: 50 when the port is in use, 51 for too many
            // listeners, 52 for an unsupported setting. Callers can tell the three apart.
            throw new TefException(ICommonConstants.ERRORCODE_PUERTO_OCUPADO);
        }
        catch (TooManyListenersException tmle_) {
            throw new TefException(ICommonConstants.ERRORCODE_DEMASIADOS_LISTENERS);
        }
        catch (UnsupportedCommOperationException ucoe_) {
            throw new TefException(ICommonConstants.ERRORCODE_APERTURA_NO_SOPORTADA);
        }
	} // open

    /**
     * Realiza el open; el timeout no se utiliza.
     * @param pTimeout
     * @throws TefException
     */
    public void openToSend(long pTimeout)
        throws TefException {
        open();
    } // openToSend

	/**
	 * Recibe una solicitud TEF. 
	 * @param pTimeout timeout en milisegundos
	 * @return byte[] con el mensaje TEF
	 * @exception TefException
	 */
	public byte[] receiveRequest (int pTimeout)
			throws TefException {
		byte[] answer_ = null;
        try {
		    answer_ = device.readRequest(pTimeout);
        }
        catch(IOException ioe_) {
            ioe_.printStackTrace();
            // The stack trace is printed, then the read failure is reported as code 1.
            throw new TefException(ICommonConstants.ERRORCODE_RECEIVE_ERROR);
        }
		return answer_;
	}

	/**
	 * Envia un mensaje a traves del canal TEF.
	 * @param pMessage byte[] con el mensaje a enviar.
	 * @param pTimeout timeout en milisegundos.
	 * @param pInterClose cierra las interfaces el manager.
	 * @return byte[] con el mensaje de respuesta TEF.
	 * @throws TefException
	 */
	public byte[] sendMessage (byte[] pMessage, int pTimeout,
			boolean pInterClose)
			throws TefException {
        // Starts at -1 so that a write IOException, which is only printed, still fails the ACK
        // check below with code 2.
        byte confirm_ = -1;
        try {
            confirm_ = device.writeResponse(pMessage, false);
        }
        catch(IOException ioe_) {
            ioe_.printStackTrace();
        }
        if (confirm_ != TEFAuthorizationWorker.BYTE_ACK) {
			throw new TefException (ICommonConstants.ERRORCODE_SEND_ERROR);
        }
		// The reply is read only after the ACK, using the same timeout. pInterClose is not used.
		return receiveRequest(pTimeout);
	}

    /**
     * Acepta el mensaje.
     * @throws TefException 
     */
    public void acceptsMessage()
        throws TefException {
        try {
            device.sendAck();
        }
        catch (IOException ioe_) {
            throw new TefException(ICommonConstants.ERRORCODE_SEND_ERROR);
        }
    }

    /**
     * Refusa el mensaje.
     * Envia varios NACK separados por una pausa.
     */
    public void refusesMessage() throws TefException {
        SerialParameters.getInstance();
        try {
            // Sends four NACKs in total: one here and three more, each after a 200 ms pause, about
            // 600 ms in all. Interrupts are ignored.
            device.sendNack();
            for (int i = 0; i < 3; i++) {
                try {
                    Thread.sleep(200);
                }
                catch(InterruptedException ie) {
                }
                device.sendNack();
            }
        }
        catch(Throwable t_) {
            // Every failure ends here, so this method never throws, even though it declares
            // TefException.
            t_.printStackTrace();
        }
    }

	/**
	 * Cierra el manager de autorizacion.
	 */
	public void close () {
        device.close();
	}

	/**
	 * Main de prueba del puerto serial.
	 * @param args
	 */
	public static void main(String[] args) {
        System.out.println("SERIAL PORTS");
        // Prints every port name RXTX can see. This helps find the value for SerialPortName.
        Enumeration commPortList_ = CommPortIdentifier.getPortIdentifiers();
        if (commPortList_ != null) {
            while (commPortList_.hasMoreElements()) {
                CommPortIdentifier commId_ = (CommPortIdentifier)commPortList_.nextElement();
                System.out.println(commId_.getName());
            }
        }
        else {
            System.out.println(commPortList_);
        }
	}

}
