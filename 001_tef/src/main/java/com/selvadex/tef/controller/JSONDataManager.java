/*
 * Reads a request written as JSON text into the data manager's numbered fields, and writes the
 * response fields back out as indented JSON. It uses the same field store and the same function
 * field lists as the comma-separated parent. initializeData fills the fields through setField,
 * following the input field list for the function id. getResponse reads them back through
 * getField, in the order of the output field list. When isMsgToBeContinue reports more iterations,
 * the response becomes a list holding one JSON object per iteration.
 */
package com.selvadex.tef.controller;

import com.selvadex.tef.constants.ICommonConstants;
import com.selvadex.tef.controller.param.TefFunctionFields;
import com.selvadex.tef.exception.TefException;
import com.selvadex.tef.model.json.Field;
import com.selvadex.tef.model.json.TrxJson;
import com.selvadex.tef.model.json.TrxJsonCollection;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Manages the JSON format for messages internal to the TEF.
 */
public class JSONDataManager
    extends PlainDataManager
{
    /**
     * @see com.selvadex.tef.controller.PlainDataManager#initializeData(byte[])
     */
    public String initializeData(byte[] pData) throws TefException
    {
    	String idFunction_ = null;
        // The 14 for a missing field and the 12 for an unknown function go out as they are; any
        // other failure in this block, such as text that is not JSON, is rethrown as 11.
        try
        {
            // The bytes are decoded with the platform default charset before the JSON is parsed.
            String content = new String(pData);
            TrxJson trxJson = new TrxJson(content);

            idFunction_ = trxJson.getFunction();

            // A null list means the function id has no field definition; otherwise the JSON must
            // carry a field for every id in the list.
            ArrayList inputFields_ = TefFunctionFields.getInstance().getInputFields(idFunction_);
            
            if(inputFields_ != null)
            {
                Iterator iterator = inputFields_.iterator();
                while(iterator.hasNext())
                {
                    int index_ = ((Integer) iterator.next()).intValue();
                    Field field_ = trxJson.getField(index_);
                    if(field_ == null)
                    {
                        throw new TefException(ICommonConstants.ERRORCODE_CAMPO_FALTANTE);
                    }
                    // Each value is stored under its numeric id, so getResponse can later read it
                    // back with getField.
                    setField(field_.getValue(), index_);
                }
            }
            else
            {
                throw new TefException(ICommonConstants.ERRORCODE_FUNCION_NO_DEFINIDA);
            }
        }
        catch(TefException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw(new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO));
        }
        
        return idFunction_;
    }


    /**
     * @see com.selvadex.tef.controller.PlainDataManager#getResponse(java.lang.String)
     */
    public Object getResponse(String pFunctionID)
    {
        ArrayList outFields_ = TefFunctionFields.getInstance().getOutputFields(pFunctionID);
        return getResponse(pFunctionID, outFields_);
    }


    /**
     * @see com.selvadex.tef.controller.PlainDataManager#getResponse(java.lang.String, java.util.ArrayList)
     */
    public Object getResponse(String pFunctionID, ArrayList outFields_)
    {
        String response_ = null;
        // The first object always holds the iteration 0 values, read with the one-argument
        // getField.
        TrxJson trxJson = new TrxJson();
        trxJson.setFunction(pFunctionID);

        if (outFields_ != null && outFields_.size() > 0){
        	Iterator i = outFields_.iterator();
            while(i.hasNext()){
                int fieldId_ = ((Integer) i.next()).intValue();
                String fieldValue_ = getField(fieldId_);
                Field fieldInstance_ = new Field(fieldId_, fieldValue_);
                trxJson.addField(fieldInstance_);
            }
            trxJson.setFields();
        }
        
        int iteration_ = 0;
        
        // The reply becomes a list only when there are output fields and isMsgToBeContinue is true
        // for iteration 0; otherwise the single object is printed.
        if (outFields_ != null && outFields_.size() > 0 && isMsgToBeContinue(iteration_)){
        	TrxJsonCollection trxJsonList = new TrxJsonCollection();
        	trxJsonList.addTrx(trxJson.getTrx());
        	
        	// iteration_ is raised before the values are read, so the added objects hold
        	// iterations 1, 2 and so on. If continuation is true for 0 and 1 only, the list ends
        	// with three objects.
        	while(isMsgToBeContinue(iteration_)){
            	iteration_++;
            	trxJson = new TrxJson();
                trxJson.setFunction(pFunctionID);
                
                Iterator i = outFields_.iterator();
                while(i.hasNext()){
                    int fieldId_ = ((Integer) i.next()).intValue();
                    String fieldValue_ = getField(fieldId_, iteration_);
                    Field fieldInstance_ = new Field(fieldId_, fieldValue_);
                    trxJson.addField(fieldInstance_);
                }
                trxJson.setFields();
                trxJsonList.addTrx(trxJson.getTrx());
            }
        	try{
        		// The indented text follows a leading newline; if printing fails, the stack trace
        		// is printed and response_ stays null.
        		response_ = new StringBuilder("\n").append(trxJsonList.getTrxList().toString(TrxJson.PRETTY_PRINT_INDENT_FACTOR)).toString();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }else{
        	try{
        		response_ = new StringBuilder("\n").append(trxJson.getTrx().toString(TrxJson.PRETTY_PRINT_INDENT_FACTOR)).toString();
        	}catch(Exception e){
        		e.printStackTrace();
        	} 
        }
        return response_;
    }
}
