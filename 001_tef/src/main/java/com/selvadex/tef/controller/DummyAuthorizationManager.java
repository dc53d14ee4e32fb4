/*
 * Stands in for the authorization channel with no device or network behind it: opening, closing,
 * accepting and refusing do nothing, and the two exchange methods hand back hard-coded frames.
 * Each call builds a new array, so a caller can change the bytes it gets without affecting later
 * calls. No argument is read, so the same request and the same reply come back whatever is passed
 * in.
 */
package com.selvadex.tef.controller;

import com.selvadex.tef.exception.TefException;

public class DummyAuthorizationManager implements ITefAuthorizationManager {

  /**
   * The empty body never throws, so callers carry on as if the channel had opened.
   */
  @Override
  public void open() throws TefException {
  }

  @Override
  public void openToSend(long pTimeout) throws TefException {
  }

  /**
   * The 67-byte frame does not depend on pTimeout and is returned at once, without waiting.
   */
  @Override
  public byte[] receiveRequest(int pTimeout) throws TefException {
    // Fixed sample request frame; unset positions stay 0x00
    byte[] request = new byte[67];
    request[0] = 0x02;
    request[2] = 0x62;
    request[3] = 0x36;
    request[4] = 0x30;
    request[5] = 0x30;
    request[6] = 0x30;
    request[7] = 0x30;
    request[8] = 0x30;
    request[9] = 0x30;
    request[10] = 0x30;
    request[11] = 0x30;
    request[12] = 0x30;
    request[13] = 0x31;
    request[14] = 0x30;
    request[15] = 0x30;
    request[16] = 0x30;
    request[17] = 0x20;
    request[18] = 0x20;
    request[19] = 0x30;
    request[20] = 0x1c;
    request[21] = 0x34;
    request[22] = 0x30;
    request[25] = 0x1c;
    request[26] = 0x34;
    request[27] = 0x31;
    request[30] = 0x1c;
    request[31] = 0x38;
    request[32] = 0x30;
    request[35] = 0x1c;
    request[36] = 0x34;
    request[37] = 0x32;
    request[40] = 0x1c;
    request[41] = 0x35;
    request[42] = 0x33;
    request[45] = 0x1c;
    request[46] = 0x38;
    request[47] = 0x31;
    request[50] = 0x1c;
    request[51] = 0x38;
    request[52] = 0x32;
    request[55] = 0x1c;
    request[56] = 0x38;
    request[57] = 0x33;
    request[60] = 0x1c;
    request[61] = 0x38;
    request[62] = 0x34;
    request[65] = 0x3;
    request[66] = 0x47;

    return request;
  }

