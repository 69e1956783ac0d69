/*
 * Closes cursors and streams while ignoring null and any close error, and reads a whole UTF-8
 * stream into a String, closing the stream afterwards.
 */
package com.zalderia.blueprint.util;

import android.database.Cursor;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IoUtils {

	public static void closeCursor(Cursor closable) {
		if (closable != null) {
			try {
				closable.close();
			} catch (Exception ex) {
				// close cursor with no exception
			}
		}
	}

	public static void closeStream(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ex) {
				// close stream with no exception
			}
		}
	}

	public static String readStreamToString(InputStream is) {
		if (is == null) {
			return "";
		}
		BufferedReader br = null;
		try {
			String result = "";
			br = new BufferedReader(new InputStreamReader(is, "utf-8"));
			char[] texts = new char[8192];
			int length = 0;
			StringBuilder sb = new StringBuilder();
			// Reads in chunks of up to 8192 chars until end of stream, appending only length chars
			// so stale buffer content never leaks in.
			while ((length = br.read(texts)) > 0) {
				sb.append(texts, 0, length);
			}
			result = sb.toString();
			return result;
		} catch (IOException e) {
			// On a read error the partial text is dropped and an empty string is returned, the
			// same result as for null input.
			ExceptionHandler.getInstance().handle(e);

		} finally {
			// The caller's stream is closed too, so it cannot be read again after this call.
			IoUtils.closeStream(br);
			IoUtils.closeStream(is);
		}
		return "";
	}
}
