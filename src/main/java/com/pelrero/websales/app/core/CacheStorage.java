/*
 * Keeps an in-memory map from string keys to any object. put overwrites any earlier value for a
 * key and logs that key, and get returns null for an absent key.
 */
package com.pelrero.websales.app.core;

import com.pelrero.websales.app.core.utils.Ln;

import java.util.HashMap;

public class CacheStorage {
    private  final HashMap<String,Object>  _storage;
    public  CacheStorage(){
        _storage = new HashMap<String, Object>();
    }

    public boolean containsKey(String key){
        return _storage.containsKey(key);
    }

    public Object get(String key){
        return _storage.get(key);
    }

    public void put(String key, Object val){
        _storage.put(key,val);
        Ln.d("CacheStorage.put", key);
    }
}
