package com.selvadex.tef.exception;

import com.selvadex.tef.controller.param.TefDescriptors;

/**
 * Excepcion del TEF con su codigo de error
 *
 */
public class TefException extends Exception {
	
	private static final long serialVersionUID = 1648175570921316832L;
	
	/**
	 * Codigo de error
	 */
	private int errorCode;

	/**
	 * @param pErrorCode codigo de error, su descripcion es el mensaje
	 */
	public TefException(int pErrorCode) {
		// The message is the descriptor text for the code, looked up at construction. The code
		// itself is kept so callers can branch on it.
		super(TefDescriptors.getInstance().getDescriptor(pErrorCode));
		this.errorCode = pErrorCode;
	}

	/**
	 * Obtiene el valor para la propiedad errorCode
	 * @return el errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	
}
