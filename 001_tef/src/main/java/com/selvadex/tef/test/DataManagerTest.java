/*
 * Runs PlainDataManager through a build-and-parse cycle from main, with no network. A
 * comma-separated string is loaded with initializeData and the resulting field map is printed. A
 * message is then built with formatFields from headers supplied by the TefFunctions singleton and
 * dumped in hex. Finally a hard-coded 296-byte array goes through formatMessageToSend and then
 * parseData, and the resulting TefMessage is printed. All steps share one PlainDataManager, so
 * whatever state initializeData leaves in it is in place when formatFields and parseData run.
 */
package com.selvadex.tef.test;

import com.selvadex.tef.controller.PlainDataManager;
import com.selvadex.tef.controller.param.TefFunctions;
import com.selvadex.tef.exception.TefException;
import com.selvadex.tef.model.TefMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DataManagerTest {

	public static void main(String[] args) {
		
		// One instance is used for every call below; creating a new one between steps would drop
		// whatever the earlier calls stored in it.
		PlainDataManager dataManager = new PlainDataManager();
		String msg = "00,CAJA123,A102938B,17";
		
		try {
			
			String functionId = dataManager.initializeData(msg.getBytes());
			System.out.println("FunctionID = " + functionId);
			
			// The map is raw, so keys and values come back as Object and are printed through
			// toString; the print order is whatever order the map's key set iterates in.
			Map data = dataManager.getData();
			Iterator keys = data.keySet().iterator();
			while(keys.hasNext()) {
				Object key = keys.next();
				Object value = data.get(key);
				System.out.println("Field["+key+"] = " + value);
			}
			
			// The array order is not ascending (80 comes before 42), and adding in a loop keeps
			// that exact order in the list handed to formatFields.
			int requestedFields[] = new int[]{40,41,80,42,53,81,82,83,84};
			ArrayList requestedFieldsList = new ArrayList();
			for (int i = 0; i < requestedFields.length; i++) {
				// The list is a raw ArrayList, so each int is boxed into an Integer object before
				// being stored.
				requestedFieldsList.add(new Integer(requestedFields[i]));
			}
			
			String transportHeader = TefFunctions.getInstance().getTransportHeader();
			// The second argument here is 1, while the recovery tests pass 0 and 2 to the same
			// method.
			String presentationHeader = TefFunctions.getInstance().getPresentationHeader(functionId, 1);
			
			// The fourth argument is false here, whereas DatafonoRecuperacionTest1 builds its
			// first message with true.
			byte[] msgToSend = dataManager.formatFields(transportHeader, presentationHeader, requestedFieldsList, false);

			for (int i = 0; i < msgToSend.length; i++) {
				// Integer.toHexString sign-extends the byte, so the code prefixes "00" and keeps
				// the last two characters. For example, 0x05 gives "005", which becomes "05", and
				// a byte of -128 gives "00ffffff80", which becomes "80". Every byte therefore
				// prints as exactly two hex digits.
				String sb = "00" + Integer.toHexString(msgToSend[i]);
				System.out.print(sb.substring(sb.length()-2) + " ");
			}
			System.out.println();
			
			// SEND MESSAGE
			
			byte[] message = new byte[296];
			// Positions not assigned below, such as 20, 31, 48 and 65, keep Java's default of
			// zero, so the array holds 296 bytes whether or not each index is written.
			message[0] = (byte)0x36;
			message[1] = (byte)0x30;
			message[2] = (byte)0x30;
			message[3] = (byte)0x30;
			message[4] = (byte)0x30;
			message[5] = (byte)0x30;
			message[6] = (byte)0x30;
			message[7] = (byte)0x30;
			message[8] = (byte)0x30;
			message[9] = (byte)0x30;
			message[10] = (byte)0x31;
			message[11] = (byte)0x32;
			message[12] = (byte)0x30;
			message[13] = (byte)0x30;
			message[14] = (byte)0x30;
			message[15] = (byte)0x30;
			message[16] = (byte)0x30;
			message[17] = (byte)0x1c;
			message[18] = (byte)0x30;
			message[19] = (byte)0x31;
			message[21] = (byte)0x06;
			message[22] = (byte)0x31;
			message[23] = (byte)0x32;
			message[24] = (byte)0x33;
			message[25] = (byte)0x34;
			message[26] = (byte)0x35;
			message[27] = (byte)0x36;
			message[28] = (byte)0x1c;
			message[29] = (byte)0x34;
			message[30] = (byte)0x30;
			message[32] = (byte)0x0c;
			message[33] = (byte)0x30;
			message[34] = (byte)0x30;
			message[35] = (byte)0x30;
			message[36] = (byte)0x30;
			message[37] = (byte)0x30;
			message[38] = (byte)0x30;
			message[39] = (byte)0x30;
			message[40] = (byte)0x31;
			message[41] = (byte)0x30;
			message[42] = (byte)0x30;
			message[43] = (byte)0x30;
			message[44] = (byte)0x30;
			message[45] = (byte)0x1c;
			message[46] = (byte)0x34;
			message[47] = (byte)0x31;
			message[49] = (byte)0x0c;
			message[50] = (byte)0x30;
			message[51] = (byte)0x30;
			message[52] = (byte)0x30;
			message[53] = (byte)0x30;
			message[54] = (byte)0x30;
			message[55] = (byte)0x30;
			message[56] = (byte)0x30;
			message[57] = (byte)0x30;
			message[58] = (byte)0x31;
			message[59] = (byte)0x33;
			message[60] = (byte)0x37;
			message[61] = (byte)0x39;
			message[62] = (byte)0x1c;
			message[63] = (byte)0x38;
			message[64] = (byte)0x30;
			message[66] = (byte)0x0c;
			message[67] = (byte)0x30;
			message[68] = (byte)0x30;
			message[69] = (byte)0x30;
			message[70] = (byte)0x30;
			message[71] = (byte)0x30;
			message[72] = (byte)0x30;
			message[73] = (byte)0x30;
			message[74] = (byte)0x30;
			message[75] = (byte)0x38;
			message[76] = (byte)0x36;
			message[77] = (byte)0x32;
			message[78] = (byte)0x31;
			message[79] = (byte)0x1c;
			message[80] = (byte)0x34;
			message[81] = (byte)0x33;
			message[83] = (byte)0x06;
			message[84] = (byte)0x30;
			message[85] = (byte)0x30;
			message[86] = (byte)0x30;
			message[87] = (byte)0x30;
			message[88] = (byte)0x33;
			message[89] = (byte)0x34;
			message[90] = (byte)0x1c;
			message[91] = (byte)0x34;
			message[92] = (byte)0x34;
			message[94] = (byte)0x06;
			message[95] = (byte)0x30;
			message[96] = (byte)0x30;
			message[97] = (byte)0x30;
			message[98] = (byte)0x30;
			message[99] = (byte)0x31;
			message[100] = (byte)0x32;
			message[101] = (byte)0x1c;
			message[102] = (byte)0x34;
			message[103] = (byte)0x35;
			message[105] = (byte)0x08;
			message[106] = (byte)0x30;
			message[107] = (byte)0x30;
			message[108] = (byte)0x30;
			message[109] = (byte)0x35;
			message[110] = (byte)0x38;
			message[111] = (byte)0x39;
			message[112] = (byte)0x30;
			message[113] = (byte)0x38;
			message[114] = (byte)0x1c;
			message[115] = (byte)0x34;
			message[116] = (byte)0x36;
			message[118] = (byte)0x06;
			message[119] = (byte)0x31;
			message[120] = (byte)0x32;
			message[121] = (byte)0x30;
			message[122] = (byte)0x39;
			message[123] = (byte)0x31;
			message[124] = (byte)0x39;
			message[125] = (byte)0x1c;
			message[126] = (byte)0x34;
			message[127] = (byte)0x37;
			message[129] = (byte)0x04;
			message[130] = (byte)0x31;
			message[131] = (byte)0x37;
			message[132] = (byte)0x30;
			message[133] = (byte)0x33;
			message[134] = (byte)0x1c;
			message[135] = (byte)0x34;
			message[136] = (byte)0x38;
			message[138] = (byte)0x02;
			message[139] = (byte)0x30;
			message[140] = (byte)0x30;
			message[141] = (byte)0x1c;
			message[142] = (byte)0x34;
			message[143] = (byte)0x39;
			message[145] = (byte)0x0a;
			message[146] = (byte)0x4D;
			message[147] = (byte)0x41;
			message[148] = (byte)0x53;
			message[149] = (byte)0x54;
			message[150] = (byte)0x45;
			message[151] = (byte)0x52;
			message[152] = (byte)0x43;
			message[153] = (byte)0x41;
			message[154] = (byte)0x52;
			message[155] = (byte)0x44;
			message[156] = (byte)0x1c;
			message[157] = (byte)0x35;
			message[158] = (byte)0x30;
			message[160] = (byte)0x02;
			message[161] = (byte)0x44;
			message[162] = (byte)0x42;
			message[163] = (byte)0x1c;
			message[164] = (byte)0x35;
			message[165] = (byte)0x31;
			message[167] = (byte)0x02;
			message[168] = (byte)0x30;
			message[169] = (byte)0x30;
			message[170] = (byte)0x1c;
			message[171] = (byte)0x35;
			message[172] = (byte)0x34;
			message[174] = (byte)0x04;
			message[175] = (byte)0x38;
			message[176] = (byte)0x30;
			message[177] = (byte)0x32;
			message[178] = (byte)0x36;
			message[179] = (byte)0x1c;
			message[180] = (byte)0x37;
			message[181] = (byte)0x35;
			message[183] = (byte)0x06;
			message[184] = (byte)0x35;
			message[185] = (byte)0x38;
			message[186] = (byte)0x39;
			message[187] = (byte)0x35;
			message[188] = (byte)0x31;
			message[189] = (byte)0x34;
			message[190] = (byte)0x1c;
			message[191] = (byte)0x37;
			message[192] = (byte)0x36;
			message[194] = (byte)0x04;
			message[195] = (byte)0x34;
			message[196] = (byte)0x39;
			message[197] = (byte)0x31;
			message[198] = (byte)0x32;
			message[199] = (byte)0x1c;
			message[200] = (byte)0x37;
			message[201] = (byte)0x37;
			message[203] = (byte)0x17;
			message[204] = (byte)0x30;
			message[205] = (byte)0x31;
			message[206] = (byte)0x30;
			message[207] = (byte)0x38;
			message[208] = (byte)0x32;
			message[209] = (byte)0x39;
			message[210] = (byte)0x37;
			message[211] = (byte)0x37;
			message[212] = (byte)0x38;
			message[213] = (byte)0x20;
			message[214] = (byte)0x20;
			message[215] = (byte)0x20;
			message[216] = (byte)0x20;
			message[217] = (byte)0x20;
			message[218] = (byte)0x20;
			message[219] = (byte)0x20;
			message[220] = (byte)0x20;
			message[221] = (byte)0x20;
			message[222] = (byte)0x20;
			message[223] = (byte)0x20;
			message[224] = (byte)0x20;
			message[225] = (byte)0x20;
			message[226] = (byte)0x20;
			message[227] = (byte)0x1c;
			message[228] = (byte)0x37;
			message[229] = (byte)0x38;
			message[231] = (byte)0x17;
			message[232] = (byte)0x43;
			message[233] = (byte)0x43;
			message[234] = (byte)0x4F;
			message[235] = (byte)0x20;
			message[236] = (byte)0x43;
			message[237] = (byte)0x54;
			message[238] = (byte)0x52;
			message[239] = (byte)0x4F;
			message[240] = (byte)0x20;
			message[241] = (byte)0x4D;
			message[242] = (byte)0x41;
			message[243] = (byte)0x59;
			message[244] = (byte)0x4F;
			message[245] = (byte)0x52;
			message[246] = (byte)0x20;
			message[247] = (byte)0x20;
			message[248] = (byte)0x20;
			message[249] = (byte)0x20;
			message[250] = (byte)0x20;
			message[251] = (byte)0x20;
			message[252] = (byte)0x20;
			message[253] = (byte)0x20;
			message[254] = (byte)0x20;
			message[255] = (byte)0x1c;
			message[256] = (byte)0x37;
			message[257] = (byte)0x39;
			message[259] = (byte)0x02;
			message[260] = (byte)0x30;
			message[261] = (byte)0x30;
			message[262] = (byte)0x1c;
			message[263] = (byte)0x38;
			message[264] = (byte)0x35;
			message[266] = (byte)0x0c;
			message[267] = (byte)0x30;
			message[268] = (byte)0x30;
			message[269] = (byte)0x30;
			message[270] = (byte)0x30;
			message[271] = (byte)0x30;
			message[272] = (byte)0x30;
			message[273] = (byte)0x30;
			message[274] = (byte)0x30;
			message[275] = (byte)0x30;
			message[276] = (byte)0x30;
			message[277] = (byte)0x30;
			message[278] = (byte)0x30;
			message[279] = (byte)0x1c;
			message[280] = (byte)0x38;
			message[281] = (byte)0x36;
			message[283] = (byte)0x0c;
			message[284] = (byte)0x30;
			message[285] = (byte)0x30;
			message[286] = (byte)0x30;
			message[287] = (byte)0x30;
			message[288] = (byte)0x30;
			message[289] = (byte)0x30;
			message[290] = (byte)0x30;
			message[291] = (byte)0x30;
			message[292] = (byte)0x30;
			message[293] = (byte)0x30;
			message[294] = (byte)0x30;
			message[295] = (byte)0x30;
			
			// Only the reference is copied, so message and messageToFormat name the same array
			// object.
			byte[] messageToFormat = message;
			// The hex loop that follows prints the formatted result in the same two-digit form as
			// the first dump, so the two outputs can be compared byte for byte.
			byte[] formatted = dataManager.formatMessageToSend(messageToFormat);
			
			for (int i = 0; i < formatted.length; i++) {
				String sb = "00" + Integer.toHexString(formatted[i]);
				System.out.print(sb.substring(sb.length()-2) + " ");
			}
			System.out.println();
			
			// parseData receives the output of formatMessageToSend, not the raw array, so the
			// parse sees the bytes as they would leave after formatting.
			TefMessage tefMessage = dataManager.parseData(formatted);
			System.out.println(tefMessage);

			
		} catch (TefException e) {
			// Only TefException is caught here; any other exception thrown in the try leaves main
			// unhandled.
			e.printStackTrace();
		}
	}
}
