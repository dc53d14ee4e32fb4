/*
 * Reads, for each function, the comma-separated list of requested field numbers from
 * resource/functionReqFields.ini under REQUESTED_FIELDS_<function>. The list is parsed into
 * Integers on first use and cached per function until refreshParameters clears the table.
 */
package com.selvadex.tef.controller.param;

import com.general.utils.DynamicPropertiesProvider;

import java.util.ArrayList;
import java.util.Hashtable;

public class TefFunctionRequestedFields extends DynamicPropertiesProvider {
	private static final String PARAMNAME_REQUESTED_FIELDS = "REQUESTED_FIELDS_";
	
	private static TefFunctionRequestedFields instance;
	
	private Hashtable fieldsTable;
	
	private TefFunctionRequestedFields(){
		super();
		fieldsTable = new Hashtable();
	}
	
	/**
	 * Unparseable items are dropped rather than replaced: "3,,x,9" gives [3, 9], and each failure
	 * prints a stack trace.
	 */
	private ArrayList parseFields(String pFields){
		ArrayList answer_ = new ArrayList();
		
		// extract the requested fields as strings
		String[] array_ = pFields.split(",");
		
		// pass the requested fields like strings to an Array List,
		// as Integer objects 
		for (int i = 0; i < array_.length; i++){
			try{
				answer_.add(new Integer(array_[i].trim()));
			}
			catch (Throwable e){
				e.printStackTrace();
			}
		}
		
		return answer_;
	}
	
	public ArrayList getRequestedFields(String pFunction){		
		getProp();
		
		ArrayList answer_ = (ArrayList)fieldsTable.get(pFunction);
		if (answer_ == null){
			String fields_ = getParameter(PARAMNAME_REQUESTED_FIELDS + pFunction);
			// A missing or blank value returns null and is not cached, so later calls read the
			// parameter again.
			if (fields_ != null){
				fields_ = fields_.trim();
				if (! fields_.equals("")){
					answer_ = parseFields(fields_);
					fieldsTable.put(pFunction, answer_);
				}
			}
		}
			
		return answer_;
	}

	protected String getSource() {
		return "resource/functionReqFields.ini";
	}

	protected void refreshParameters(){
		super.refreshParameters();
		fieldsTable.clear();
	}

	public static synchronized TefFunctionRequestedFields getInstance(){
		if (instance == null){
			instance = new TefFunctionRequestedFields();
		}
		return instance;
	}
}
