package com.selvadex.tef.model.json;

/**
 * Campo de una trx JSON: su id y su valor.
 */
public class Field {

	private int id;

	private String value;

	public Field(int pId, String pValue) {
		id = pId;
		value = pValue;
	}

	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

}
