/*
 * Serves pseudo-random ints from a fixed table of 256 values filled by initTable, stepping a
 * shared static index through it and adding a shared offset. initTable must run before next or
 * nextBounded, because both read the table and a null table throws NullPointerException. The
 * sequence is fully repeatable: after initTable the same calls give the same numbers, and
 * setOffset shifts every later result by the same amount.
 */
package app.model;

public final class RandomTable {
	/**
	 * Added to every returned value; initTable resets it to 0, and only setOffset sets it
	 * otherwise.
	 */
	private static int seedOffset = 0;
	/**
	 * Position of the last value returned; it is advanced before each read, so it stays in 0..255.
	 */
	private static int index = 0;
	/**
	 * Null until initTable runs; after that it holds 256 entries, all of them positive.
	 */
	private static int table[] = null;
	
	public static void initTable() {
		// Resets both index and offset, so each call restarts the same sequence from its start; a
		// new array is allocated every time.
		index = seedOffset = 0;
		table = new int[256];
		// Entries are set two per line, with 0 to 99 on the left and 100 to 199 beside them, then
		// 200 to 255 in order; every index from 0 to 255 gets a value.
		table[0] = 1622650073;  table[100] = 1153851501;
		table[1] = 282475249;   table[101] = 892053144;
		table[2] = 16807;       table[102] = 330111137;
		table[3] = 470211272;   table[103] = 382955828;
		table[4] = 1144108930;  table[104] = 616783871;
		table[5] = 984943658;   table[105] = 70982397;
		table[6] = 1458777923;  table[106] = 1723153177; 
		table[7] = 1457850878;  table[107] = 1227619358;
		table[8] = 101027544;   table[108] = 2051621609;
		table[9] = 1115438165;  table[109] = 1070477904;
		table[10] = 823564440;  table[110] = 1147722294;
		table[11] = 2007237709; table[111] = 1912844175;
		table[12] = 114807987;  table[112] = 1190959745;
		table[13] = 74243042;   table[113] = 1606946231;
		table[14] = 1784484492; table[114] = 343098142;
		table[15] = 16531729;   table[115] = 1808266298;
		table[16] = 1441282327; table[116] = 1341853635;
		table[17] = 1137522503; table[117] = 280090412;
		table[18] = 896544303;  table[118] = 1534827968;
		table[19] = 143542612;  table[119] = 456880399;
		table[20] = 823378840;  table[120] = 6441594;
		table[21] = 1998097157; table[121] = 589673557;
		table[22] = 1264817709; table[122] = 195400260;
		table[23] = 1474833169; table[123] = 1524325968;
		table[24] = 197493099;  table[124] = 57716395;
		table[25] = 1131570933; table[125] = 889688008;
		table[26] = 1817129560; table[126] = 388471006;
		table[27] = 1505795335; table[127] = 515204530;
		table[28] = 893351816;  table[128] = 2014119113;
		table[29] = 1404280278; table[129] = 1400285365;
		table[30] = 563613512;  table[130] = 1904797942;
		table[31] = 1636807826; table[131] = 681910962;
		table[32] = 1954899097; table[132] = 828530767;
		table[33] = 704877633;  table[133] = 1463179852;
		table[34] = 1580723810; table[134] = 322842082;
		table[35] = 101929267;  table[135] = 316824712;
		table[36] = 2128236579; table[136] = 1073185695;
		table[37] = 1624379149; table[137] = 832633821;
		table[38] = 1358580979; table[138] = 1267248590;
		table[39] = 2110010672; table[139] = 1815859901;
		table[40] = 530511967;  table[140] = 1260973671;
		table[41] = 784558821;  table[141] = 318153057;
		table[42] = 1399125485; table[142] = 1194314738;
		table[43] = 1617819336; table[143] = 2051724831;
		table[44] = 1551901393; table[144] = 304555640;
		table[45] = 1899894091; table[145] = 877819790;
		table[46] = 1356425228; table[146] = 2111631616;
		table[47] = 156091745;  table[147] = 1049077006;
		table[48] = 1646035001; table[148] = 541437335;
		table[49] = 937186357;  table[149] = 1213110679;
		table[50] = 585640194;  table[150] = 270649095;
		table[51] = 590357944;  table[151] = 2063936098;
		table[52] = 510616708;  table[152] = 996497972;
		table[53] = 1025921153; table[153] = 1351345223;
		table[54] = 1044788124; table[154] = 685583454;
		table[55] = 357571490;  table[155] = 428975319;
		table[56] = 771515668;  table[156] = 1334948905;
		table[57] = 130060903;  table[157] = 1398556760;
		table[58] = 1952509530; table[158] = 272112289;
		table[59] = 1927702196; table[159] = 1023129506;
		table[60] = 1108728549; table[160] = 532236123;
		table[61] = 1083454666; table[161] = 1724586126;
		table[62] = 1942727722; table[162] = 60935238;
		table[63] = 1060806853; table[163] = 436476770;
		table[64] = 2118797801; table[164] = 836045813;
		table[65] = 685118024;  table[165] = 304987844;
		table[66] = 2035308228; table[166] = 915896220;
		table[67] = 194847408;  table[167] = 1936329094;
		table[68] = 571540977;  table[168] = 281725226;
		table[69] = 824938981;  table[169] = 881140534;
		table[70] = 1075260298; table[170] = 2034712366;
		table[71] = 158374933;  table[171] = 348318738;
		table[72] = 1137623865; table[172] = 197941363;
		table[73] = 1962408013; table[173] = 1901915394;
		table[74] = 595028635;  table[174] = 543436550;
		table[75] = 107554536;  table[175] = 784559590;
		table[76] = 2020739063; table[176] = 152607844;
		table[77] = 997389814;  table[177] = 977764947;
		table[78] = 1777724115; table[178] = 1681808623;
		table[79] = 1654001669; table[179] = 290145159;
		table[80] = 1635339425; table[180] = 1737195272;
		table[81] = 1478446501; table[181] = 971307217;
		table[82] = 34075629;   table[182] = 750597385;
		table[83] = 269220094;  table[183] = 462242385;
		table[84] = 1581030105; table[184] = 1399399247;
		table[85] = 1351934195; table[185] = 2000755539;
		table[86] = 1864546517; table[186] = 537140623;
		table[87] = 1908194298; table[187] = 1951894885;
		table[88] = 2146319451; table[188] = 1459413496;
		table[89] = 1557810404; table[189] = 1086531968;
		table[90] = 753799505;  table[190] = 1012028144;
		table[91] = 657821123;  table[191] = 1848682420;
		table[92] = 500782188;  table[192] = 1623161625;
		table[93] = 1816731566; table[193] = 1755699915;
		table[94] = 1269406752; table[194] = 1289335735;
		table[95] = 1102246882; table[195] = 1358796011;
		table[96] = 578354438;  table[196] = 2043046042;
		table[97] = 1807130337; table[197] = 992663534;
		table[98] = 884936716;  table[198] = 1479575244;
		table[99] = 1004844897; table[199] = 1771024152;
		table[200] = 943454679;  table[201] = 2049590396;
		table[202] = 2119878818; table[203] = 1507977295;
		table[204] = 1154112991; table[205] = 621301815;
		table[206] = 1828087692; table[207] = 889119397;
		table[208] = 222122669;  table[209] = 1104740033;
		table[210] = 944975825;  table[211] = 1882410547;
		table[212] = 1238489553; table[213] = 1536830211;
		table[214] = 1866729662; table[215] = 1567121210;
		table[216] = 1592822761; table[217] = 1517273377;
		table[218] = 1719533808; table[219] = 1127401868;
		table[220] = 1902737335; table[221] = 41000625;
		table[222] = 1532062767; table[223] = 140002776;
		table[224] = 994977995;  table[225] = 1464689331;
		table[226] = 1433829874; table[227] = 1049997439;
		table[228] = 1859468872; table[229] = 1968456301;
		table[230] = 428540556;  table[231] = 298918984;
		table[232] = 1168120094; table[233] = 1911300560;
		table[234] = 462851407;  table[235] = 2124639789;
		table[236] = 967113755;  table[237] = 1105222769;
		table[238] = 678030193;  table[239] = 957828015;
		table[240] = 1004016855; table[241] = 944303455;
		table[242] = 1893015680; table[243] = 454233502;
		table[244] = 784170963;  table[245] = 1732267506;
		table[246] = 1353963249; table[247] = 329863108;
		table[248] = 2145586676; table[249] = 1887638; 
		table[250] = 1277844;    table[251] = 1323602331;
		table[252] = 685428651;  table[253] = 1561939997;
		table[254] = 1660760808; table[255] = 1461495731;
	}
	
	public static void setOffset(int offset) {
		// Takes effect on the next call and lasts until the next setOffset or initTable; the index
		// is left untouched.
		seedOffset = offset;
	}
	
	public static int next() {
		// The index moves before the read, so the first call after initTable returns table[1], and
		// table[0] is reached only on the 256th call, after which the cycle repeats. The sum with
		// seedOffset wraps on int overflow, so an entry near Integer.MAX_VALUE plus a positive
		// offset comes out negative.
		index = (index + 1) % 256;
		return table[index] + seedOffset;
	}
	
	public static int nextBounded(int bound) {
		// Takes the same step as next, then applies Java's remainder, which keeps the sign of the
		// sum. With offset 0 the result lies in 0..bound-1; for example, nextBounded(10) right
		// after initTable gives 282475249 % 10 = 9. A negative offset or an overflowed sum can
		// give values down to -(bound-1). A bound of 0 throws ArithmeticException, and by then the
		// index has already advanced.
		index = (index + 1) % 256;
		return (table[index] + seedOffset) % bound;
	}
}
