/*
 * Appends the pairs to the URL as a query string, sends the request with the given HTTP method,
 * and parses the whole response body as one JSON object. Any failure along the way is printed and
 * turned into null.
 */
package com.Jaltazo.freedom.fighter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONParser {

	/** Requests url with params as its query; returns the body as JSON, or null when none comes back. */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			String sep = "?";
			for (NameValuePair p : params) {
				// The pairs always go into the URL, whatever the method. Names and values are
				// UTF-8 URL-encoded, so a=1 and b="x y" give ?a=1&b=x+y.
				url += sep + URLEncoder.encode(p.getName(), "UTF-8") + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
				sep = "&";
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
				// With the \A delimiter, the first token is the entire stream. An empty body makes
				// next() throw, which the catch turns into null.
				return new JSONObject(s.useDelimiter("\\A").next());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
