/*
 * Runs InvocacionDirectaTest.main with a request as a user would and checks the printed response.
 * Requests go through the plain, JSON and XML data managers, and through the settlement
 * authorization manager that tef.ini can name. Each test starts from the shipped settings, which
 * use the plain manager. invoke redirects System.out to capture what main prints.
 */
package com.selvadex.tef.test;

import static org.junit.Assert.*;

import com.selvadex.tef.Settings;
import com.selvadex.tef.controller.ITefAuthorizationManager;
import com.selvadex.tef.controller.PlainDataManager;
import com.selvadex.tef.controller.XMLDataManager;
import com.selvadex.tef.controller.param.TefParameters;
import com.selvadex.tef.exception.TefException;
import com.selvadex.tef.model.xml.Trx;
import com.selvadex.tef.model.xml.TrxCollection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * InvocacionDirectaTest as a user runs it, with the managers that tef.ini names.
 */
public class InvocacionDirectaJobsTest {

	/**
	 * The full plain answer to PURCHASE under the shipped settings, with the LRC as its last part.
	 * Its amounts differ from the request's because they come from the authorization manager.
	 */
	private static final String DUMMY_PURCHASE_ANSWER = "00,474924,000000006185,000000000099,000000001999,"
			+ "065926,000073,00003000,040615,1517,00,VISA      ,EL,00,1771,400558,1501,0064600                ,"
			+ "CREDIBANCO VISA  55000 ,00,000000000000,000000000000,1b";
	private static final String PURCHASE = "01,000000010000,000000001379,000000008621,CAJA123,A102938B";

	@Before
	public void shippedSettings() throws Exception {
		Settings.reset();
	}

	@Test
	public void plainPurchaseIsApprovedWithTheDummyTerminalsValues() {
		assertEquals(DUMMY_PURCHASE_ANSWER, invoke(Settings.plainRequest(PURCHASE)));
		// The answer's own LRC passes the same check that requests go through.
		assertTrue(new PlainDataManager().validateLRC(DUMMY_PURCHASE_ANSWER));
		// A bad LRC and an unknown function both give the bare answer 06.
		assertEquals("06", invoke(PURCHASE + ",00"));
		assertEquals("06", invoke(Settings.plainRequest("77,X")));
	}

	@Test
	public void jsonPurchase() throws Exception {
		Settings.set("tef.ini", "DATA_MANAGER_CLASS", "com.selvadex.tef.controller.JSONDataManager");
		// JSON values are sent unpadded for the manager to format. Field 53 is kept out of this
		// list so that the second request can lack it.
		String fields_ = "{\"id\":40,\"value\":\"000000010000\"},{\"id\":41,\"value\":\"1379\"},"
				+ "{\"id\":80,\"value\":\"8621\"},{\"id\":42,\"value\":\"CAJA123\"}";
		JSONObject answer_ = new JSONObject(invoke("{\"function\":\"01\",\"fields\":[" + fields_
				+ ",{\"id\":53,\"value\":\"A102938B\"}]}"));
		// The response repeats the function and lists its fields as id/value strings, with id 0
		// holding the answer code.
		assertEquals("01", answer_.getString("function"));
		Map values_ = values(answer_);
		assertEquals("00", values_.get("0"));
		assertEquals("000000006185", values_.get("40"));
		assertEquals("474924", values_.get("1"));

		// A request missing field 53, or JSON that is never closed, gives 06.
		assertEquals("06", invoke("{\"function\":\"01\",\"fields\":[" + fields_ + "]}"));
		assertEquals("06", invoke("{\"function\":\"01\""));
	}

	@Test
	public void xmlPurchase() throws Exception {
		Settings.set("tef.ini", "DATA_MANAGER_CLASS", "com.selvadex.tef.controller.XMLDataManager");
		String fields_ = "<field id=\"40\">000000010000</field><field id=\"41\">1379</field>"
				+ "<field id=\"80\">8621</field><field id=\"42\">CAJA123</field>";
		// unmarshall turns the XML response back into a Trx whose fields can be looked up by id.
		Trx answer_ = XMLDataManager.unmarshall(invoke("<trx function=\"01\">" + fields_
				+ "<field id=\"53\">A102938B</field></trx>").getBytes());
		assertEquals("01", answer_.getFunction());
		assertEquals("00", answer_.getField(0).getValue());
		assertEquals("000000006185", answer_.getField(40).getValue());

		// As with JSON, a missing field 53 or an unclosed trx element gives 06.
		assertEquals("06", invoke("<trx function=\"01\">" + fields_ + "</trx>"));
		assertEquals("06", invoke("<trx function=\"01\">"));

		// a value out of ASCII comes back as it is, on a platform whose charset is not UTF-8 (pom)
		XMLDataManager manager_ = new XMLDataManager();
		manager_.setField("AV. ÑUÑOA", 78);
		// Field 78 is padded to its length, which is why a space follows the value in the XML.
		assertTrue(((String) manager_.getResponse("01")).contains(">AV. ÑUÑOA "));
	}

