/*
 * Fetches a URL with a plain HTTP GET and returns the whole body as text, with a newline after
 * every line read; the input stream is closed whether the read succeeds or fails.
 */
package com.tordera.atmfinder.dao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MoreAppsDao {

	public String downloadUrl(String strUrl) throws IOException {

		String data = "";
		InputStream iStream = null;

		try {
			URL url = new URL(strUrl);

			// Creating an http connection to communicate with url
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// A read times out after 10 s without data and a connect attempt after 15 s; either
			// raises an IOException to the caller.
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(15000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);

			// Connecting to url
			urlConnection.connect();

			urlConnection.getResponseCode();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			data = convertStreamToString(iStream);

		} finally {

			if (iStream != null)
				iStream.close();
		}

		return data;

	}

	/**
	 * Decodes with the platform default charset and appends a newline after each line, so the
	 * lines a and b give "a\nb\n"; a read failure is logged and rethrown.
	 */
	private String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
