/*
 * Reads and writes transaction data as XML through the JAXB classes Trx and TrxCollection, keeping
 * the field storage inherited from PlainDataManager. initializeData parses a request, copies its
 * configured input fields into that storage and returns the function id. getResponse reads back
 * the configured output fields. When continuation messages were received, it emits one Trx per
 * message inside a TrxCollection. The static marshall and unmarshall helpers build a new
 * JAXBContext on each call.
 */
package com.selvadex.tef.controller;

import com.selvadex.tef.constants.ICommonConstants;
import com.selvadex.tef.controller.param.TefFunctionFields;
import com.selvadex.tef.exception.TefException;
import com.selvadex.tef.model.xml.Field;
import com.selvadex.tef.model.xml.Trx;
import com.selvadex.tef.model.xml.TrxCollection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class XMLDataManager extends PlainDataManager {
	
	@Override
	public String initializeData(byte[] pData) throws TefException {
		String idFunction_ = null;
		try {
			// Any parse or stream failure surfaces as JAXBException and becomes the
			// invalid-message-format error below.
			Trx trx_ = unmarshall(pData);
			idFunction_ = trx_.getFunction();
			// A null list means the function has no configuration, which ends in the
			// undefined-function error.
			ArrayList inputFields_ = TefFunctionFields.getInstance().getInputFields(idFunction_);
			if (inputFields_ != null) {
				int index_;
				Field field_;
				Iterator iterator = inputFields_.iterator();
				while (iterator.hasNext()) {
					index_ = ((Integer)iterator.next()).intValue();
					field_ = trx_.getField(index_);
					// Every configured input field must be present; the first missing one aborts
					// the request, and fields already copied stay set.
					if (field_ == null) {
						throw new TefException(ICommonConstants.ERRORCODE_CAMPO_FALTANTE);
					}
					setField(field_.getValue(), index_);
				}
				return idFunction_;
			} else {
				throw new TefException(ICommonConstants.ERRORCODE_FUNCION_NO_DEFINIDA);
			}
		} catch (JAXBException e) {
			throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
		}
	}
	
	@Override
	public Object getResponse(String pFunctionID) {
		ArrayList outFields_ = TefFunctionFields.getInstance().getOutputFields(pFunctionID);
		return getResponse(pFunctionID, outFields_);
	}
	
	@Override
	public Object getResponse(String pFunctionID, ArrayList outFields_) {
		String response_ = null;
		Trx trx_ = new Trx();
		trx_.setFunction(pFunctionID);
		// With a null or empty list the response is a Trx carrying only the function id and no
		// fields.
		if (outFields_ != null && outFields_.size() > 0) {
			int j=0;
			int fieldId_;
			String fieldValue_;
			Field fieldInstance_;
			Field[] fields_ = new Field[outFields_.size()];
			Iterator i = outFields_.iterator();
			while (i.hasNext()) {
				fieldId_ = ((Integer)i.next()).intValue();
				fieldValue_ = getField(fieldId_);
				fieldInstance_ = new Field();
				fieldInstance_.setId(fieldId_);
				fieldInstance_.setValue(fieldValue_);
				fields_[j] = fieldInstance_;
				j++;
			}
			trx_.setFields(fields_);
		}
		// Iteration 0 is the first device response; isMsgToBeContinue(n) decides whether another
		// message followed message n.
		int iteration_ = 0; 
		// Example: continue(0) is true and continue(1) is false. The list then holds the base Trx
		// plus one Trx built from iteration 1 values, and the loop stops there.
		if (outFields_ != null && outFields_.size() > 0 && isMsgToBeContinue(iteration_)) {
			ArrayList<Trx> trxList_ = new ArrayList<Trx>();
			trxList_.add(trx_);
			int j;
			int fieldId_;
			String fieldValue_;
			Field fieldInstance_;
			Field[] fields_;
			Iterator i;
			
			while (isMsgToBeContinue(iteration_)) {
				iteration_++;
				trx_ = new Trx();
				trx_.setFunction(pFunctionID);
				fields_ = new Field[outFields_.size()];
				j=0;
				i = outFields_.iterator();
				while (i.hasNext()) {
					fieldId_ = ((Integer)i.next()).intValue();
					// Reads each output field's value as stored for this continuation message.
					fieldValue_ = getField(fieldId_,iteration_);
					fieldInstance_ = new Field();
					fieldInstance_.setId(fieldId_);
					fieldInstance_.setValue(fieldValue_);
					fields_[j] = fieldInstance_;
					j++;
				}
				trx_.setFields(fields_);
				trxList_.add(trx_);
			}
			//Convierte la lista de transacciones en un arreglo.
			Trx[] trxArray_ = new Trx[trxList_.size()];
			j=0;
			Iterator<Trx> i2 = trxList_.iterator();
			while (i2.hasNext()) {
				trxArray_[j]=i2.next();
				j++;
			}
			TrxCollection trxCollection_ = new TrxCollection();
			trxCollection_.setTransactions(trxArray_);
			try {
				// If marshalling fails, the trace is printed and the method returns null.
				response_ = marshall(trxCollection_);
			} catch (JAXBException e) {
				e.printStackTrace();
			}
		} else {
			try {
				response_ = marshall(trx_);
			} catch (JAXBException e) {
				e.printStackTrace();
			}
		}
		return response_;
	}
	
	
	public static Trx unmarshall(byte[] pData) throws JAXBException {
		ByteArrayInputStream bais_ = new ByteArrayInputStream(pData);
		
		JAXBContext context_ = JAXBContext.newInstance(Trx.class);
		Unmarshaller unmarshaller_ = context_.createUnmarshaller();
		//Se deshabilitan DTD y entidades externas en el XML recibido
		XMLInputFactory inputFactory_ = XMLInputFactory.newInstance();
		inputFactory_.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		inputFactory_.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		try {
			return (Trx)unmarshaller_.unmarshal(inputFactory_.createXMLStreamReader(bais_));
		} catch (XMLStreamException e) {
			// Stream errors are wrapped so that callers handle a single exception type.
			throw new JAXBException(e);
		}
	}
	
	public static String marshall(Trx pTrx) throws JAXBException {

		JAXBContext context_ = JAXBContext.newInstance(Trx.class);
		Marshaller marshaller_ = context_.createMarshaller();
		// Output is indented XML rather than a single line.
		marshaller_.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		ByteArrayOutputStream baos_ = new ByteArrayOutputStream();
		marshaller_.marshal(pTrx, baos_);
		// JAXB writes UTF-8 unless told otherwise
		return new String(baos_.toByteArray(), StandardCharsets.UTF_8);
	}
	
	public static String marshall(TrxCollection pTrxCollection) throws JAXBException {
		// The context is bound to TrxCollection so that the wrapper and its nested Trx elements
		// are written.
		JAXBContext context_ = JAXBContext.newInstance(TrxCollection.class);
		Marshaller marshaller_ = context_.createMarshaller();
		marshaller_.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		ByteArrayOutputStream baos_ = new ByteArrayOutputStream();
		marshaller_.marshal(pTrxCollection, baos_);
		// JAXB writes UTF-8 unless told otherwise
		return new String(baos_.toByteArray(), StandardCharsets.UTF_8);
	}
	
}
