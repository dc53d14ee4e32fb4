/*
 * JAXB-bound transaction with a function attribute and repeated field elements. setFields, whether
 * called during unmarshalling or directly, also indexes the fields by id so getField can find one
 * by lookup.
 */
package com.selvadex.tef.model.xml;

import java.util.Arrays;
import java.util.Hashtable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Trx {
	

	String function;
	Field[] fields;
	
	Hashtable<Integer, Field> fieldTable;
	
	/**
	 * @return the function
	 */
	public String getFunction() {
		return function;
	}

	/**
	 * @param function the function to set
	 */
	@XmlAttribute
	public void setFunction(String function) {
		this.function = function;
	}

	/**
	 * @return the fields
	 */
	public Field[] getFields() {
		return fields;
	}
	
	public Field getField(int pIndex) {
		// The index exists only after setFields has run, so a lookup before that returns null.
		if(fieldTable == null) {
			return null;
		}
		return fieldTable.get(new Integer(pIndex));
	}

	/**
	 * @param fields the fields to set
	 */
	@XmlElements(
			value =
				{
					@XmlElement(name = "field", type = Field.class)
				})
	public void setFields(Field[] fields) {
		this.fields = fields;
		this.fieldTable = new Hashtable<Integer, Field>();
		// The array must not be null. When ids repeat, the later field replaces the earlier one in
		// the index, while the array keeps both.
		for(int i=0 ; i < fields.length ; i++) {
			this.fieldTable.put(new Integer(fields[i].getId()), fields[i]);
		}
	}
	

	
	@Override
	public String toString() {
		return "Trx [function=" + function + ", fields=" + Arrays.toString(fields) + "]";
	}

	

}
