/*
 * Looks up the descriptive text for a numeric message code in resource/messages.ini under the key
 * MSG_CODE_<code>, so code 5 reads MSG_CODE_5, through a lazily created singleton.
 */
package com.selvadex.tef.controller.param;

import com.general.utils.DynamicPropertiesProvider;

public class TefDescriptors extends DynamicPropertiesProvider {
	private static TefDescriptors instance;
	private static final String PARAMNAME_MSG_CODE = "MSG_CODE_";
	
	private TefDescriptors() {
	}

	protected String getSource() {
		return "resource/messages.ini";
	}

	public String getDescriptor(int pCode){
		return getParameter(PARAMNAME_MSG_CODE + pCode);
	}
	
	public static synchronized TefDescriptors getInstance(){
		if (instance == null){
			instance = new TefDescriptors();
		}
		return instance;
	}
}
