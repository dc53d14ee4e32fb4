package com.selvadex.tef.controller.param;

import com.general.utils.DynamicPropertiesProvider;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class TefFunctions extends DynamicPropertiesProvider{
	public static final int INTEGRATION_SCHEME_STARTING_FROM_DEVICE = 0;
	public static final int INTEGRATION_SCHEME_STARTING_FROM_APPL_JUST_HEADER = 1;
	public static final int INTEGRATION_SCHEME_STARTING_FROM_APPL_FULL_MESSAGE = 2;
	
	// the transport header parameter name
	private static final String PARAMNAME_TRAN_HEADER = "TRAN_HEADER";
	
	// the prefix of all presentation header values
	private static final String PARAMNAME_PRES_HEADER  = "PRES_HEADER_";
	
	private static final String PARAMNAME_ALL_FUNCTIONS_INTEGRATION_SCHEME = "ALL_FUNCTIONS_INTEGRATION_SCHEME";
	private static final String PARAMNAME_FUNCTION_INTEGRATION_SCHEME = "FUNCTION_INTEGRATION_SCHEME_";
	
	// self instance
	private static TefFunctions instance;
	
	// this Hashtable saves pairs like this:
	// <header parameter name>  ->   <header>
	private Hashtable processedHeaderList;
	
	// this Hashtable saves pairs like this:
	// <function header>  ->   <function ID>
	private Hashtable functionsByHeaderList;
	
	// singleton
	private TefFunctions(){
		super();
	}
	
	/**
	 * getProp() comes before the null check, so a refresh that nulls the list is seen before it is
	 * recreated.
	 */
	private synchronized Hashtable getProcessedHeaderList(){
		getProp();
		if (processedHeaderList == null){
			processedHeaderList = new Hashtable();
		}
		return processedHeaderList;
	}
	
	/**
	 * Decoded headers are cached by parameter name until refreshParameters. An absent header
	 * answers null.
	 */
	private synchronized String getHeader(String pLabel){
		String answer_ = (String)getProcessedHeaderList().get(pLabel);
		if (answer_ == null){
			String value_ = getParameter(pLabel);
			if (value_ == null){
				return null;
			}
			answer_ = calculateHeader(value_);
			getProcessedHeaderList().put(pLabel, answer_);
		}
		return answer_;
	}
	
	/**
	 * A missing or non-numeric value yields INTEGRATION_SCHEME_STARTING_FROM_DEVICE (0).
	 */
	public int getAllFunctionsIntegrationScheme(){
		try{
			return Integer.parseInt(getParameter(PARAMNAME_ALL_FUNCTIONS_INTEGRATION_SCHEME).trim());
		}
		catch (Throwable e){
			return INTEGRATION_SCHEME_STARTING_FROM_DEVICE;
		}
	}
	
	/**
	 * The per-function value overrides the global one. A missing, unparsable or explicit -1 value
	 * falls back to getAllFunctionsIntegrationScheme().
	 */
	public int getIntegrationScheme(String pFunctionID){
		int answer_ = INTEGRATION_SCHEME_STARTING_FROM_DEVICE;
		try{
			answer_ = Integer.parseInt(getParameter(PARAMNAME_FUNCTION_INTEGRATION_SCHEME + pFunctionID).trim());
		}
		catch (Throwable e){
			answer_ = -1;
		}
		
		// if there is not an integration scheme for this function
		// then look for the integration scheme for all functions
		if (answer_ == -1){
			answer_ = getAllFunctionsIntegrationScheme();
		}
	
		return answer_;
	}
	
	/**
	 * Returns the transport header as a String object.
	 * @return The transport header.
	 */
	public String getTransportHeader(){
		return getHeader(PARAMNAME_TRAN_HEADER);
	}
	
	/**
	 * Returns the presentation header as a String object.
	 * @param pFunctionID The function ID
	 * @param pIndex The ordinal number of the presentation header
	 * @return The presentation header.
	 */
	public String getPresentationHeader(String pFunctionID, int pIndex){
		// Function "01" with index 2 reads PRES_HEADER_01_2.
		return getHeader(PARAMNAME_PRES_HEADER + pFunctionID + "_" + pIndex);
	}
		
	/**
	 * Gets the function ID related with a header.
	 * @param pHeader The header as a String object.
	 * @return The function ID
	 */
	public synchronized String getFunctionByHeader(String pHeader){
		// The reverse map is built on first use and rebuilt after refreshParameters.
		Properties prop_ = getProp();
		
		if ( functionsByHeaderList == null ){
			fillFunctionsByHeaderList(prop_);
		}
		
		return (String)functionsByHeaderList.get(pHeader);
	}
	
	/**
	 * @see com.general.utils.DynamicPropertiesProvider#getSource()
	 */
	protected String getSource() {
		return "resource/functions.ini";
	}
	
	private void fillFunctionsByHeaderList(Properties prop_){
		// create this Hashtable to save pairs like 	<function header>  ->   <function ID>
		functionsByHeaderList = new Hashtable();
		
		// iterate between all the parameteres			
		Enumeration i = prop_.keys();
		while (i.hasMoreElements()){
			String key_ = (String)i.nextElement();
	
			// if this parameter is a presentation header parameter ...
			if (key_.startsWith(PARAMNAME_PRES_HEADER) && key_.length() >= PARAMNAME_PRES_HEADER.length()+4 && key_.endsWith("2")){
				// ... get the function ID (PRES_HEADER_XX_2)
				String functionID_ = key_.substring(PARAMNAME_PRES_HEADER.length(),PARAMNAME_PRES_HEADER.length()+2);
		
				// ... get the value (as the comma-separated bytes, hexadecimal base)
				String paramValue_ = prop_.getProperty(key_);
				
				// ... put this  <function header>  ->   <function ID> pair to the hashtable
				functionsByHeaderList.put(calculateHeader(paramValue_), functionID_);
			}
		}
	}
	
	/**
	 * Each comma-separated token is read as hexadecimal and appended as one char. "0A, 41" yields
	 * chars with codes 10 and 65. Tokens that fail to parse are dropped silently.
	 */
	private String calculateHeader(String pParamValue){
		// get the comma-separated bytes as a String
		StringBuffer answer_ = new StringBuffer();

		// extract the bytes
		String[] bytes_ = pParamValue.split(",");		
		
		for (int i = 0; i < bytes_.length; i++){
			try{
				// get the i-th byte value (hexadecimal)
				int value_ = Integer.parseInt(bytes_[i].trim(),16);
				// append this byte value to the answer
				answer_.append((char)value_);
			}
			catch (Throwable e){
				// silent
			}
		}
		// convert to string
		return answer_.toString();
	}
	
	/**
	 * Both header caches must be cleared here, or stale headers survive a reload.
	 */
	protected void refreshParameters(){
		super.refreshParameters();
		functionsByHeaderList = null;
		processedHeaderList  = null;
	}
	
	public static synchronized TefFunctions getInstance(){
		if (instance == null){
			instance = new TefFunctions();
		}
		return instance;
	}
}