  /**
   * pMessage, pTimeout and pInterClose are not read; the 301-byte reply is identical for every
   * message sent.
   */
  @Override
  public byte[] sendMessage(byte[] pMessage, int pTimeout, boolean pInterClose) throws TefException {
    // Fixed sample response frame; unset positions stay 0x00

    byte[] response = new byte[301];
    response[0] = 2;
    response[1] = 2;
    // Java bytes are signed, so values above 127 need a cast; 255 is stored as -1.
    response[2] = (byte) 255;

    response[3] = 0x36;
    response[4] = 0x30;
    response[5] = 0x30;
    response[6] = 0x30;
    response[7] = 0x30;
    response[8] = 0x30;
    response[9] = 0x30;
    response[10] = 0x30;
    response[11] = 0x30;
    response[12] = 0x30;
    response[13] = 0x31;
    response[14] = 0x32;
    response[15] = 0x30;
    response[16] = 0x30;
    response[17] = 0x30;
    response[18] = 0x30;
    response[19] = 0x30;
    response[20] = 0x1c;
    response[21] = 0x30;
    response[22] = 0x31;
    response[24] = 0x06;
    response[25] = 0x34;
    response[26] = 0x37;
    response[27] = 0x34;
    response[28] = 0x39;
    response[29] = 0x32;
    response[30] = 0x34;
    response[31] = 0x1c;
    response[32] = 0x34;
    response[33] = 0x30;
    response[35] = 0x0c;
    response[36] = 0x30;
    response[37] = 0x30;
    response[38] = 0x30;
    response[39] = 0x30;
    response[40] = 0x30;
    response[41] = 0x30;
    response[42] = 0x30;
    response[43] = 0x30;
    response[44] = 0x36;
    response[45] = 0x31;
    response[46] = 0x38;
    response[47] = 0x35;
    response[48] = 0x1c;
    response[49] = 0x34;
    response[50] = 0x31;
    response[52] = 0x0c;
    response[53] = 0x30;
    response[54] = 0x30;
    response[55] = 0x30;
    response[56] = 0x30;
    response[57] = 0x30;
    response[58] = 0x30;
    response[59] = 0x30;
    response[60] = 0x30;
    response[61] = 0x30;
    response[62] = 0x30;
    response[63] = 0x39;
    response[64] = 0x39;
    response[65] = 0x1c;
    response[66] = 0x38;
    response[67] = 0x30;
    response[69] = 0x0c;
    response[70] = 0x30;
    response[71] = 0x30;
    response[72] = 0x30;
    response[73] = 0x30;
    response[74] = 0x30;
    response[75] = 0x30;
    response[76] = 0x30;
    response[77] = 0x30;
    response[78] = 0x31;
    response[79] = 0x39;
    response[80] = 0x39;
    response[81] = 0x39;
    response[82] = 0x1c;
    response[83] = 0x34;
    response[84] = 0x33;
    response[86] = 0x06;
    response[87] = 0x30;
    response[88] = 0x36;
    response[89] = 0x35;
    response[90] = 0x39;
    response[91] = 0x32;
    response[92] = 0x36;
    response[93] = 0x1c;
    response[94] = 0x34;
    response[95] = 0x34;
    response[97] = 0x06;
    response[98] = 0x30;
    response[99] = 0x30;
    response[100] = 0x30;
    response[101] = 0x30;
    response[102] = 0x37;
    response[103] = 0x33;
    response[104] = 0x1c;
    response[105] = 0x34;
    response[106] = 0x35;
    response[108] = 0x08;
    response[109] = 0x30;
    response[110] = 0x30;
    response[111] = 0x30;
    response[112] = 0x30;
    response[113] = 0x33;
    response[114] = 0x30;
    response[115] = 0x30;
    response[116] = 0x30;
    response[117] = 0x1c;
    response[118] = 0x34;
    response[119] = 0x36;
    response[121] = 0x06;
    response[122] = 0x30;
    response[123] = 0x34;
    response[124] = 0x30;
    response[125] = 0x36;
    response[126] = 0x31;
    response[127] = 0x35;
    response[128] = 0x1c;
    response[129] = 0x34;
    response[130] = 0x37;
    response[132] = 0x04;
    response[133] = 0x31;
    response[134] = 0x35;
    response[135] = 0x31;
    response[136] = 0x37;
    response[137] = 0x1c;
    response[138] = 0x34;
    response[139] = 0x38;
    response[141] = 0x02;
    response[142] = 0x30;
    response[143] = 0x30;
    response[144] = 0x1c;
    response[145] = 0x34;
    response[146] = 0x39;
    response[148] = 0x0a;
    response[149] = 0x56;
    response[150] = 0x49;
    response[151] = 0x53;
    response[152] = 0x41;
    response[153] = 0x20;
    response[154] = 0x20;
    response[155] = 0x20;
    response[156] = 0x20;
    response[157] = 0x20;
    response[158] = 0x20;
    response[159] = 0x1c;
    response[160] = 0x35;
    response[161] = 0x30;
    response[163] = 0x02;
    response[164] = 0x45;
    response[165] = 0x4c;
    response[166] = 0x1c;
    response[167] = 0x35;
    response[168] = 0x31;
    response[170] = 0x02;
    response[171] = 0x30;
    response[172] = 0x30;
    response[173] = 0x1c;
    response[174] = 0x35;
    response[175] = 0x34;
    response[177] = 0x04;
    response[178] = 0x31;
    response[179] = 0x37;
    response[180] = 0x37;
    response[181] = 0x31;
    response[182] = 0x1c;
    response[183] = 0x37;
    response[184] = 0x35;
    response[186] = 0x06;
    response[187] = 0x34;
    response[188] = 0x30;
    response[189] = 0x30;
    response[190] = 0x35;
    response[191] = 0x35;
    response[192] = 0x38;
    response[193] = 0x1c;
    response[194] = 0x37;
    response[195] = 0x36;
    response[197] = 0x04;
    response[198] = 0x31;
    response[199] = 0x35;
    response[200] = 0x30;
    response[201] = 0x31;
    response[202] = 0x1c;
    response[203] = 0x37;
    response[204] = 0x37;
    response[206] = 0x17;
    response[207] = 0x30;
    response[208] = 0x30;
    response[209] = 0x36;
    response[210] = 0x34;
    response[211] = 0x36;
    response[212] = 0x30;
    response[213] = 0x30;
    response[214] = 0x20;
    response[215] = 0x20;
    response[216] = 0x20;
    response[217] = 0x20;
    response[218] = 0x20;
    response[219] = 0x20;
    response[220] = 0x20;
    response[221] = 0x20;
    response[222] = 0x20;
    response[223] = 0x20;
    response[224] = 0x20;
    response[225] = 0x20;
    response[226] = 0x20;
    response[227] = 0x20;
    response[228] = 0x20;
    response[229] = 0x20;
    response[230] = 0x1c;
    response[231] = 0x37;
    response[232] = 0x38;
    response[234] = 0x17;
    response[235] = 0x43;
    response[236] = 0x52;
    response[237] = 0x45;
    response[238] = 0x44;
    response[239] = 0x49;
    response[240] = 0x42;
    response[241] = 0x41;
    response[242] = 0x4e;
    response[243] = 0x43;
    response[244] = 0x4f;
    response[245] = 0x20;
    response[246] = 0x56;
    response[247] = 0x49;
    response[248] = 0x53;
    response[249] = 0x41;
    response[250] = 0x20;
    response[251] = 0x20;
    response[252] = 0x35;
    response[253] = 0x35;
    response[254] = 0x30;
    response[255] = 0x30;
    response[256] = 0x30;
    response[257] = 0x20;
    response[258] = 0x1c;
    response[259] = 0x37;
    response[260] = 0x39;
    response[262] = 0x02;
    response[263] = 0x30;
    response[264] = 0x30;
    response[265] = 0x1c;
    response[266] = 0x38;
    response[267] = 0x35;
    response[269] = 0x0c;
    response[270] = 0x30;
    response[271] = 0x30;
    response[272] = 0x30;
    response[273] = 0x30;
    response[274] = 0x30;
    response[275] = 0x30;
    response[276] = 0x30;
    response[277] = 0x30;
    response[278] = 0x30;
    response[279] = 0x30;
    response[280] = 0x30;
    response[281] = 0x30;
    response[282] = 0x1c;
    response[283] = 0x38;
    response[284] = 0x36;
    response[286] = 0x0c;
    response[287] = 0x30;
    response[288] = 0x30;
    response[289] = 0x30;
    response[290] = 0x30;
    response[291] = 0x30;
    response[292] = 0x30;
    response[293] = 0x30;
    response[294] = 0x30;
    response[295] = 0x30;
    response[296] = 0x30;
    response[297] = 0x30;
    response[298] = 0x30;
    response[299] = 0x3;
    // Cast for the same reason; 207 is stored as -49.
    response[300] = (byte) 207;

    return response;
  }

  /**
   * Nothing is sent anywhere, and neither this method nor refusesMessage reports a failure.
   */
  @Override
  public void acceptsMessage() throws TefException {
  }

  @Override
  public void refusesMessage() throws TefException {
  }

  /**
   * Nothing is held, so there is nothing to release.
   */
  @Override
  public void close() {
  }

}
