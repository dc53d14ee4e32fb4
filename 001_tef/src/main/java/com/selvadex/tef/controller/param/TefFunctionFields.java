/*
 * Maps each function ID to its lists of input and output field numbers, read from
 * resource/functionsFields.ini as comma-separated values under INPUT_FIELDS_<id> and
 * OUTPUT_FIELDS_<id>. Parsed lists are cached in functionFields by full key, so the input and
 * output lists of one function are separate entries, and refreshParameters empties the cache.
 */
package com.selvadex.tef.controller.param;

import com.general.utils.DynamicPropertiesProvider;

import java.util.ArrayList;
import java.util.Hashtable;

public class TefFunctionFields extends DynamicPropertiesProvider{
	private static final String PARAMNAME_INPUT_FIELDS = "INPUT_FIELDS_";
	private static final String PARAMNAME_OUTPUT_FIELDS = "OUTPUT_FIELDS_";
	
	private static TefFunctionFields instance;
	
	private Hashtable functionFields = new Hashtable(100);
	
	private TefFunctionFields() {
	}

	protected String getSource() {
		return "resource/functionsFields.ini";
	}

	public ArrayList getInputFields(String pFunctionId){
		return getFields(PARAMNAME_INPUT_FIELDS + pFunctionId);
	}
	
	public ArrayList getOutputFields(String pFunctionId){
		return getFields(PARAMNAME_OUTPUT_FIELDS + pFunctionId);
	}
	
	/**
	 * Keeps one entry per comma-separated item: "1, 4,x" gives [1, 4, 0], because an unparseable
	 * item prints its stack trace and falls back to 0; a null value gives null.
	 */
	private ArrayList calculateFields(String pFields){
		if ( pFields != null ){
			String[] idFields_ = pFields.split(",");
			ArrayList answer_ = new ArrayList(idFields_.length);
			for (int i = 0; i < idFields_.length; i++){
				int fieldNum_ = 0;
				try{
					fieldNum_ = Integer.parseInt(idFields_[i].trim());
				}
				catch (Throwable e){
					e.printStackTrace();
				}
				// add an Integer object to the list
				answer_.add(new Integer(fieldNum_));
			}
			
			// return the list of fields 
			return answer_;
		}
		else{
			return null;
		}
	}
	
	/**
	 * The argument is the full prefixed key, not a bare ID; a missing key is not cached, so it is
	 * looked up again on each call.
	 */
	private ArrayList getFields(String pFunctionId){
		// getProp() first, so a changed file clears the cache through refreshParameters
		getProp();
		ArrayList answer_ = (ArrayList)functionFields.get(pFunctionId);
		
		if ( answer_ == null ){
			answer_ = calculateFields(getParameter(pFunctionId));
			if ( answer_ != null ){
				functionFields.put(pFunctionId, answer_);
			}
		}
		
		return answer_;
	}
	
	protected void refreshParameters(){
		super.refreshParameters();
		functionFields.clear();
	}
	
	public static synchronized TefFunctionFields getInstance(){
		if (instance == null){
			instance = new TefFunctionFields();
		}
		return instance;
	}
	
}
