/*
 * Downloads the URL and reads its whole UTF-8 body as one Scanner token, because \A matches only
 * at input start, then parses it as a JSON object and closes the stream even on failure.
 */
package com.dorratro.deerhunt;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class JSONParser {
	/* Fetches the URL over HTTP and parses its body */
	public JSONObject getJSONFromUrl(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A")
					.next());
		} finally {
			in.close();
		}
	}
}
