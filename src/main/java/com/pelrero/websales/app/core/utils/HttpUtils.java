/*
 * Sends a QueryString to a server over HttpURLConnection and returns the whole reply as a string.
 * The two short post overloads only fill in the service URL and the timeout, so all posting
 * happens in the URL overload; get builds its own URL. Both go through open() for timeouts and
 * caching and through read() for the body. Both disconnect in a finally block, so the connection
 * is released whether the call returns or throws.
 */
package com.pelrero.websales.app.core.utils;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.QueryString;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the sales server. POST sends the encrypted QueryString bytes as the body, GET sends the
 * QueryString as the URL query; both give back the body as UTF-8 text. Network failures and HTTP
 * error statuses come out as IOException.
 */
public final class HttpUtils {

    /**
     * Twenty seconds, used for both the connect timeout and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 1000 * 20;

    /**
     * Posts to App.getServiceUrl() with the default timeout.
     */
    public static String post(QueryString queryString) throws Exception {
        return post(queryString, DEFAULT_TIMEOUT);
    }

    public static String post(QueryString queryString, int timeOut) throws Exception {
        return post(new URL(App.getServiceUrl()), queryString, timeOut);
    }

    public static String post(URL url, QueryString queryString, int timeOut) throws Exception {
        byte[] body = queryString.toBytes();
        HttpURLConnection connection = open(url, timeOut);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The body length is known up front, so it goes out with a Content-Length header and
            // the connection neither buffers it nor chunks it.
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return read(connection);
        } finally {
            connection.disconnect();
        }
    }

    public static String get(URL url, QueryString queryString, int timeOut) throws Exception {
        String query = queryString.toString();
        URL full = new URL(url.toString() + (url.getQuery() == null ? "?" : "&") + query);
        HttpURLConnection connection = open(full, timeOut);
        try {
            connection.setRequestMethod("GET");
            return read(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(URL url, int timeOut) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeOut);
        // The read timeout bounds each wait for data, not the whole transfer.
        connection.setReadTimeout(timeOut);
        connection.setUseCaches(false);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decoding once, after all chunks are collected, keeps a UTF-8 character intact even
            // when it is split across two reads.
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
