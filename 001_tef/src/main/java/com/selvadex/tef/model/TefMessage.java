/*
 * Holds one message as two string headers, a list of requested items and a map of provided values,
 * with plain get/set access and no validation. Its string form shows both headers as hexadecimal,
 * two digits per byte, and shows the collections as comma-separated lists in braces.
 */
package com.selvadex.tef.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class TefMessage {
	
	private String transportHeader;
	
	private String presentationHeader;
	
	private ArrayList dataRequested;
	
	private Map dataProvided;
	
	public String getTransportHeader() {
		return transportHeader;
	}

	public void setTransportHeader(String transportHeader) {
		this.transportHeader = transportHeader;
	}

	public String getPresentationHeader() {
		return presentationHeader;
	}

	public void setPresentationHeader(String presentationHeader) {
		this.presentationHeader = presentationHeader;
	}

	public ArrayList getDataRequested() {
		return dataRequested;
	}

	public void setDataRequested(ArrayList dataRequested) {
		this.dataRequested = dataRequested;
	}

	public Map getDataProvided() {
		return dataProvided;
	}

	public void setDataProvided(Map dataProvided) {
		this.dataProvided = dataProvided;
	}

	/**
	 * Los encabezados se muestran en hexadecimal, dos digitos por byte
	 */
	@Override
	public String toString() {
		StringBuffer th_ = new StringBuffer();
		if(transportHeader != null) {
			// getBytes uses the platform default charset, so the hex shown for non-ASCII text
			// depends on it.
			byte[] thb_ = transportHeader.getBytes();
			for(int i = 0; i < thb_.length; i++) {
				// Prefixing "00" and keeping the last two characters pads and trims in one step.
				// Byte 10 gives "00a", which becomes "0a". Byte -1 sign-extends to "ffffffff",
				// which becomes "ff".
				String hexa_ = "00" + Integer.toHexString(thb_[i]);
				th_.append(hexa_.substring(hexa_.length() - 2));
			}
		}
		StringBuffer ph_ = new StringBuffer();
		if(presentationHeader != null) {
			byte[] phb_ = presentationHeader.getBytes();
			for(int i = 0; i < phb_.length; i++) {
				String hexa_ = "00" + Integer.toHexString(phb_[i]);
				ph_.append(hexa_.substring(hexa_.length() - 2));
			}
		}
		StringBuffer dr_ = new StringBuffer("{");
		// The size check guarantees the unguarded next() has an element, so the first item is
		// written without a leading comma.
		if(dataRequested != null && dataRequested.size() > 0) {
			Iterator i = dataRequested.iterator();
			dr_.append(i.next());
			while(i.hasNext()) {
				dr_.append("," + i.next());
			}
		}
		dr_.append("}");
		StringBuffer dp_ = new StringBuffer("{");
		if(dataProvided != null && dataProvided.size() > 0) {
			// Pairs are written as "(key,value)", in the map's own key iteration order.
			Iterator i = dataProvided.keySet().iterator();
			Object key_ = i.next();
			Object val_ = dataProvided.get(key_);
			dp_.append("(" + key_ + "," + val_ + ")");
			while(i.hasNext()) {
				key_ = i.next();
				val_ = dataProvided.get(key_);
				dp_.append(",(" + key_ + "," + val_ + ")");
			}
		}
		dp_.append("}");
		return "TefMessage [transportHeader=" + th_ + ", presentationHeader=" + ph_
				+ ", dataRequested=" + dr_ + ", dataProvided=" + dp_ + "]";
	}
}
