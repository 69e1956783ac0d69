/*
 * Base64 encoding of text through Android's Base64.
 */
package com.zalderia.blueprint.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Util {

    /**
     * Base64 of the text's UTF-8 bytes, on one line.
     */
    public static String encode(String text) {
        // NO_WRAP leaves out the line breaks Base64.DEFAULT inserts every 76 characters, so the
        // result can go into a header or URL part in one piece.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