	@Test
	public void settlementGivesEachBrandsOwnValues() throws Exception {
		// This manager answers a settlement with one record per brand. In plain form the records
		// follow one another, each with till id, answer code, brand, count and total, and a single
		// LRC closes the whole answer.
		Settings.set("tef.ini", "AUTH_MANAGER_CLASS", "com.selvadex.tef.controller.DummyCierreAuthorizationManager");
		assertEquals(Settings.plainRequest("00,CAJA123   ,00,VISA      ,000000000003,000000150000,"
				+ "CAJA123   ,00,MASTERCARD,000000000002,000000084500,"
				+ "CAJA123   ,00,AMEX      ,000000000001,000000012000"), invoke(Settings.plainRequest("02,CAJA123")));
		// a purchase through the same manager ends with an answer: no terminal request comes
		assertEquals("05", invoke(Settings.plainRequest(PURCHASE)).substring(0, 2));

		Settings.set("tef.ini", "DATA_MANAGER_CLASS", "com.selvadex.tef.controller.JSONDataManager");
		// In JSON the settlement answer is an array with one trx object per brand, in the order
		// VISA, MASTERCARD, AMEX.
		JSONArray records_ = new JSONArray(invoke("{\"function\":\"02\",\"fields\":[{\"id\":42,\"value\":\"CAJA123\"}]}"));
		String[] brands_ = {"VISA      ", "MASTERCARD", "AMEX      "};
		String[] totals_ = {"000000150000", "000000084500", "000000012000"};
		assertEquals(3, records_.length());
		for (int i = 0; i < 3; i++) {
			Map values_ = values(records_.getJSONObject(i));
			assertEquals(brands_[i], values_.get("49"));
			assertEquals(totals_[i], values_.get("86"));
			// Each record repeats the till id, padded to 10 characters.
			assertEquals("CAJA123   ", values_.get("42"));
		}

		Settings.set("tef.ini", "DATA_MANAGER_CLASS", "com.selvadex.tef.controller.XMLDataManager");
		// The XML settlement answer is a TrxCollection rather than a single trx, so it is
		// unmarshalled with JAXB directly.
		TrxCollection collection_ = (TrxCollection) JAXBContext.newInstance(TrxCollection.class).createUnmarshaller()
				.unmarshal(new ByteArrayInputStream(invoke("<trx function=\"02\"><field id=\"42\">CAJA123</field></trx>").getBytes()));
		assertEquals(3, collection_.getTransactions().length);
		for (int i = 0; i < 3; i++) {
			assertEquals(brands_[i], collection_.getTransactions()[i].getField(49).getValue());
			assertEquals("CAJA123   ", collection_.getTransactions()[i].getField(42).getValue());
		}
	}

	@Test
	public void settlementDeviceRefusesABadFrame() throws Exception {
		Settings.set("tef.ini", "AUTH_MANAGER_CLASS", "com.selvadex.tef.controller.DummyCierreAuthorizationManager");
		ITefAuthorizationManager manager_ = TefParameters.getInstance().instanceAuthorizationManager();
		manager_.open();
		try {
			// This frame does not parse, so DummyCierreDevice.writeResponse returns NACK and
			// queues nothing; the manager's exception carries code 2.
			manager_.sendMessage(new byte[]{0x02, 0x00, 0x01, 0x30, 0x03, 0x00}, 0, false);
			fail("bad frame accepted");
		} catch (TefException e) {
			assertEquals(2, e.getErrorCode());
		}
		try {
			// With nothing queued, readRequest has no message to give, and the manager reports
			// code 1.
			manager_.receiveRequest(0);
			fail("nothing was queued");
		} catch (TefException e) {
			assertEquals(1, e.getErrorCode());
		}
	}

	/**
	 * Maps each field's id to its value, both read as strings, from a trx's fields array.
	 */
	private static Map values(JSONObject pTrx) {
		Map answer_ = new HashMap();
		JSONArray fields_ = pTrx.getJSONArray("fields");
		for (int i = 0; i < fields_.length(); i++) {
			answer_.put(fields_.getJSONObject(i).getString("id"), fields_.getJSONObject(i).getString("value"));
		}
		return answer_;
	}

	/** Runs InvocacionDirectaTest and answers what it prints after "Response:". */
	public static String invoke(String pRequest) {
		// System.out is restored in finally even if main throws, so later test output still
		// reaches the console.
		PrintStream out_ = System.out;
		ByteArrayOutputStream printed_ = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed_, true));
		try {
			InvocacionDirectaTest.main(new String[]{pRequest});
		} finally {
			System.setOut(out_);
		}
		String text_ = printed_.toString();
		// Takes the text after the last "Response:" printed. If there is none, the assert message
		// shows the whole output.
		int at_ = text_.lastIndexOf("Response:");
		assertTrue(text_, at_ >= 0);
		return text_.substring(at_ + "Response:".length()).trim();
	}
}
