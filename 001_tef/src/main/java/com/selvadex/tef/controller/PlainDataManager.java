/*
 * Encodes and decodes the TEF's plain text messages and its framed binary messages, on top of the
 * inherited field store. A text request has the form function,value1,value2,…,check, where check
 * is the hex XOR of every earlier character, commas included. initializeData verifies it through
 * validateLRC and calculateLRC(String), then stores the values with setField; getResponse builds
 * the same form from getField. On the binary side, formatMessageToSend wraps a payload as STX, a
 * two-byte length, the payload, ETX and an XOR byte, and parseData checks such a frame and splits
 * it into headers, provided fields and requested fields.
 */
package com.selvadex.tef.controller;

import com.selvadex.tef.constants.ICommonConstants;
import com.selvadex.tef.controller.param.TefFunctionFields;
import com.selvadex.tef.exception.TefException;
import com.selvadex.tef.model.TefMessage;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Defines the default implementation for managing the data (internal fields, fields, etc.).
 */
public class PlainDataManager
    extends AbstractDataManager
{
    /**
     * The text data is coming as:
     * function#,field1,field2,...,lrc
     * 
     * @see com.selvadex.tef.controller.AbstractDataManager#initializeData(byte[])
     */
    public String initializeData(byte[] pData) throws TefException
    {
    	String idFunction_ = null;
        /**Check the LRC*/
    	String message_ = new String(pData);
    	// A bad or missing check value is rejected before any field is set by this call.
    	if (!validateLRC(message_)){
    		throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
    	}
    	
    	/**Process the message*/
    	String[] fields_ = message_.split(",");
    	
    	idFunction_ = fields_[0].trim();//El trim es requerido?
    	
    	ArrayList inputFields_ = TefFunctionFields.getInstance().getInputFields(idFunction_);
    	
        if(inputFields_ != null)
        {
            Iterator iterator = inputFields_.iterator();
            // Values are paired with the input field ids in order, from item 1 up to but not
            // including the last item, which is the check value; the walk stops at whichever runs
            // out first. Example: "7,a,b,xx" with ids [3,5] stores a in 3 and b in 5; with ids
            // [3,5,9], field 9 is not set.
            for(int i=1;iterator.hasNext() && i<fields_.length-1;i++)
            {
                setField(fields_[i], ((Integer) iterator.next()).intValue());
            }
        }
        else{
            throw new TefException(ICommonConstants.ERRORCODE_FUNCION_NO_DEFINIDA);
        }
        
        return idFunction_;
    }
    
    /**
     * Calculates the value of the Longitudinal Redundancy Check.
     * 
     * @param pMessage
     * @param pOffset
     * @param pLen
     * @return
     */
    public int calculateLRC(byte[] pMessage, int pOffset, int pLen)
    {
    	// pLen works as an exclusive end index, not a count: the XOR runs from pOffset to pLen - 1
    	// and never goes past the array. Bytes are sign-extended, so the result lies in -128..127
    	// and callers map it to an unsigned byte.
    	int answer_ = pMessage[pOffset];
    	
    	for(int i = pOffset + 1; i < pLen && i < pMessage.length; i++)
    	{
    		answer_ ^= pMessage[i];
    	}
    	return answer_;
    }
    
    /**
     * Calculates the value of the Longitudinal Redundancy Check.
     * 
     * @param pMessage
     * @return
     */
    public int calculateLRC(String pMessage)
    {
    	// The first character seeds the XOR, so an empty string throws
    	// StringIndexOutOfBoundsException.
    	int answer_ = pMessage.charAt(0);
    	
    	for(int i = 1; i < pMessage.length(); i++)
    	{
    		answer_ ^= pMessage.charAt(i);
    	}
    	return answer_;
    }
    
    /**
     * Validates the LRC
     *
     * <p><b>NOTE:</b> the LRC covers the message up to and including the last comma.</p>
     * 
     * @param pMessage
     * @return
     */
    public boolean validateLRC(String pMessage)
    {
    	try
    	{
	    	int index_ = 0;
	    	
	    	index_ = pMessage.lastIndexOf(",");	    	
	    	
	    	// The last comma must come after position 1 and be followed by at least one character,
	    	// so "1,2,03" qualifies and "1,2," does not.
	    	if(index_ > 1 && index_ < pMessage.length() - 1)
	    	{
		    	String netMsg_ = pMessage.substring(0, index_ + 1);//Isolates the message commas included
		    	String hexa_ = pMessage.substring(index_ + 1).trim();//Removes surrounding whitespace
		    	// Worked case for "1,2,03": the characters of "1,2," are 0x31, 0x2C, 0x32 and
		    	// 0x2C, whose XOR is 0x03, matching the parsed hex 03.
		    	int currentLrc_ = Integer.parseInt(hexa_, 16);
		    	int calcLrc_ = calculateLRC(netMsg_);
		    	if(currentLrc_ == calcLrc_)
		    	{
		    		return true;
		    	}
		    	else{
		    		return false;
		    	}
	    		
	    	}
	    	else{
	    		return false;
	    	}
    	}
    	catch(Throwable t)
    	{
    		// A check value that is not hex throws here, and that, like any other failure, ends as
    		// false after the stack trace.
    		t.printStackTrace();
    	}
    	return false;
    }
    
    /**
     * Calculates the two bytes representing the length of the message.
     * 
     * @param pLen
     * @return
     */
    public static byte[] formatLen(int pLen)
    {
    	 // The decimal digits of the length are reused as hex digits, giving packed BCD: 123
    	 // becomes 0x123, so the bytes are 0x01 and 0x23. The two bytes hold four digits.
    	 int hexaLen_ = Integer.parseInt(String.valueOf(pLen), 16);
    	 int b1_ = hexaLen_ / 256;
    	 int b2_ = hexaLen_ % 256;
    	 
    	 byte[] answer_ = new byte[2];
    	 // Values above 127 are shifted into the signed byte range before the cast.
    	 answer_[0] = (byte) (b1_ > 127 ? b1_ - 256 : b1_);
    	 answer_[1] = (byte) (b2_ > 127 ? b2_ - 256 : b2_);
    	 
    	 return answer_;
    }


    /**
     * @see com.selvadex.tef.controller.AbstractDataManager#formatMessageToSend(byte[])
     */
    public byte[] formatMessageToSend(byte[] pMessage)
    {
    	byte[] lenArray_ = formatLen(pMessage.length); 
    	
    	// Example: a 5-byte payload gives a 10-byte frame of STX, two length bytes, five payload
    	// bytes, ETX and the check byte.
    	byte[] answer_ = new byte[1 + lenArray_.length + pMessage.length + 1 + 1];//1 = STX, 1 = ETX, 1 = LRC
    	int arrayIndex_ = 0;
    	
    	//STX
    	answer_[arrayIndex_++] = IDataManager.BYTE_STX;
    	
    	//Length
    	for(int i = 0; i < lenArray_.length; i++)
    	{
    		answer_[arrayIndex_++] = lenArray_[i];
    	}
    	
    	//Message
    	for(int i = 0; i < pMessage.length; i++)
    	{
    		answer_[arrayIndex_++] = pMessage[i];
    	}
    	
    	//ETX
    	answer_[arrayIndex_++] = IDataManager.BYTE_ETX;
    	
    	//LRC
    	int lrc_ = calculateLRC(answer_, 1, answer_.length - 1);
    	// The XOR above spans the length bytes through ETX and skips STX. The end index is
    	// exclusive, which leaves out the still-empty check slot and matches the span parseData
    	// recomputes.
    	answer_[arrayIndex_++] = (byte)(lrc_ > 127 ? lrc_ - 256 : lrc_);
    	
    	return answer_;
    }


    /**
     * @see com.selvadex.tef.controller.AbstractDataManager#parseData(byte[])
     */
    public TefMessage parseData(byte[] pMessage) throws TefException
    {
    	// 27 bytes is the smallest frame accepted; null or shorter input goes to the else branch
    	// as a format error.
    	if(pMessage != null && pMessage.length >= 27)
    	{
            if(pMessage[0] != IDataManager.BYTE_STX)
            {
                throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
            }
            
            // The span is the same as in formatMessageToSend: bytes 1 through the one before the
            // last, that is, the length bytes through ETX.
            int calculatedLrc_ = calculateLRC(pMessage, 1, pMessage.length - 1);
            int providedLrc_ = pMessage[pMessage.length - 1];
            
            //Converts to positive
            if(calculatedLrc_ < 0) calculatedLrc_ += 256;
            // Both values are brought into 0..255, so a negative calculated XOR still matches the
            // stored byte.
            if(providedLrc_ < 0) providedLrc_ += 256;
            
            if(calculatedLrc_ != providedLrc_)
            {
                throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
            }
            
            //Gets the message content
            String transportHeader_ = new String(pMessage, 3, 10);
            // The transport header taken above is bytes 3 to 12 and this presentation header is
            // bytes 13 to 19, both decoded with the default charset. Fields start at byte 20; the
            // length bytes 1 and 2 are not compared with the frame size.
            String presentationHeader_ = new String(pMessage, 13, 7);
            
            ArrayList dataRequested_ = new ArrayList();
            Map dataProvided_ = new Hashtable(); 
            
            int offSet_ = 20;
            boolean endMessage_ = false;
            DecimalFormat dmLen = new DecimalFormat("00");
            
            // Each field is a separator byte, two ASCII digits for the id, two length bytes and
            // then the value; the loop ends at the first ETX found where a separator is expected.
            while(!endMessage_)
            {
                //Verifies the presence of FS or ETX
                if(offSet_ >= pMessage.length)
                {
                    throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
                }
                
                if(pMessage[offSet_] == IDataManager.BYTE_ETX)
                {
                    endMessage_ = true;
                }
                else if(pMessage[offSet_] == IDataManager.BYTE_FIELD_SEPARATOR)
                {
                    //Nothing
                }
                else
                {
                    //Invalid
                    throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
                }
                
                if(!endMessage_)
                {
                    //Verifies the minimum length
                    if(offSet_ + 6 >= pMessage.length)
                    {
                        throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
                    }
                    
                    //Gets the field number
                    int fieldId_ = 0;
                    int fieldLen_ = 0;
                    try
                    {
                        // The id digits are ASCII decimal, so "04" gives field 4; anything that
                        // does not parse is a format error.
                        fieldId_ = Integer.parseInt(new String(pMessage, offSet_ + 1, 2));                        
                    }
                    catch(Throwable t)
                    {
                        throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
                    }
                    
                    //Gets the field length
                    try
                    {
                        ByteArrayInputStream bais_ = new ByteArrayInputStream(pMessage, offSet_ + 3, 2);
                        int i1_ = bais_.read();
                        if(i1_ < 0) i1_ += 256;
                        int i2_ = bais_.read();
                        if(i2_ < 0) i2_ += 256;
                        // Each length byte is written as two decimal digits and the two are
                        // joined, so bytes 1 and 23 give "0123", a length of 123.
                        fieldLen_ = Integer.parseInt(dmLen.format(i1_) + dmLen.format(i2_));
                    }
                    catch(Throwable t)
                    {
                        throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
                    }
                    
                    //Verifies the message length
                    if(offSet_ + 5 + fieldLen_ >= pMessage.length)
                    {
                        throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
                    }
                    
                    Integer fieldKey_ = new Integer(fieldId_);
                    
                    // A zero length marks a field the sender is asking for, and any other length
                    // carries a value. A repeated id keeps its last value in the map.
                    if(fieldLen_ > 0)
                    {
                        String fieldVal_ = new String(pMessage, offSet_ + 5, fieldLen_);
                        dataProvided_.put(fieldKey_, fieldVal_);
                    }
                    else
                    {
                        dataRequested_.add(fieldKey_);
                    }
                    
                    // Skips the separator, id, length bytes and value, landing on the next
                    // separator or ETX.
                    offSet_ += 5 + fieldLen_;
                }
            }
            
            TefMessage answer_ = new TefMessage();
            answer_.setTransportHeader(transportHeader_);
            answer_.setPresentationHeader(presentationHeader_);
            answer_.setDataRequested(dataRequested_);
            answer_.setDataProvided(dataProvided_);
            
            return answer_;
        }
        else{
            throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
        }
    }


    /**
     * @see com.selvadex.tef.controller.AbstractDataManager#getResponse(java.lang.String)
     */
    public Object getResponse(String pFunctionID)
    {
        ArrayList outFields_ = TefFunctionFields.getInstance().getOutputFields(pFunctionID);
        return getResponse(pFunctionID, outFields_);
    }


    /**
     * @see com.selvadex.tef.controller.AbstractDataManager#getResponse(java.lang.String, java.util.ArrayList)
     */
    public Object getResponse(String pFunctionID, ArrayList outFields_)
    {
    	String answer_ = null;
    	
    	// Null is returned when the function has no output fields.
    	if(outFields_ != null && outFields_.size() > 0)
    	{
	    	Iterator iterator = outFields_.iterator();
	    	
	    	//Extracts the first
	    	Integer fieldId_ = (Integer) iterator.next();
	    	String fieldVal_ = getField(fieldId_.intValue());
	    	StringBuffer strBuff_ = new StringBuffer(fieldVal_);
	    	
	    	while(iterator.hasNext())
	    	{
	    		fieldId_ = (Integer) iterator.next();
	    		fieldVal_ = getField(fieldId_.intValue());
	    		strBuff_.append("," + fieldVal_);
	    	}
	    	//Handles iterations in case it exists
	    	int iteration_ = 0;
	    	// Each further iteration that isMsgToBeContinue reports appends that iteration's
	    	// values after the first set, read with getField(id, iteration), so all iterations
	    	// share one flat comma list.
	    	while(isMsgToBeContinue(iteration_)){
	    		iteration_++;
	    		iterator = outFields_.iterator();
	    		while(iterator.hasNext())
		    	{
		    		fieldId_ = (Integer) iterator.next();
		    		// Comparing an Integer with an int unboxes it, so this is a numeric check that
		    		// skips id 0 in the repeated sets.
		    		if(fieldId_ != 0){
		    			fieldVal_ = getField(fieldId_.intValue(), iteration_);
			    		strBuff_.append("," + fieldVal_);
		    		}
		    	}
	    	}
	    	
	    	//Adds the LRC
	    	strBuff_.append(",");
	    	// The check value covers everything up to and including this trailing comma, the same
	    	// span validateLRC checks.
	    	int lrc_ = calculateLRC(strBuff_.toString());
	    	
	    	// The hex is padded and cut to its last two digits, in lower case: values 1 and 2 give
	    	// "1,2," with XOR 3, so the reply is "1,2,03".
	    	String hexa_ = "00" + Integer.toHexString(lrc_);
	    	strBuff_.append(hexa_.substring(hexa_.length() - 2));
	    	
	    	
	    	
	    	answer_ = strBuff_.toString();
    	}
    	
    	return answer_;
    }

}
