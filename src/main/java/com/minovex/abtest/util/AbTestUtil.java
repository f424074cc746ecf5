/*
 * Shared helpers for the A/B-test client: they read the device country, device type and app
 * version, turn version names into fixed-width strings, hash text with MD5, and split the server's
 * "abTestTag" field into sorted chunks. The int, long and string getters and setters all go
 * through one lazily created SharedPreferences file named "abtest", which initSpIfNeed opens on
 * first use and keeps in a static field. getVersionName's fallback, the NULL constant, is the one
 * input that getVersionNameForCompare passes back unchanged.
 */
package com.minovex.abtest.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.minovex.abtest.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 工具类
 * 
 */
public class AbTestUtil {

	public static final String NULL = "null";
	private static SharedPreferences mPreferemces;

	/**
	 * Parses the raw response text and hands it to the JSONObject overload; any parse failure
	 * yields an empty array rather than an exception.
	 */
	public static String[] getAbTestTag(String tagString) {
		try {
			return getAbTestTag(new JSONObject(tagString));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	/**
	 * Prefers the SIM's country code and falls back to the default locale's country, both
	 * upper-cased; catching Error as well keeps a telephony failure from escaping.
	 */
	public static String getCountry(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String simCountry = tm.getSimCountryIso();
				if (!TextUtils.isEmpty(simCountry)) {
					return simCountry.toUpperCase();
				}
			}
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		return Locale.getDefault().getCountry().toUpperCase();
	}

	public static String getDeviceCategory(Context context){
		// The answer comes from the bool resource is_tablet, so it follows whatever resource
		// qualifiers set that value.
		if(context.getResources().getBoolean(R.bool.is_tablet)){
			return "tablet";
		}
		return "mobile";
	}

	public static int getIntValue(Context context, String key, int defaultValue) {
		initSpIfNeed(context);
		return mPreferemces.getInt(key, defaultValue);
	}

	public static long getLongValue(Context context, String key, long defaultValue) {
		initSpIfNeed(context);
		return mPreferemces.getLong(key, defaultValue);
	}

	public static String getStringValue(Context context, String key) {
		initSpIfNeed(context);
		return mPreferemces.getString(key, null);
	}

	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 1 is the fallback when the package lookup fails.
		return 1;
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NULL;
	}

	/**
	 * 抽取版本号用于排序比较
	 *
	 * @param originVersion
	 *            原始版本号
	 * @return
	 */
	public static String getVersionNameForCompare(String originVersion) {
		// The "null" fallback from getVersionName is returned as is, not padded.
		if (NULL.equals(originVersion)) {
			return originVersion;
		}
		// 最多三位
		int validLength = 19;
		String newVersion;
		// Input is cut to 19 characters, the length of five three-digit parts joined by four dots.
		if (originVersion.length() > validLength) {
			newVersion = originVersion.substring(0, validLength);
		} else {
			newVersion = originVersion;
		}
		String[] versionArray = newVersion.split("\\.");
		StringBuilder sb = new StringBuilder();
		int numLength = 3;
		String num;
		// Always emits exactly five parts: missing or empty parts become "000", short ones are
		// left-padded with zeros, and longer ones keep their first three characters, so "1.2.10"
		// gives "001.002.010.000.000".
		for (int i = 0; i < 5; i++) {
			if (i < versionArray.length) {
				num = versionArray[i];
			} else {
				num = "000";
			}
			int currentNumLength = num.length();
			if (currentNumLength > numLength) {
				num = num.substring(0, numLength);
			} else if (currentNumLength == 0) {
				num = "000";
			} else if (currentNumLength == 1) {
				num = "00" + num;
			} else if (currentNumLength == 2) {
				num = "0" + num;
			}
			sb.append(num);
			if (i != 4) {
				sb.append(".");
			}
		}
		return sb.toString();
	}

	/**
	 * The first caller's context opens the file, and every later call reuses the cached instance.
	 */
	private static void initSpIfNeed(Context context) {
		if (mPreferemces == null) {
			mPreferemces = context.getSharedPreferences("abtest", Context.MODE_PRIVATE);
		}
	}

	public static String md5(String content) {
		if (TextUtils.isEmpty(content)) {
			return "";
		}
		byte[] hash;
		try {
			// Hashes the bytes of the platform default charset; each byte is then written as two
			// lowercase hex digits, giving 32 characters.
			hash = MessageDigest.getInstance("MD5").digest(content.getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			String s = Integer.toHexString(0xFF & b);
			if (s.length() == 1) {
				hex.append("0").append(s);
			} else {
				hex.append(s);
			}
		}
		return hex.toString();
	}

	public static void setIntValue(Context context, String key, int value) {
		initSpIfNeed(context);
		// apply() commits to disk asynchronously, so the call does not wait for the write.
		mPreferemces.edit().putInt(key, value).apply();
	}

	public static void setLongValue(Context context, String key, long value) {
		initSpIfNeed(context);
		mPreferemces.edit().putLong(key, value).apply();
	}

	public static void setStringValue(Context context, String key, String value) {
		initSpIfNeed(context);
		mPreferemces.edit().putString(key, value).apply();
	}

	/**
	 * @param obj abtest请求结果
	 * @return 排序后拼接的abTestTag，超过36位时拆成两段
	 */
	public static String[] getAbTestTag(JSONObject obj) {
		final String tagString = obj.optString("abTestTag");
		if (TextUtils.isEmpty(tagString)) {
			return new String[0];
		}
		// Tags are sorted so that the same set gives the same string whatever the server's order,
		// and each tag, the last included, is followed by "|"; "b|a" becomes "a|b|".
		final String[] array = tagString.split("\\|");
		Arrays.sort(array);
		StringBuilder sb = new StringBuilder();
		for (String tag : array) {
			sb.append(tag).append("|");
		}
		final String tagAll = sb.toString();
		int biTagMaxLen = 36;
		// A result longer than 36 characters is split into the first 36 and the rest, so the
		// second part can still be longer than 36.
		if (tagAll.length() > biTagMaxLen) {
			return new String[] { tagAll.substring(0, biTagMaxLen), tagAll.substring(biTagMaxLen) };
		} else {
			return new String[] { tagAll };
		}
	}

}
