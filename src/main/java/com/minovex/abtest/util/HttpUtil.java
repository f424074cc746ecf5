/*
 * Sends form-encoded GET or POST requests and returns the "data" object of a JSON response as
 * text, or null when the request fails. Both request methods take a connection from
 * prepareConnection, which applies HttpsFixUtil, routes the URL through UrlConfig.redirect, sets
 * timeouts and adds locale, timezone and date headers. executeRequest then reads the body on HTTP
 * 200, unzipping gzip when the server says so. App headers (User-Agent, package, version name and
 * code) are added only after setContext has stored a context in the static field.
 */
package com.minovex.abtest.util;

import android.content.Context;
import android.os.Build;

import com.minovex.abtest.business.remote.https.HttpsFixUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http工具类
 * 
 */
public class HttpUtil {

	public static final String ENCODE_CHARSET_NAME = "UTF-8";
	public static final int REQUEST_CONNECT_TIMEOUT = 10 * 1000;
	public static final int REQUEST_READ_TIMEOUT = 15 * 1000;
	private static Context context;

	/**
	 * 发送GET请求
	 * 
	 * @param url
	 *            请求URL地址
	 * @param requestParams
	 *            请求数据
	 * @return 响应中data字段的Json
	 */
	public static String doGet(String url, Map<String, String> requestParams) {
		String result = null;
		HttpURLConnection conn = null;
		try {
			// Parameters go in the query string; with no parameters the URL still ends in "?".
			String encRequestParams = encodingRequestParams(requestParams, ENCODE_CHARSET_NAME);
			StringBuilder sb = new StringBuilder(url);
			sb.append("?").append(encRequestParams);
			conn = prepareConnection(sb.toString(), "GET");
			result = executeRequest(conn);
			AbTestLog.log("result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions are logged and swallowed, so callers only see a null result.
			AbTestLog.log("request fail:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 发送POST请求
	 * 
	 * @param url
	 *            请求URL地址
	 * @param requestParams
	 *            请求数据
	 * @return 响应中data字段的Json
	 */
	@SuppressWarnings("resource")
	public static String doPost(String url, Map<String, String> requestParams) {
		HttpURLConnection conn = null;
		String result = null;
		try {
			conn = prepareConnection(url, "POST");
			// Output must be enabled before getOutputStream, and the body is closed before
			// executeRequest reads the response.
			conn.setDoOutput(true);
			OutputStream os = null;
			try {
				os = conn.getOutputStream();
				String encRequestParams = encodingRequestParams(requestParams, ENCODE_CHARSET_NAME);
				// 向服务器写数据
				os.write(encRequestParams.getBytes());
			} finally {
				IOUtil.close(os);
			}
			result = executeRequest(conn);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Keys are appended as they are and only values are URL-encoded, so {q: "a b"} gives "q=a+b";
	 * the trailing "&" is removed, and a null map gives "".
	 */
	public static String encodingRequestParams(Map<String, String> requestParams, String charsetName) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (requestParams != null) {
			for (Map.Entry<String, String> entry : requestParams.entrySet()) {
				sb.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), charsetName)).append("&");
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		return sb.toString();
	}

	public static String executeRequest(HttpURLConnection conn) throws Exception {
		String result = null;
		// 从服务器获得一个输入流
		if (conn.getResponseCode() == 200) {
			result = readInputStream(conn, conn.getInputStream());

			try {
				// If the body isn't JSON or has no "data" object, the JSONException is caught and
				// the raw body text is returned instead.
				result = new JSONObject(result).getJSONObject("data").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static HttpURLConnection prepareConnection(String url, String requestMethod) throws Exception {
		HttpsFixUtil.fixHttps();
		// okhttp3.HttpUrl.get throws on a malformed URL, and the callers' catch blocks turn that
		// into a null result.
		URL realUrl = app.config.UrlConfig.redirect(okhttp3.HttpUrl.get(url)).url();
		HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
		conn.setConnectTimeout(REQUEST_CONNECT_TIMEOUT);
		conn.setReadTimeout(REQUEST_READ_TIMEOUT);
		conn.setRequestMethod(requestMethod);
		conn.setRequestProperty("Accept-Encoding", "gzip");
		/* 设置HttpHeader */
		conn.setRequestProperty("platform", "android");
		// The country header is the raw locale country, not the SIM-based upper-case value that
		// AbTestUtil.getCountry gives.
		conn.setRequestProperty("country", Locale.getDefault().getCountry());
		conn.setRequestProperty("language", Locale.getDefault().getLanguage());
		conn.setRequestProperty("apiVersion", "1");
		conn.setRequestProperty("timezone", TimeZone.getDefault().getID());
		// The date is formatted in the default timezone, matching the timezone header.
		conn.setRequestProperty("today",
				new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis())));
		if (context != null) {
			String pkgName = context.getPackageName();
			String version = AbTestUtil.getVersionName(context);
			conn.setRequestProperty("User-Agent", "Android/" + Build.VERSION.SDK_INT + " " + pkgName + "/" + version);
			conn.setRequestProperty("app", pkgName);
			conn.setRequestProperty("version", version);
			conn.setRequestProperty("versionNum", String.valueOf(AbTestUtil.getVersionCode(context)));
		}

		AbTestLog.log("request url:" + conn.getURL().toString());
		return conn;
	}

	/**
	 * 将输入流转换成字符串，支持gzip
	 * 
	 * @param in
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	private static String readInputStream(HttpURLConnection conn, InputStream in) throws Exception {
		String cookie = conn.getHeaderField("set-cookie");
		if (cookie != null) {
			cookie.trim().length();
		}
		// Only the exact Content-Encoding "gzip" triggers decompression, which pairs with the
		// Accept-Encoding header set in prepareConnection.
		InputStream inputStream = "gzip".equals(conn.getContentEncoding()) ? new GZIPInputStream(in) : in;
		return IOUtil.inputStream2String(inputStream, ENCODE_CHARSET_NAME);
	}

	/**
	 * Because the context is held in a static field, it lasts for the life of the process and
	 * applies to every later request.
	 */
	public static void setContext(Context context) {
		HttpUtil.context = context;
	}
}
