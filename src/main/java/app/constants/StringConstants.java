/*
 * Builds four string constants once, while the class initializes, each by filling a fixed-length
 * byte array from shifted integer literals and decoding it, then exposes two of them again as
 * baseUrl and resourceBaseUrl. Static fields initialize in the order written, so all four strings
 * exist before the two aliases read them; moving an alias above its source would be an illegal
 * forward reference and would not compile.
 */
package app.constants;

public final class StringConstants
{
	/**
	 * The anonymous Object subclass exists only to run toString once; the field keeps the returned
	 * String and the object becomes unreachable. Because the value is computed rather than a
	 * compile-time constant, callers read the field at run time instead of having it inlined.
	 */
	public final static String firstString = new Object()
	{
		// Instance field of the throwaway object, written once just before it supplies the final
		// byte; it carries nothing between calls.
		int seed;

		public String toString()
		{
			// The array length fixes the byte count: 30 here, 45 for secondString and thirdString,
			// 36 for fourthString.
			byte[] buf = new byte[30];
			// Each byte is the literal shifted right without sign extension and cast to byte,
			// which keeps only the low eight bits, so for a shift of n only bits n through n+7 of
			// the literal matter; for example (byte)(0x12345678 >>> 8) yields 0x56. Every later
			// index follows the same rule.
			buf[0] = (byte) (2041179075 >>> 18);
			buf[1] = (byte) (-2038503827 >>> 9);
			buf[2] = (byte) (1161225971 >>> 4);
			buf[3] = (byte) (1522899865 >>> 6);
			buf[4] = (byte) (-1342650242 >>> 23);
			buf[5] = (byte) (831582539 >>> 23);
			buf[6] = (byte) (-1678296314 >>> 22);
			buf[7] = (byte) (-1638471558 >>> 12);
			buf[8] = (byte) (371371678 >>> 5);
			buf[9] = (byte) (1824317607 >>> 21);
			buf[10] = (byte) (652916985 >>> 20);
			buf[11] = (byte) (1055346074 >>> 12);
			buf[12] = (byte) (429490013 >>> 10);
			buf[13] = (byte) (-1306571280 >>> 5);
			buf[14] = (byte) (113974204 >>> 6);
			buf[15] = (byte) (632481587 >>> 18);
			buf[16] = (byte) (-455974204 >>> 17);
			buf[17] = (byte) (-209340021 >>> 10);
			buf[18] = (byte) (-1291991499 >>> 23);
			buf[19] = (byte) (-497107404 >>> 9);
			buf[20] = (byte) (1078359476 >>> 13);
			buf[21] = (byte) (-2097457775 >>> 19);
			buf[22] = (byte) (1395478367 >>> 20);
			buf[23] = (byte) (-850342208 >>> 10);
			buf[24] = (byte) (1105919136 >>> 11);
			buf[25] = (byte) (819519502 >>> 24);
			buf[26] = (byte) (-333168266 >>> 3);
			buf[27] = (byte) (-5022035 >>> 6);
			buf[28] = (byte) (598952657 >>> 11);
			seed = 674087332;
			// Same shift-and-truncate rule as the other indexes, applied to the field instead of a
			// literal.
			buf[29] = (byte) (seed >>> 10);
			// new String(byte[]) decodes with the platform default charset, so the char count
			// equals the byte count only when each byte decodes to exactly one char in that
			// charset.
			return new String(buf);
		}
	}.toString();
	/**
	 * Built the same way as firstString, from a 45-byte array.
	 */
	public final static String secondString = new Object()
	{
		int seed;

		public String toString()
		{
			byte[] buf = new byte[45];
			buf[0] = (byte) (-1663423343 >>> 14);
			buf[1] = (byte) (-178454319 >>> 14);
			buf[2] = (byte) (-687687148 >>> 7);
			buf[3] = (byte) (1500142642 >>> 6);
			buf[4] = (byte) (-227319570 >>> 16);
			buf[5] = (byte) (-1799996822 >>> 8);
			buf[6] = (byte) (-30458043 >>> 16);
			buf[7] = (byte) (792298145 >>> 24);
			buf[8] = (byte) (-1504239710 >>> 20);
			buf[9] = (byte) (360635782 >>> 2);
			buf[10] = (byte) (-1948070299 >>> 5);
			buf[11] = (byte) (1267450829 >>> 3);
			buf[12] = (byte) (-12172424 >>> 12);
			buf[13] = (byte) (-1165266314 >>> 8);
			buf[14] = (byte) (1237717703 >>> 12);
			buf[15] = (byte) (733983844 >>> 19);
			buf[16] = (byte) (1512992047 >>> 5);
			buf[17] = (byte) (-1598495003 >>> 4);
			buf[18] = (byte) (1691270581 >>> 17);
			buf[19] = (byte) (1497477480 >>> 3);
			buf[20] = (byte) (-1234385479 >>> 23);
			buf[21] = (byte) (-867456213 >>> 3);
			buf[22] = (byte) (-842131734 >>> 21);
			buf[23] = (byte) (-1065671218 >>> 2);
			buf[24] = (byte) (-525774476 >>> 3);
			buf[25] = (byte) (2048472691 >>> 14);
			buf[26] = (byte) (-482145128 >>> 11);
			buf[27] = (byte) (-1507482472 >>> 10);
			buf[28] = (byte) (-1870936380 >>> 4);
			buf[29] = (byte) (-281111689 >>> 21);
			buf[30] = (byte) (1584211556 >>> 13);
			buf[31] = (byte) (1570093939 >>> 3);
			buf[32] = (byte) (-1683655025 >>> 22);
			buf[33] = (byte) (252575286 >>> 13);
			buf[34] = (byte) (-340019227 >>> 11);
			buf[35] = (byte) (-702805967 >>> 20);
			buf[36] = (byte) (97579567 >>> 18);
			buf[37] = (byte) (1175670405 >>> 11);
			buf[38] = (byte) (1208187688 >>> 11);
			buf[39] = (byte) (-1692180039 >>> 2);
			buf[40] = (byte) (588711468 >>> 15);
			buf[41] = (byte) (-1323645173 >>> 23);
			buf[42] = (byte) (2133043923 >>> 1);
			buf[43] = (byte) (356350946 >>> 15);
			// The last byte again comes from seed, shifted by 10.
			seed = 237812976;
			buf[44] = (byte) (seed >>> 10);
			return new String(buf);
		}
	}.toString();
	/**
	 * Same construction with 45 bytes; baseUrl below refers to this value.
	 */
	public final static String thirdString = new Object()
	{
		int seed;

		public String toString()
		{
			byte[] buf = new byte[45];
			buf[0] = (byte) (1609992246 >>> 12);
			buf[1] = (byte) (1671938590 >>> 19);
			buf[2] = (byte) (-1778003408 >>> 10);
			buf[3] = (byte) (-1238872556 >>> 5);
			buf[4] = (byte) (967585436 >>> 23);
			buf[5] = (byte) (-615919471 >>> 11);
			buf[6] = (byte) (844470234 >>> 7);
			buf[7] = (byte) (1123044104 >>> 20);
			buf[8] = (byte) (622042253 >>> 11);
			buf[9] = (byte) (1770413871 >>> 18);
			buf[10] = (byte) (583403228 >>> 1);
			buf[11] = (byte) (1131120017 >>> 2);
			buf[12] = (byte) (-1027294628 >>> 17);
			buf[13] = (byte) (-1913129037 >>> 21);
			buf[14] = (byte) (-2084091978 >>> 19);
			buf[15] = (byte) (-584530127 >>> 4);
			buf[16] = (byte) (-1440843923 >>> 4);
			buf[17] = (byte) (1672250507 >>> 24);
			buf[18] = (byte) (756344660 >>> 24);
			buf[19] = (byte) (-1332351229 >>> 23);
			buf[20] = (byte) (-958344134 >>> 17);
			buf[21] = (byte) (66145097 >>> 3);
			buf[22] = (byte) (1761396186 >>> 5);
			buf[23] = (byte) (815228489 >>> 4);
			buf[24] = (byte) (-349425200 >>> 13);
			buf[25] = (byte) (1515546484 >>> 22);
			buf[26] = (byte) (28481583 >>> 18);
			buf[27] = (byte) (-759779533 >>> 5);
			buf[28] = (byte) (-213364910 >>> 19);
			buf[29] = (byte) (-1494528920 >>> 20);
			buf[30] = (byte) (-2103766819 >>> 1);
			buf[31] = (byte) (1545336693 >>> 14);
			buf[32] = (byte) (-943999755 >>> 11);
			buf[33] = (byte) (907024497 >>> 20);
			buf[34] = (byte) (-1263661426 >>> 5);
			buf[35] = (byte) (410427385 >>> 12);
			buf[36] = (byte) (1656453123 >>> 11);
			buf[37] = (byte) (49920772 >>> 10);
			buf[38] = (byte) (379775017 >>> 12);
			buf[39] = (byte) (215294149 >>> 1);
			buf[40] = (byte) (-1735285416 >>> 10);
			buf[41] = (byte) (1804390891 >>> 2);
			buf[42] = (byte) (-438204100 >>> 21);
			buf[43] = (byte) (-287707509 >>> 21);
			// Here the seed is shifted by 15 rather than 10, so a different slice of its bits
			// lands in the final byte.
			seed = 1587055592;
			buf[44] = (byte) (seed >>> 15);
			return new String(buf);
		}
	}.toString();
	/**
	 * Same construction with a 36-byte array; nothing in this class reads it.
	 */
	public final static String fourthString = new Object()
	{
		int seed;

		public String toString()
		{
			byte[] buf = new byte[36];
			buf[0] = (byte) (-675312364 >>> 5);
			buf[1] = (byte) (-2018387504 >>> 2);
			buf[2] = (byte) (954018798 >>> 14);
			buf[3] = (byte) (-1767449545 >>> 6);
			buf[4] = (byte) (-707899654 >>> 18);
			buf[5] = (byte) (1114905926 >>> 7);
			buf[6] = (byte) (799500766 >>> 24);
			buf[7] = (byte) (1488796127 >>> 18);
			buf[8] = (byte) (-549414660 >>> 6);
			buf[9] = (byte) (-769362159 >>> 8);
			buf[10] = (byte) (-1276793051 >>> 13);
			buf[11] = (byte) (-1376717106 >>> 4);
			buf[12] = (byte) (-141096152 >>> 3);
			buf[13] = (byte) (-611558150 >>> 22);
			buf[14] = (byte) (1713518982 >>> 7);
			buf[15] = (byte) (-1918060027 >>> 10);
			buf[16] = (byte) (-449149376 >>> 4);
			buf[17] = (byte) (515844487 >>> 2);
			buf[18] = (byte) (-37918411 >>> 8);
			buf[19] = (byte) (-1704141158 >>> 16);
			buf[20] = (byte) (1933356365 >>> 15);
			buf[21] = (byte) (107587300 >>> 16);
			buf[22] = (byte) (1688694361 >>> 8);
			buf[23] = (byte) (-440787529 >>> 18);
			buf[24] = (byte) (685712807 >>> 17);
			buf[25] = (byte) (-1236346278 >>> 13);
			buf[26] = (byte) (-596912047 >>> 6);
			buf[27] = (byte) (973508313 >>> 23);
			buf[28] = (byte) (-315410890 >>> 21);
			buf[29] = (byte) (-1108681005 >>> 9);
			buf[30] = (byte) (1053676652 >>> 13);
			buf[31] = (byte) (-1758636143 >>> 23);
			buf[32] = (byte) (1518398548 >>> 5);
			buf[33] = (byte) (-463838885 >>> 14);
			buf[34] = (byte) (-1695746833 >>> 9);
			// The negative seed matters only through its bit pattern: >>> fills with zeros and the
			// byte cast drops everything above the eighth bit anyway.
			seed = -840572410;
			buf[35] = (byte) (seed >>> 13);
			return new String(buf);
		}
	}.toString();
	/**
	 * Base of the API paths that HttpUtils and ShareUploader append: the same base as
	 * thirdString, which UrlRequest and PixelImageDetailsManager put before API paths.
	 */
	public final static String baseUrl = thirdString;
	/**
	 * Base of the resource files that OfflineManager downloads: the same base as secondString,
	 * which PixelImage and EditLoadingView put before resource paths.
	 */
	public final static String resourceBaseUrl = secondString;
}
