/*
 * Stores arbitrary Serializable objects in SharedPreferences as strings. save() serializes through
 * an ObjectOutputStream, Base64-encodes the bytes and commits them under a key in the named
 * private preference file. get() reads the string back and reverses both steps. Failures at any
 * stage are only logged, so callers receive null instead of an exception and must check the type
 * of whatever get() returns.
 */
package com.huawei.luckymoney.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class SharedPreferenceUtil {
    private static final String TAG = "SharedPreferenceUtil";

    /**
     * Change object into String
     *
     * @param object Object
     * @return String
     */
    private static String object2String(Object object) {
        // Stays null if serialization throws, for example when the object graph holds a member
        // that is not Serializable.
        String objectBase64 = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // DEFAULT encoding inserts line breaks; string2Object also decodes with DEFAULT, which
            // accepts them.
            byte[] bytesBase64 = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
            objectBase64 = new String(bytesBase64, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogHelper.error(TAG, "exception close file!");
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                LogHelper.error(TAG, "exception close file!");
            }

            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                LogHelper.error(TAG, "exception close file!");
            }
        }

        return objectBase64;
    }

    /**
     * Change String into object
     *
     * @param objectBase64 String
     * @return Object
     */
    private static Object string2Object(String objectBase64) {
        Object value = null;
        // With this empty default, a failed charset lookup gives an empty stream, which the
        // ObjectInputStream constructor rejects, so null is returned.
        byte[] temp = new byte[0];
        try {
            temp = Base64.decode(objectBase64.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            LogHelper.error(TAG, "error");
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(temp);

        ObjectInputStream ois = null;

        try {
            // The constructor reads the stream header, so a truncated or non-serialized byte array
            // fails here or in readObject and yields null.
            ois = new ObjectInputStream(bais);
            // we have a serialized byte array here
            // we now need to deserialize this
            value = ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LogHelper.error(TAG, "exception");
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                LogHelper.error(TAG, "exception close file!");
            }

            try {
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException e) {
                LogHelper.error(TAG, "exception close file!");
            }
        }

        return value;
    }

    /**
     * Save object into sharedPreferenceName by giving key and object
     *
     * @param sharedPreferenceName String
     * @param key String
     * @param savedDataObject Object
     */
    public static void save(String sharedPreferenceName, String key, Object savedDataObject, Context context) {
        // Each sharedPreferenceName is its own preference file, so the same key under two names
        // does not collide.
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String savedDataBase64 = object2String(savedDataObject);
        editor.putString(key, savedDataBase64);
        // commit() writes synchronously before returning, so a following get() sees the new value.
        editor.commit();
    }

    /**
     * Get object from sharedPreferenceName by giving key, VERY EXPENSIVE(has a deserialize event)
     *
     * @param sharedPreferenceName String
     * @param key String
     * @return Object
     */
    public static Object get(String sharedPreferenceName, String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
        // A missing key gives null, which skips decoding and makes get() return null.
        String loadedDataBase64 = sharedPreferences.getString(key, null);

        Object loadedDataObject = null;

        if (loadedDataBase64 != null) {
            loadedDataObject = string2Object(loadedDataBase64);
        }

        return loadedDataObject;
    }
}
