/*
 * Collects request parameters in insertion order. It renders them either as a URL query string or
 * as a colon-and-semicolon list encrypted with Encryptor. Both forms come from the same serialize
 * step, which URL-encodes each key and value.
 */
package com.pelrero.websales.app.core;

import com.pelrero.websales.app.core.utils.Encryptor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class QueryString {


    private Map<String, String> _params;

    public QueryString() {
        this._params = new LinkedHashMap<String, String>();
    }

    /**
     * Adding a name again replaces its value but keeps its first position, as LinkedHashMap does.
     */
    public void add(String name, String value) {
        this._params.put(name, value);
    }
    public void add(String name, boolean value) {
        this._params.put(name, String.valueOf(value));
    }
    public void add(String name, int value) {
        this._params.put(name, Integer.toString(value));
    }
    public void add(String name, long value) {
        this._params.put(name, Long.toString(value));
    }

    public byte[] toBytes() throws Exception {
        return encrypt(serialize(":",";"));
    }

    @Override
    public String toString() {
        return serialize("=","&");
    }

    /**
     * Delegates to Encryptor with a constant key.
     */
    private byte[] encrypt(String plainStr) throws Exception { // plain input data

        return Encryptor.encrypt("KEY_PLACEHOLDER_", plainStr);
    }

    /**
     * Entries with a null key or value are skipped, and the delimiter is added only once something
     * has been written. Example: a="1" and b=true give "a=1&b=true" from toString, and
     * "a:1;b:true" before encryption.
     */
    private String serialize(String connector, String delimiter) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : this._params.entrySet()) {
            if(entry.getKey()== null || entry.getValue()== null)
                continue;
            if (!query.toString().trim().equals(""))
                query.append(delimiter);
            try {
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append(connector).append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return query.toString();
    }

}
