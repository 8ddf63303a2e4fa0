/*
 * Static helpers that pass text or a stream to a new TextDecoder, together with a key from the
 * native getCode method. The static block loads the native library when the class is first
 * initialised, so getCode can be called.
 */
package com.security.sdk;

import android.content.Context;

import java.io.InputStream;

import decoder.TextDecoder;

public class DecodeUtil {

    public static String decodeText(Context context, String str) {
        return new TextDecoder().decodeText(str, getCode(context));
    }

    public static String decodeStream(Context context, InputStream inputStream) {
        return new TextDecoder().decodeStream(inputStream, getCode(context));
    }

    public static String decodeString(Context context, String str) {
        return new TextDecoder().decodeString(str, getCode(context));
    }

    public native static String getCode(Context context);

    static {
        System.loadLibrary("gdx-vecter");
    }
}
