/*
 * JAXB root that holds the transactions as repeated trx elements, each mapped to Trx. The array is
 * stored as given, without copying or indexing.
 */
package com.selvadex.tef.model.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TrxCollection {
	
	
	Trx[] transactions;

	
	/**
	 * @return the trxs
	 */
	public Trx[] getTransactions() {
		return transactions;
	}

	/**
	 * @param trxs the trxs to set
	 */
	@XmlElements(
			value =
				{
					@XmlElement(name = "trx", type = Trx.class)
				})
	public void setTransactions(Trx[] trxs) {
		this.transactions = trxs;
	}

}
