/*
 * Describes fixed-width message fields from resource/fields.ini, keyed by field number: type (0
 * numeric, 1 string, string by default), length (0 by default) and an exclusion flag. formatField
 * pads or truncates a value to its field's width. getComprobFields lists, in ascending order,
 * every field that has a type entry and is not excluded, and caches that list until
 * refreshParameters.
 */
package com.selvadex.tef.controller.param;

import com.general.utils.DynamicPropertiesProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

public class TefFields extends DynamicPropertiesProvider{
	private static final String PARAMNAME_FIELD_TYPE = "FIELD_TYPE_";
	private static final String PARAMNAME_FIELD_LEN = "FIELD_LEN_";
	private static final String PARAMNAME_FIELD_NOCOMPROB = "FIELD_NOCOMPROB_";
		
	private static final int FIELD_TYPE_NUMERIC = 0;
	private static final int FIELD_TYPE_STRING  = 1;
	
	private static TefFields instance;
	
	private ArrayList comprobFields;
	
	private TefFields() {
	}

	protected String getSource() {
		return "resource/fields.ini";
	}
	
	public int getFieldType(int pField){
		return getIntParameter(PARAMNAME_FIELD_TYPE + pField,FIELD_TYPE_STRING);
	}
	
	public int getFieldLen(int pField){
		return getIntParameter(PARAMNAME_FIELD_LEN + pField,0);
	}	
	
	public boolean isNoComprob(int pField){
		return getBooleanParameter(PARAMNAME_FIELD_NOCOMPROB + pField,false);
	}

	/**
	 * Repeats pFiller pLen times, but the buffer starts with one copy, so a length of 0 or less
	 * still yields one copy: (3, "0") gives "000".
	 */
	private String getFiller(int pLen,String pFiller){
		StringBuffer answer_ = new StringBuffer(pFiller);
		
		for (int i = 1; i < pLen; i++){
			answer_.append(pFiller);
		}
		
		return answer_.toString();
	}
	
	public String formatField(String pValue,int pField){
		String answer_ = null;
		String filler_ = null;
		
		pValue = pValue.trim();
		int type_ = getFieldType(pField);
		int len_  = getFieldLen(pField);
		
		if ( type_ == FIELD_TYPE_NUMERIC ){
			filler_ = getFiller(len_,"0");
			// Right-justifies with zeros and keeps the rightmost len characters: len 5 and "42"
			// give "0000042".substring(2) = "00042"; len 3 and "12345" give "345".
			answer_ = (filler_ + pValue).substring(pValue.length());
		}
		else{
			filler_ = getFiller(len_," ");
			// Left-justifies with spaces and truncates to len: with len 4, "ab" gives "ab  " and
			// "abcdef" gives "abcd".
			answer_ = (pValue + filler_).substring(0,len_);
		}
	
		return answer_;
	}
	
	/**
	 * Gets as result, the list of comprobation fields, ordered ascendant,
	 * as a ArrayList<Integer> object, where each object represents the
	 * number of the field which must be used in the comprobation.
	 * @return The list of comprobation fields: an ArrayList<Integer> object
	 */
	public synchronized ArrayList getComprobFields() {
		Properties prop_ = getProp();
	
		if (comprobFields == null){
			ArrayList comprobFields_ = new ArrayList();
			
			Iterator i = prop_.keySet().iterator();
			while (i.hasNext()){
				String key_ = (String)i.next();
				if (key_.startsWith(PARAMNAME_FIELD_TYPE)){
					try{
						// A FIELD_TYPE_ key whose suffix is not an integer is skipped silently.
						int field_ = Integer.parseInt(key_.substring(PARAMNAME_FIELD_TYPE.length()));
						if ( ! isNoComprob(field_) ){
							comprobFields_.add(new Integer(field_));
						}
					}
					catch (Throwable e){
					}
				}
			}
			
			// order ascendant the fields for comprobation
			Object[] array_ = comprobFields_.toArray();
			// Property keys come back in no defined order, so Integer natural ordering is applied:
			// fields 12, 3, 7 become 3, 7, 12.
			Arrays.sort(array_);
			
			comprobFields = new ArrayList();
			for (int i_ = 0; i_ < array_.length; i_++){
				comprobFields.add(array_[i_]);
			}
		}		
		// The cached list itself is returned, so every caller shares one instance until the next
		// refresh.
		return comprobFields;
	}
	
	public static synchronized TefFields getInstance(){
		if (instance == null){
			instance = new TefFields();
		}
		return instance;
	}
	
	protected void refreshParameters(){
		super.refreshParameters();
		comprobFields = null;
	}
}
