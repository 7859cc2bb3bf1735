/*
 * The single HTTP path for all server calls. It URL-encodes each field as key=value in map order,
 * joined by &, with null values sent as empty. It POSTs them to gServerUrl plus path with
 * 10-second connect and read timeouts, and returns the whole reply as UTF-8 text. The connection
 * is disconnected in finally whether the call succeeds or throws.
 */
package com.solsavio.gamesdk.net.utilss;

import com.solsavio.gamesdk.net.status.GrBaseInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * SDK唯一的HTTP工具：向SDK服务器POST表单，返回应答文本
 */
public class HttpUtil {

	public static String post(String path, Map<String, String> fields) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// Adds & before every field except the first: {a=1,b=2} gives "a=1&b=2".
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
		}
		// Plain concatenation, so the base must end with "/": a base ending in "/api/" plus
		// "login" gives ".../api/login".
		HttpURLConnection conn = (HttpURLConnection) new URL(GrBaseInfo.gServerUrl + path).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws an IOException here for error statuses, so callers get an
			// exception, not the error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				answer.write(buf, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
