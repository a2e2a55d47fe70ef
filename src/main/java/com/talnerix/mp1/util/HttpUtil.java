package com.talnerix.mp1.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * The length of the remote file as its server reports it, or -1 when it reports none.
	 */
	public static long getRemoteFileSize(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLength() : -1;
		} finally {
			conn.disconnect();
		}
	}
}
