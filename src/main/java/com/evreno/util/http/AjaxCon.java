/*
 * Helpers built on HttpURLConnection. Each request opens a connection with connect and read
 * timeouts, sends its parameters URL-encoded in UTF-8 (in the query for GET, in the body for
 * POST), reads the whole response into memory as UTF-8 text, and disconnects in a finally block.
 * downFile streams the body to a file instead. Network errors and error status codes surface as
 * exceptions thrown by getInputStream.
 */
package com.evreno.util.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * @ClassName: AjaxCon
 * @Description:HTTP请求：GET、POST（表单）与文件下载
 */
public class AjaxCon {
	/**
	 * Milliseconds, applied both to connecting and to reading.
	 */
	private static final int TIMEOUT = 15000;

	/*
	 * 参数拼成URL编码的key=value&key=value
	 */
	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// An ampersand goes only between pairs; for example, a=1 and b="x y" give
				// a=1&b=x+y. Null or empty params give an empty string, and a null value is sent
				// as the text null.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		return con;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[1024 * 8];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Closes the input stream only; callers close the output stream themselves.
		in.close();
	}

	public static String get(String url, Map<String, String> params, Context context) throws Exception {
		String query = encode(params);
		// The question mark is added only when there are parameters.
		HttpURLConnection con = open(query.length() > 0 ? url + "?" + query : url);
		try {
			return new String(read(con.getInputStream()), "UTF-8");
		} finally {
			con.disconnect();
		}
	}

	public static String post(String url, Map<String, String> params, Context context) throws Exception {
		HttpURLConnection con = open(url);
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(encode(params).getBytes("UTF-8"));
			out.close();
			return new String(read(con.getInputStream()), "UTF-8");
		} finally {
			con.disconnect();
		}
	}

	/*
	 * 下载文件，保存为dirPath/fileName
	 */
	public static void downFile(String url, String fileName, String fileType, String dirPath, Context context) throws Exception {
		HttpURLConnection con = open(url);
		try {
			InputStream in = con.getInputStream();
			File dir = new File(dirPath);
			if (!dir.exists()) {
				// mkdirs also creates any missing parent directories.
				dir.mkdirs();
			}
			// An existing file with the same name is overwritten.
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			con.disconnect();
		}
	}
}
