/*
 * Wraps one shared Storage instance. init must run first, or getStorage returns null and increment
 * counts nothing.
 */
package com.talmetec.cache;

import android.content.Context;

import com.talmetec.common.Storage;

/**
 * Storage 工具类，计数自增方法加了线程锁
 */

public class StorageProvider {

    private static Storage storage;

    public static void init(Context context) {
        if (storage == null) {
            storage = Storage.getInstance(context);
        }
    }

    public static Storage getStorage() {
        return storage;
    }


    /**
     * synchronized makes the read-add-write atomic among callers of this method: a stored 4 plus 1
     * writes and returns 5. Without storage, it returns 0.
     */
    public static synchronized int increment(String field, int increase) {
        int value = 0;
        if(storage!=null){
            value = storage.getInt(field, 0) + increase;
            storage.putInt(field, value);
        }
        return value;
    }
}
