/*
 * Stand-in for the com.zhangwo.source HTTP helper: openUrl makes a synchronous request with
 * java.net.HttpURLConnection (so the JVM's http.proxyHost/http.proxyPort apply) and returns the
 * response body, or "" when the request fails. With a file field the body is multipart/form-data,
 * otherwise POST sends the params url-encoded and GET appends them to the query.
 */
package com.zhangwo.source;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpsRequest {

	private static final String BOUNDARY = "----ZhangWoFormBoundary7MA4YWxkTrZu0gW";

	public static String openUrl(String url, String method, List<BasicNameValuePair> params,
			String fileField, String filePath, String cookie) {
		HttpURLConnection conn = null;
		try {
			boolean post = !"GET".equalsIgnoreCase(method);
			boolean multipart = post && fileField != null && filePath != null && filePath.length() > 0;
			String query = encode(params);
			if (!post && query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(post ? "POST" : "GET");
			if (cookie != null && cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (post) {
				conn.setDoOutput(true);
				byte[] body;
				if (multipart) {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					body = multipartBody(params, fileField, filePath);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					body = query.getBytes("UTF-8");
				}
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = conn.getInputStream();
			String result = new String(readAll(in), "UTF-8");
			in.close();
			return result;
		} catch (Exception e) {
			DEBUG.WoPrintStackTrace(e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(List<BasicNameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (BasicNameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null) {
					sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static byte[] multipartBody(List<BasicNameValuePair> params, String fileField,
			String filePath) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (BasicNameValuePair pair : params) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
						+ "\"\r\n\r\n" + (pair.getValue() == null ? "" : pair.getValue()) + "\r\n").getBytes("UTF-8"));
			}
		}
		File file = new File(filePath);
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
				+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
				.getBytes("UTF-8"));
		FileInputStream in = new FileInputStream(file);
		out.write(readAll(in));
		in.close();
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
