/*
 * Sends one form POST and returns the whole response body as a string. sendRequest builds the body
 * from the map, writes it over a new HttpURLConnection, then reads the reply into memory and
 * decodes it as UTF-8. The finally block disconnects the connection whether the call returns or
 * throws.
 */
package com.jalneto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a parameter map form-url-encoded in UTF-8, as BillingManager.PostUrl posts a ready
 * string. A network or HTTP failure throws IOException.
 */
public class HttpConnection {

	/**
	 * Pairs come in the map's iteration order, which a HashMap does not fix. An empty map sends an
	 * empty body.
	 */
	public String sendRequest(String strUrl, HashMap<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value still sends its key, as "key=" with nothing after it.
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			// Each limit is 60 seconds: one for connecting and one for each read.
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream output = connection.getOutputStream();
			output.write(body.toString().getBytes("UTF-8"));
			output.close();

			// getInputStream throws IOException for an HTTP error status.
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// The reply is read in 1024-byte chunks until read returns -1, so all of it is held in
			// memory before it is decoded.
			while ((len = input.read(buf)) != -1) {
				response.write(buf, 0, len);
			}
			input.close();
			return response.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
