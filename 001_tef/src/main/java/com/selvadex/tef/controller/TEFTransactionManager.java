package com.selvadex.tef.controller;

import com.selvadex.tef.constants.ICommonConstants;
import com.selvadex.tef.controller.param.TefFields;
import com.selvadex.tef.controller.param.TefFunctionFields;
import com.selvadex.tef.controller.param.TefFunctionRequestedFields;
import com.selvadex.tef.controller.param.TefFunctions;
import com.selvadex.tef.controller.param.TefParameters;
import com.selvadex.tef.exception.TefException;
import com.selvadex.tef.gui.EventGuiManager;
import com.selvadex.tef.model.TefMessage;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Runs one TEF transaction against the payment terminal through the authorization manager. It
 * keeps the GETPAN message between calls, so the same instance must serve the GETPAN call and its
 * later continue or abort call.
 */
public class TEFTransactionManager {
	
	/**
	 * Valor numerico que representa la realización de una transaccion completa (conexion al datafono, envio de datos a este y espera de respuesta).
	 */
	public static final int ACTION_FULL_TRX = 0;
	/**
	 * Valor numerico que representa la acción de obtención del PAN.
	 */
	public static final int ACTION_GET_PAN = 1;
	/**
	 * Valor numerico que representa la acción de continuación de la transacción de donde se quedo (donde GETPAN dejo la anterior)
	 */
	public static final int ACTION_CONTINUE_TRX = 2;
	
	/**
	 * Valor numerico que representa la acción de abortar la transaccion de donde se quedo (cuando se obtuvo PAN anteriormente)
	 */
	public static final int ACTION_ABORT_TRX = 3;
	
	private String id;
	private IDataManager dataManager;
	private ITefAuthorizationManager authorizationManager;
	/**
	 * Message from the last GETPAN. It is reused by a continuation and cleared once a transaction
	 * proceeds past the request phase.
	 */
	private TefMessage lastReceivedMessage;
	
	private static Logger logger = Logger.getLogger(TEFTransactionManager.class);
	
	public TEFTransactionManager(String pId, IDataManager pDataManager, ITefAuthorizationManager pAuthManager) {
		super();
		this.id = pId;
		this.dataManager = pDataManager;
		this.authorizationManager = pAuthManager;
	}
	
	/**
	 * Queries the terminal's last transaction. The answer is "05" when the failure happens before
	 * sending, "03" after sending, and "02" when the terminal does not approve.
	 */
	public Object checkLastTransaction() {
			
		int trxState_ = 0;
		String answerType_ = ICommonConstants.ANSWER_TYPE_APPROVED;
		String function_ = null;
		ArrayList requestedFields_ = TefFields.getInstance().getComprobFields();
		String transportHeader_ = TefFunctions.getInstance().getTransportHeader();
		try {
		
			String presentationHeader_ = TefFunctions.getInstance().getPresentationHeader(ICommonConstants.CHECK_LAST_TRX_FUNCTION,0);
			
			if (presentationHeader_ == null) {
				throw new TefException(ICommonConstants.ERRORCODE_FUNCION_NO_DEFINIDA);
			}
			// Uses the same flag as the branch below, so the message format matches the connection
			// mode.
			byte[] dataToSend_ = dataManager.formatFields(transportHeader_, presentationHeader_, requestedFields_, !TefParameters.getInstance().isStandardLastTrx());
			
			if (!TefParameters.getInstance().isStandardLastTrx()) {
				authorizationManager.openToSend(TefParameters.getInstance().getShortTimeout());
			} else {
				authorizationManager.open();
				authorizationManager.receiveRequest(TefParameters.getInstance().getShortTimeout());
				authorizationManager.acceptsMessage();
			}
			
			
			// Counted before sending, so a failure during send or parse reports "03".
			trxState_++;
			byte[] deviceResponse_ = authorizationManager.sendMessage(dataManager.formatMessageToSend(dataToSend_), TefParameters.getInstance().getLongTimeout(), false);
			TefMessage receivedResponse_ = dataManager.parseData(deviceResponse_);
			function_ = TefFunctions.getInstance().getFunctionByHeader(receivedResponse_.getPresentationHeader());
			if (function_ == null) {
				throw new TefException(ICommonConstants.ERRORCODE_FUNCION_NO_DEFINIDA);
			}
			dataManager.fillDataProvided(receivedResponse_.getDataProvided(), false);
			if (!dataManager.isApproved()) {
				answerType_ = ICommonConstants.ANSWER_TYPE_REJECTED_ONLINE;
			}
			authorizationManager.acceptsMessage();
				
		} catch (TefException e) {
			try {
				authorizationManager.refusesMessage();
			} catch (TefException e1) {
				e1.printStackTrace();
			}
			if (trxState_ == 0) {
				answerType_ = ICommonConstants.ANSWER_TYPE_REJECTED_OFFLINE;
			} else {
				answerType_ = ICommonConstants.ANSWER_TYPE_TIMEOUT;
			}
		} finally {
			authorizationManager.close();
			
		}
		dataManager.setField(answerType_, ICommonConstants.ID_ANSWER_TYPE);
		Object response_ = null;
		// An unrecognised response header leaves function_ null, and the default response is built
		// from the answer type alone.
		if (function_ == null || function_.trim().equals("")) {
			response_ = dataManager.getDefaultResponse(answerType_);
		} else {
			response_ = dataManager.getResponse(function_);
		}
		
		String info_ = "RESPONSE_"+id+": "+response_;
		logger.info(info_);
		EventGuiManager.addEvent(info_);
		return response_;
	}
	
	
	
	
	/**
	 * Ejecuta la funcion "GETPAN" del terminal de pago.
	 * @param pRequest byte[] que contiene la informacion a traves de la cual se crea el response object.
	 * @return un objeto response con el comprobante de respuesta de la operacion.
	 */
	public Object getPAN(byte[] pRequest) {
		return getTEFAuthorization(pRequest, ACTION_GET_PAN);
	}
	
