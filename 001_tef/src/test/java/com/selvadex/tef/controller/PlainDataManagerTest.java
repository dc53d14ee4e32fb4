/*
 * Unit tests of PlainDataManager against the copied settings. A plain request becomes padded
 * fields, and those fields become a frame that begins with 0x02 and a BCD length and parses back
 * to the same headers and values. Damaged frames and bad requests must fail with TefException
 * error codes 11 or 12. Fields are checked for padding and truncation by type and length.
 */
package com.selvadex.tef.controller;

import static org.junit.Assert.*;

import com.selvadex.tef.controller.param.TefFunctions;
import com.selvadex.tef.exception.TefException;
import com.selvadex.tef.model.TefMessage;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class PlainDataManagerTest {

	private PlainDataManager dataManager = new PlainDataManager();

	/** DataManagerTest's job: function 00's fields, the frame built from them, parsed back. */
	@Test
	public void requestFieldsGoIntoAFrameThatParsesBack() throws TefException {
		// initializeData returns the function code, and the text fields come back right-padded
		// with spaces to 10 characters.
		assertEquals("00", dataManager.initializeData("00,CAJA123,A102938B,17".getBytes()));
		assertEquals("CAJA123   ", dataManager.getField(42));
		assertEquals("A102938B  ", dataManager.getField(53));

		byte[] frame_ = dataManager.formatMessageToSend(dataManager.formatFields(
				TefFunctions.getInstance().getTransportHeader(),
				TefFunctions.getInstance().getPresentationHeader("00", 1),
				new ArrayList(Arrays.asList(40, 42, 53)), false));
		// BCD length: 17 header bytes and fields of 5 + 12, 5 + 10 and 5 + 10 bytes: 64; field 40
		// has no value and goes out formatted, not empty
		assertArrayEquals(new byte[]{0x02, 0x00, 0x64}, Arrays.copyOf(frame_, 3));

		// Parsing recovers both headers and all three fields, including field 40, which was
		// zero-filled because it had no value.
		TefMessage parsed_ = dataManager.parseData(frame_);
		assertEquals("6000000000", parsed_.getTransportHeader());
		assertEquals("0100000", parsed_.getPresentationHeader());
		assertEquals("000000000000", parsed_.getDataProvided().get(40));
		assertEquals("CAJA123   ", parsed_.getDataProvided().get(42));
		assertEquals("A102938B  ", parsed_.getDataProvided().get(53));
	}

	/** LRCTest's job, and the LRC rule of plain requests. */
	@Test
	public void lrcCoversTheFrameAndThePlainRequest() {
		byte[] b = new byte[]{0x00, 0x20, 0x02, 0x00, 0x27, 0x36, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
				0x30, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x1C, 0x35, 0x33, 0x00, 0x00,
				0x1C, 0x34, 0x32, 0x00, 0x00, 0x03, 0x13};
		// The LRC is computed from index 3 with end b.length - 1, and here it equals the frame's
		// own last byte, 0x13.
		assertEquals(0x13, dataManager.calculateLRC(b, 3, b.length - 1));

		// In a plain request, the text after the last comma is the LRC in hex. Changing it to 18,
		// or leaving it empty, fails validation.
		assertTrue(dataManager.validateLRC("00,CAJA123,A102938B,17"));
		assertFalse(dataManager.validateLRC("00,CAJA123,A102938B,18"));
		assertFalse(dataManager.validateLRC("00,CAJA123,A102938B,"));
	}

	@Test
	public void badRequestsAreRefused() {
		// A wrong LRC gives code 11, and a well-formed request for an unknown function gives code
		// 12.
		assertErrorCode(11, "00,CAJA123,A102938B,18");
		// function 77 is in no .ini
		assertErrorCode(12, com.selvadex.tef.Settings.plainRequest("77,X"));
	}

	@Test
	public void damagedFramesAreRefused() throws TefException {
		byte[] good_ = dataManager.formatMessageToSend(dataManager.formatFields(
				TefFunctions.getInstance().getTransportHeader(),
				TefFunctions.getInstance().getPresentationHeader("01", 2),
				new ArrayList(Arrays.asList(48)), false));
		dataManager.parseData(good_);

		byte[] badLrc_ = good_.clone();
		// Each copy damages one thing: the last (LRC) byte, the leading 0x02, or byte 24, the
		// length of field 48. A 20-byte prefix is the fourth case, and all four must fail with
		// code 11.
		badLrc_[badLrc_.length - 1]++;
		byte[] noStx_ = good_.clone();
		noStx_[0] = 0x01;
		byte[] shortField_ = good_.clone();
		shortField_[24] = 0x09; // field 48 claims 9 bytes
		for (byte[] frame_ : new byte[][]{badLrc_, noStx_, shortField_, Arrays.copyOf(good_, 20)}) {
			try {
				dataManager.parseData(frame_);
				fail("accepted " + Arrays.toString(frame_));
			} catch (TefException e) {
				assertEquals(11, e.getErrorCode());
			}
		}
	}

	@Test
	public void fieldsAreFormattedByTypeAndLength() {
		dataManager.setField("1379", 41);       // numeric 12
		dataManager.setField("CAJA1", 42);      // text 10
		// A 13-digit value in the 12-digit numeric field 40 keeps its rightmost 12 digits, so
		// 1234567890123 loses its leading 1.
		dataManager.setField("1234567890123", 40);
		assertEquals("000000001379", dataManager.getField(41));
		assertEquals("CAJA1     ", dataManager.getField(42));
		assertEquals("234567890123", dataManager.getField(40));
		// Field 49 is indexed: occurrence 2 is set and padded, while occurrence 1 and the
		// unindexed read stay empty.
		dataManager.setField("VISA", 49, 2);
		assertEquals("VISA      ", dataManager.getField(49, 2));
		assertEquals("", dataManager.getField(49, 1));
		assertEquals("", dataManager.getField(49));
	}

	/**
	 * Expects initializeData to throw with the given code; if the request is accepted, the test
	 * fails.
	 */
	private void assertErrorCode(int pCode, String pRequest) {
		try {
			dataManager.initializeData(pRequest.getBytes());
			fail("accepted " + pRequest);
		} catch (TefException e) {
			assertEquals(pCode, e.getErrorCode());
		}
	}
}
