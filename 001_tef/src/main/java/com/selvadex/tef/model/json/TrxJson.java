/*
 * Wraps a JSON transaction object that carries a function name, and keeps its fields in a separate
 * id-to-value map. The parsing constructor copies the JSON "fields" array into the map. addField
 * changes only the map, so setFields must be called to write the map back before getTrx shows the
 * change.
 */
package com.selvadex.tef.model.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrxJson {
	
	private JSONObject trx;
	
	private Map<Integer, String> fields;
	
	public static final int PRETTY_PRINT_INDENT_FACTOR = 2;
	
	public TrxJson() {
		trx = new JSONObject();
		fields = new HashMap<Integer, String>();
	}
	
	/**
	 * 
	 * @param contentToJson
	 */
	public TrxJson(String contentToJson) {
		trx = new JSONObject(contentToJson);
		fields = new HashMap<Integer, String>();
		putFieldsIntoMap();
	}
	
	/**
	 * toma todos los valores de los field (id, value) y los agrega al map
	 */
	private void putFieldsIntoMap() {
		// Throws if "fields" is missing or is not an array. If two entries share an id, the later
		// value wins.
		JSONArray allfields = trx.getJSONArray("fields");
		for(int i = 0; i<allfields.length(); i++) {
			JSONObject field = allfields.getJSONObject(i);
			fields.put(field.getInt("id"), field.getString("value"));
		}
	}
	
	/**
	 * 
	 * @param value
	 */
	public void  setFunction(String value) {
		this.trx.put("function", value);
	}
	
	public String getFunction() {
		return this.trx.getString("function");
	}
	
	public void addField(Field field) {
		this.fields.put(field.getId(), field.getValue());
	}
	
	
	/**
	 * @return the field
	 */
	public Field getField(int id) {
		String value = this.fields.get(id);
		// Builds a new Field on each call and returns null when the id is absent.
		if(value != null) {
			return new Field(id, value);
		}
		return null;
	}

	public void setFields() {
		JSONArray listJson = new JSONArray();
		for (Map.Entry<Integer, String> entry : this.fields.entrySet()) {
			JSONObject fieldJson = new JSONObject();
			// Ids and values are stored as strings, so id 3 becomes "3". getInt parses that string
			// when the JSON is read back.
			fieldJson.put("id", String.valueOf(entry.getKey()));
			fieldJson.put("value", String.valueOf(entry.getValue()));
			listJson.put(fieldJson);
		}
		this.trx.put("fields", listJson);
	}
	
	/**
	 * @return el trx
	 */
	public JSONObject getTrx() {
		return trx;
	}
	
}