	/**
	 * Continua la ejecucion de una funcion del terminal de pago (debe haberse ejecutado la función GETPAN primero)
	 * @param pRequest byte[] que contiene la informacion a traves de la cual se crea el response object.
	 * @return un objeto response con el comprobante de respuesta de la operacion.
	 */
	public Object continueTransaction(byte[] pRequest) {
		return getTEFAuthorization(pRequest, ACTION_CONTINUE_TRX);
	}
	
	public void abortTransaction() {
		getTEFAuthorization("00".getBytes(), ACTION_ABORT_TRX);
	}
	
	/**
	 * Ejecuta completamente una función del terminal de pago
	 * @param pRequest byte[] que contiene la informacion a traves de la cual se crea el response object.
	 * @return un objeto response con el comprobante de respuesta de la operacion.
	 */
	public Object getTEFAuthorization(byte[] pRequest) {
		return getTEFAuthorization(pRequest, ACTION_FULL_TRX);
	}
	public Object getTEFAuthorization(byte[] pRequest,int pAction) {
		
		String info_ = "REQUEST__"+id+" [Action="+pAction+"] : "+Arrays.toString(pRequest);
		logger.info(info_);
		EventGuiManager.addEvent(info_);
		// True while the terminal has sent a message that has not been accepted yet. Only in that
		// state does a failure before sending call refusesMessage.
		boolean isSerialDeviceWaiting_ = (pAction == ACTION_CONTINUE_TRX);
		int trxState_ = 0;
		String answerType_ = ICommonConstants.ANSWER_TYPE_APPROVED;
		String idFunction_ = null;
		int iteration_ = 0;
		String expectedPresentationHeader_ = null;
		ArrayList requestedFieldsPerFunction_ = null;
		try {
			dataManager.clearData();
			
			// Abort skips request parsing, so idFunction_ stays null.
			if (pRequest != null && pAction != TEFTransactionManager.ACTION_ABORT_TRX) {
				
				idFunction_ = dataManager.initializeData(pRequest);
				//La función "00" corresponde a la consulta de la última transacción
				if (ICommonConstants.CHECK_LAST_TRX_FUNCTION.equals(idFunction_)) {
					return checkLastTransaction();
				}
				// Field 91 of the request can replace the caller's action with any positive
				// number. A value of 0 or an unparsable value keeps the caller's action. The field
				// is emptied so it does not travel back in the response.
				String tmpAction_ = dataManager.getField(91);				
				if (tmpAction_ != null && !(tmpAction_ = tmpAction_.trim()).equals("")) {
					try {
						int tmpActionInt_ = Integer.parseInt(tmpAction_);
						if (tmpActionInt_ > 0) {
							pAction = tmpActionInt_;
							isSerialDeviceWaiting_ = (pAction == ACTION_CONTINUE_TRX);
							logger.debug("New action: "+pAction);
							//Se limpia el campo de la acción
							dataManager.setField("", 91);
						}
					} catch (Throwable e) {
						//No se pudo parsear el llamado a la acción deseada
						e.printStackTrace();
					}
				}
				expectedPresentationHeader_ = TefFunctions.getInstance().getPresentationHeader(idFunction_,0);
				requestedFieldsPerFunction_ = TefFunctionRequestedFields.getInstance().getRequestedFields(idFunction_);
			}
			
			authorizationManager.open();
			
			// Abort ignores the request content, refuses the pending terminal message and answers
			// "00".
			if (pAction == TEFTransactionManager.ACTION_ABORT_TRX) {
				logger.info("Aborting transaction");
				authorizationManager.refusesMessage();
				authorizationManager.close();
				Object response_ = ICommonConstants.ANSWER_TYPE_APPROVED;
				info_ = "RESPONSE_"+id+": "+response_;
				logger.info(info_);
				EventGuiManager.addEvent(info_);
				return response_;
			}
			
			byte[] request_ = null;
			// Scheme 2 and continuation do not read a request from the terminal. Scheme 1 sends an
			// initial message with the expected header and no fields, and the reply is taken as
			// the request. Any other scheme waits for the terminal to send its request.
			int integrationScheme_ = TefFunctions.getInstance().getIntegrationScheme(idFunction_);
			TefMessage receivedMessage_ = null;
			if (integrationScheme_ == TefFunctions.INTEGRATION_SCHEME_STARTING_FROM_APPL_FULL_MESSAGE || pAction == ACTION_CONTINUE_TRX) {
				//Se reutiliza el último mensaje recibido o se crea uno nuevo sin esperar
				//una solicitud del datáfono.
				if (pAction == ACTION_CONTINUE_TRX && lastReceivedMessage != null) {
					receivedMessage_ = lastReceivedMessage;
				} else {
					receivedMessage_ = new TefMessage();
					receivedMessage_.setTransportHeader(TefFunctions.getInstance().getTransportHeader());
				}
				if (requestedFieldsPerFunction_ != null) {
					receivedMessage_.setDataRequested(requestedFieldsPerFunction_);
				}
			} else {
				if (integrationScheme_ == TefFunctions.INTEGRATION_SCHEME_STARTING_FROM_APPL_JUST_HEADER) {
					byte[] initialMsg = dataManager.formatFields(TefFunctions.getInstance().getTransportHeader(), expectedPresentationHeader_, new ArrayList(), false);
					request_ = authorizationManager.sendMessage(dataManager.formatMessageToSend(initialMsg), TefParameters.getInstance().getLongTimeout(), true);
					isSerialDeviceWaiting_ = true;
				} else {
					request_ = authorizationManager.receiveRequest(TefParameters.getInstance().getShortTimeout());
					isSerialDeviceWaiting_ = true;
				}
				
				
				
				
				receivedMessage_ = dataManager.parseData(request_);
				//Si la funcion tiene campos requeridos configurados
				//se reemplazan los campos requeridos del mensaje por estos.
				if (requestedFieldsPerFunction_ != null) {
					receivedMessage_.setDataRequested(requestedFieldsPerFunction_);
				}
				// The request must carry the function's index-0 header. An unknown function has a
				// null expected header and always fails here.
				if (expectedPresentationHeader_ == null || !expectedPresentationHeader_.equals(receivedMessage_.getPresentationHeader())) {
					throw new TefException(ICommonConstants.ERRORCODE_FUNCION_NO_CORRESPONDE); 
				}
				dataManager.fillDataProvided(receivedMessage_.getDataProvided(), true);
				// GETPAN stops here without acknowledging the terminal's request. The message is
				// stored for the continue call, which acknowledges it. When nothing is configured
				// for "GETPAN", fields 0 and 95 are returned.
				if (pAction == ACTION_GET_PAN) {
					lastReceivedMessage = receivedMessage_;
					ArrayList panFields_ = TefFunctionFields.getInstance().getOutputFields(ICommonConstants.GETPAN_FUNCTION_ID);
					if (panFields_ == null || panFields_.size() == 0) {
						panFields_ = new ArrayList();
						panFields_.add(new Integer(ICommonConstants.ID_ANSWER_TYPE));
						panFields_.add(new Integer(95));
					}
					dataManager.setField(ICommonConstants.ANSWER_TYPE_APPROVED,ICommonConstants.ID_ANSWER_TYPE);
					authorizationManager.close();
					Object response_ = dataManager.getResponse(idFunction_,panFields_);
					info_ = "RESPONSE_"+id+": "+response_;
					logger.info(info_);
					EventGuiManager.addEvent(info_);
					return response_;
				}
				authorizationManager.acceptsMessage();
				isSerialDeviceWaiting_ = false;
			}
			// Every path that reaches this point consumes the stored GETPAN message.
			lastReceivedMessage = null;

			// Accepts the terminal request that GETPAN left pending.
			if (pAction == ACTION_CONTINUE_TRX) {
				authorizationManager.acceptsMessage();
				isSerialDeviceWaiting_ = false;
			}
			// Header index 0 is used only for scheme 2 when no fields are requested; every other
			// case uses index 1.
			String presentationHeaderToSend_ = TefFunctions.getInstance().getPresentationHeader(idFunction_,
					(integrationScheme_ == TefFunctions.INTEGRATION_SCHEME_STARTING_FROM_APPL_FULL_MESSAGE &&
							(receivedMessage_.getDataRequested() == null || receivedMessage_.getDataRequested().size() == 0))?0:1
					);
			
			
			if (presentationHeaderToSend_ == null) {
				throw new TefException(ICommonConstants.ERRORCODE_FUNCION_NO_DEFINIDA);
			}
			byte[] dataToSend_ = dataManager.formatFields(receivedMessage_.getTransportHeader(), presentationHeaderToSend_, receivedMessage_.getDataRequested(),false);
			
			// From here on, a failure is reported as "03" instead of "05" or "06".
			trxState_++;
			byte[] deviceResponse_ = authorizationManager.sendMessage(dataManager.formatMessageToSend(dataToSend_), TefParameters.getInstance().getLongTimeout(), true);
			
			isSerialDeviceWaiting_ = true;
			System.out.println("deviceResponse "+deviceResponse_.length+" bytes");
			receivedMessage_ = dataManager.parseData(deviceResponse_);
			dataManager.fillDataProvided(receivedMessage_.getDataProvided(), false);
			if (!dataManager.isApproved()) {
				answerType_ = ICommonConstants.ANSWER_TYPE_REJECTED_ONLINE;
			}
			authorizationManager.acceptsMessage();
			isSerialDeviceWaiting_ = false;
			
			// The terminal may send further messages. Each one is stored under its own iteration
			// index until isMsgToBeContinue returns false.
			while (dataManager.isMsgToBeContinue(iteration_)) {
				iteration_++;
				deviceResponse_ = authorizationManager.receiveRequest(TefParameters.getInstance().getLongTimeout());
				isSerialDeviceWaiting_ = true;
				receivedMessage_ = dataManager.parseData(deviceResponse_);
				dataManager.fillDataProvided(receivedMessage_.getDataProvided(), false, iteration_);
				
				authorizationManager.acceptsMessage();
				isSerialDeviceWaiting_ = false;
			}
			// When at least one continuation message arrived and the first response carried no
			// answer code, the answer type is set to "00"; a first response that declines stays "02".
			if (iteration_ > 0 && dataManager.getField(ICommonConstants.ID_ANSWER_CODE).equals("")) {
				answerType_ = ICommonConstants.ANSWER_TYPE_APPROVED;
			}
		} catch (TefException e) {
			
			e.printStackTrace();
			
			logger.error("ERROR_"+id,e);
			
			// trxState_ is only ever 0 (nothing sent yet) or 1 (send started).
			switch (trxState_) {
			
			case 0: 
				if (isSerialDeviceWaiting_) { 
					try {
						authorizationManager.refusesMessage();
					} catch (TefException e2) {
					}
				}
				// Without a function id, for example on abort or when parsing the request fails,
				// the answer is "06"; with one it is "05".
				if (idFunction_ == null || idFunction_.trim().equals("")) {
					answerType_ = ICommonConstants.ANSWER_TYPE_REJECTED_WRONGMSG;
				} else {
					answerType_ = ICommonConstants.ANSWER_TYPE_REJECTED_OFFLINE;
				}
				break;
			case 1:
				answerType_ = ICommonConstants.ANSWER_TYPE_TIMEOUT;
				break;
			default:
				break;
			
			}
			
		} finally {
			authorizationManager.close();
		}
		// Field 0 carries the final answer type into the response.
		dataManager.setField(answerType_, ICommonConstants.ID_ANSWER_TYPE);
		Object response_ = null;
		if (idFunction_ == null || idFunction_.trim().equals("")) {
			response_ = dataManager.getDefaultResponse(answerType_);
		} else {
			response_ = dataManager.getResponse(idFunction_);
		}
		
		info_ = "RESPONSE_"+id+": "+response_;
		logger.info(info_);
		EventGuiManager.addEvent(info_);
		return response_;
	}
	
	
	
	
	public String getId() {
		return id;
	}
	
	
	
}
