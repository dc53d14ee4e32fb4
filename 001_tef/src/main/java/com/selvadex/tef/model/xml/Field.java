/*
 * JAXB binds through the setters: the id comes from the element's id attribute and the value from
 * its text.
 */
package com.selvadex.tef.model.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * Campo de una trx XML: &lt;field id="40"&gt;000000010000&lt;/field&gt;
 */
public class Field {

	int id;
	String value;

	public int getId() {
		return id;
	}

	@XmlAttribute
	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	@XmlValue
	public void setValue(String value) {
		this.value = value;
	}

}
