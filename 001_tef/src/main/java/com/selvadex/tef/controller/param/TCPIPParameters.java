/*
 * Reads network settings from resource/tcpIp.ini: the server port, per-component ports and the
 * mapping between component IPs and IDs. Keys of the form IP_DATAF_<ip> = <id> serve both lookups:
 * getIDDataf reads them directly by IP, while getIpDataf inverts them into a cached table that
 * refreshParameters discards.
 */
package com.selvadex.tef.controller.param;

import com.general.utils.DynamicPropertiesProvider;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class TCPIPParameters extends DynamicPropertiesProvider{
	private static final String PARAMNAME_PORT = "PORT";
	private static final String PARAMNAME_IP_DATAF = "IP_DATAF_";
	private static final String PARAMNAME_PORT_DATAF = "PORT_";
	private static final String PARAMNAME_PORT_DATAF_DEFAULT = "PORT_DATAF_DEFAULT";
	
	private static final int PORT_DATAF_DEFAULT = 8013;
	
	private static TCPIPParameters instance;
	
	private Hashtable alterTable;
	
	private TCPIPParameters() {
	}

	protected String getSource() {
		return "resource/tcpIp.ini";
	}

	public int getPort() {
		return getIntParameter(PARAMNAME_PORT,80);	
	}

	/**
	 * Example: for ID A1 the key PORT_A1 is read; when it is absent (or set to -1)
	 * PORT_DATAF_DEFAULT is used, and when that is absent too, 8013.
	 */
	public int getDatafPort(String pDatafID) {
		// look for specific port for this component
		int answer_ = getIntParameter(PARAMNAME_PORT_DATAF + pDatafID,-1);
		// if no specific port is settled, look for the default port for any component
		if (answer_ == -1){
			return getIntParameter(PARAMNAME_PORT_DATAF_DEFAULT,PORT_DATAF_DEFAULT);
		}
		else{
			return answer_;
		}
	}
	
	public String getIDDataf(String pIP){
		return getParameter(PARAMNAME_IP_DATAF + pIP);	
	}
	
	public static synchronized TCPIPParameters getInstance(){
		if (instance == null){
			instance = new TCPIPParameters();
		}
		return instance;
	}

	public String getIpDataf(String pID) {
		Properties prop_ = getProp();
		
		if (alterTable == null){
			alterTable = new Hashtable();
			
			Enumeration i = prop_.keys();
			while (i.hasMoreElements()){
				String key_ = (String)i.nextElement();
				if (key_.startsWith(PARAMNAME_IP_DATAF)){
					String id_ = (String)prop_.get(key_);
					String ip_ = key_.substring(PARAMNAME_IP_DATAF.length());
					alterTable.put(id_,ip_);
				}
			}
		}
		
		return (String)alterTable.get(pID);
	}

	protected void refreshParameters(){
		super.refreshParameters();
		alterTable = null;
	}
}
