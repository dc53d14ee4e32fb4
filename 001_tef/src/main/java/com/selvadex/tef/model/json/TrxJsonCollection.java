/*
 * Collects transaction JSON objects into one JSON array, kept in the order they are added.
 */
package com.selvadex.tef.model.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrxJsonCollection {
	
	
	private JSONArray trxList;

	
	public TrxJsonCollection() {
		trxList = new JSONArray();
	}
	
	/**
	 * @return the array of trx
	 */
	public JSONArray getTrxList() {
		return trxList;
	}

	public void addTrx(JSONObject pTrx) {
		trxList.put(pTrx);
	}

}
