package com.selvadex.tef.constants;

/**
 *
 * <b>Description: </b>This interface contains the common constants used for the TEF
 * Communication
 */
public interface ICommonConstants {

  /** Check last transaction function. */
  public static final String CHECK_LAST_TRX_FUNCTION = "00";

  /** Get Pan data function. */
  public static final String GETPAN_FUNCTION_ID = "GETPAN";

  /** Source path. */
  public static final String SOURCE_PATH = "resource/";
  /** Watch parameters source. */
  public static final String SOURCE_FILEWATCH = SOURCE_PATH + "fwatch.ini";
  /** Workers parameters source. */
  public static final String SOURCE_WORKERPARAM = SOURCE_PATH + "wparam.ini";
  /** Fields definition source. */
  public static final String SOURCE_FIELDS = SOURCE_PATH + "fields.ini";
  /** Descriptors definition source. */
  public static final String SOURCE_DESCRIPTORS = SOURCE_PATH + "messages.ini";
  /** Network messages functions fields definition source. */
  public static final String SOURCE_FUNCTION_FIELDS = SOURCE_PATH + "functionsFields.ini";
  /** Network messages functions definition source. */
  public static final String SOURCE_FUNCTIONS = SOURCE_PATH + "functions.ini";
  /** TCP/IP config parameters. */
  public static final String SOURCE_TCPIPPARAM = SOURCE_PATH + "tcpIp.ini";
  /** File containing the fields required for the function defined. */
  public static final String SOURCE_FUNCTION_REQUESTED_FIELDS = SOURCE_PATH + "functionReqFields.ini";
  /** TEF config parameters. */
  public static final String SOURCE_TEFPARAM = SOURCE_PATH + "tef.ini";
  /** Serial config parameters. */
  public static final String SOURCE_SERIALPARAM = SOURCE_PATH + "serialParam.ini";

  /** Suggested time for watch events. */
  public static final long DEFAULT_WATCH_INTERVAL = 500L;
  /** Suggested time for worker sleep threads. */
  public static final long DEFAULT_WORKER_SLEEP_TIME = 100L;

  /**
   * Error codes passed to TefException. The values are not contiguous, so compare them by constant
   * name rather than by range.
   */
  public static final int ERRORCODE_NOERROR = 0;
  public static final int ERRORCODE_RECEIVE_ERROR = 1;
  public static final int ERRORCODE_SEND_ERROR = 2;
  public static final int ERRORCODE_FUNCION_NO_CORRESPONDE = 9;
  public static final int ERRORCODE_CAMPO_NO_CORRESPONDE = 10;
  public static final int ERRORCODE_FORMATO_MENSAJE_NO_VALIDO = 11;
  public static final int ERRORCODE_FUNCION_NO_DEFINIDA = 12;
  public static final int ERRORCODE_TIMEOUT_REQUEST = 13;
  public static final int ERRORCODE_CAMPO_FALTANTE = 14;
  /**
   * DummyCierreAuthorizationManager.open raises 50 to 52 when opening the port throws
   * PortInUseException, TooManyListenersException or UnsupportedCommOperationException.
   */
  public static final int ERRORCODE_PUERTO_OCUPADO = 50;
  public static final int ERRORCODE_DEMASIADOS_LISTENERS = 51;
  public static final int ERRORCODE_APERTURA_NO_SOPORTADA = 52;

  /**
   * Two-character answer type codes. They are compared as strings with equals, so "0" or " 0" does
   * not match "00".
   */
  public static final String ANSWER_TYPE_APPROVED = "00";
  public static final String ANSWER_TYPE_REJECTED_ONLINE = "02";
  public static final String ANSWER_TYPE_TIMEOUT = "03";
  public static final String ANSWER_TYPE_REJECTED_OFFLINE = "05";
  public static final String ANSWER_TYPE_REJECTED_WRONGMSG = "06";

  /**
   * Field IDs used to look up values in the data manager.
   */
  public static final int ID_ANSWER_TYPE = 0;
  /**
   * isApproved reads this field and treats the message as approved only when it holds exactly
   * "00".
   */
  public static final int ID_ANSWER_CODE = 48;

}
