package com.selvadex.tef.controller;

import com.selvadex.tef.exception.TefException;
import com.selvadex.tef.model.TefMessage;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fields are keyed by numeric ID. Methods that take an iteration treat 0 or below as the single
 * value, and 1 and up as 1-based slots of a repetitive set.
 */
public interface IDataManager {
  /**
   * Frame markers. Each field in formatFields output is preceded by BYTE_FIELD_SEPARATOR.
   */
  public static final byte BYTE_STX = 0x02;
  public static final byte BYTE_ETX = 0x03;
  /**
   * formatFields writes this byte, then the two-digit ID, two length bytes and the value. Any
   * parser of that output must read the same layout.
   */
  public static final byte BYTE_FIELD_SEPARATOR = 0x1C;


  /**
   * Answer the data hold.
   *
   * @return the data hold.
   */
  public Map getData();

  /**
   * Clear the field collection.
   */
  public void clearData();

  /**
   * Initialize the data from the request. Also it returns the function ID if it's possible to get it.
   *
   * @param pData
   * @return the corresponding function ID or null.
   * @throws TefException
   */
  public String initializeData(byte[] pData) throws TefException;

  /**
   * Assigns a value to the field of the list according to the index passed as a parameter. The value provided is
   * validated according to the kind of the field defined, Alpha, Numeric ... The value is adjusted also according to
   * the format established for the field, Left adjusted, right adjusted, prefixed with 0's...
   *
   * @param pValue is the data to be filled.
   * @param pIndex is the ID of the field to fill.
   */
  public void setField(String pValue, int pIndex);

  /**
   * Assigns a value to the field of the collection according to the index passed as a parameter.
   *
   * @param pValue is the data to be filled.
   * @param pIndex is the ID of the field to fill.
   * @param pIteration is the index of the iteration for a repetitive set of fields.
   */
  public void setField(String pValue, int pIndex, int pIteration);

  /**
   * Answer the value of the field according to the id passed as parameter.
   *
   * @param pIndex is the ID of the field to read.
   * @return the field value.
   */
  public String getField(int pIndex);

  /**
   * Answer the value of the field according to the id passed as parameter.
   *
   * @param pIndex is the ID of the field to read.
   * @param pIteration is the index of the iteration for a repetitive set of fields.
   * @return the field value.
   */
  public String getField(int pIndex, int pIteration);

  /**
   * Builds the message payload with the transport and presentation headers followed by the listed fields.
   *
   * @param pTransportHeader is the transport header.
   * @param pPresentationHeader is the presentation header.
   * @param pFields is the list of field IDs to include.
   * @param pEmptyFields tells whether missing fields are left empty.
   * @return the message built.
   */
  public byte[] formatFields(String pTransportHeader, String pPresentationHeader, ArrayList pFields, boolean pEmptyFields);

  /**
   *
   * Add the transport layer and link layer headers to the message. The payload provided is assumed to be correct.
   *
   * @param pMessage is the payload of the message to be sent.
   * @return a byte array with the whole message to be sent.
   */
  public byte[] formatMessageToSend(byte[] pMessage);

  /**
   * Parse the request message
   *
   * @param pData
   * @return the parsed message
   * @throws TefException
   */
  public TefMessage parseData(byte[] pData) throws TefException;

  /**
   * fill the data hold using the Map provided. pCheckCurrentData determine if it's necessary to check if the field was
   * initialized. In case of have it initialized, this value has to be equals to the provided value.
   *
   * @param pDataProvided
   * @param pCheckCurrentData
   */
  public void fillDataProvided(Map pDataProvided, boolean pCheckCurrentData) throws TefException;

  /**
   * Fills the data hold for the given iteration of a repetitive set of fields.
   *
   * @param pDataProvided
   * @param pCheckCurrentData
   * @param pIteration
   */
  public void fillDataProvided(Map pDataProvided, boolean pCheckCurrentData, int pIteration) throws TefException;

  /**
   * @return true if the response code is approved.
   */
  public boolean isApproved();

  /**
   * @param pFunctionId
   * @return the response for the function.
   */
  public Object getResponse(String pFunctionId);

  /**
   * @param pFunctionId
   * @param pRespondComments
   * @return the response for the function.
   */
  public Object getResponse(String pFunctionId, ArrayList pRespondComments);

  /**
   * @param pResponseCode
   * @return the default response for the response code.
   */
  public Object getDefaultResponse(String pResponseCode);

  /**
   * @param pIteration
   * @return true if the message continues in a further iteration.
   */
  public boolean isMsgToBeContinue(int pIteration);


}
