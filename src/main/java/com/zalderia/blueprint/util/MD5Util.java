/*
 * Computes MD5 digests of strings, byte arrays, files and streams and renders them as 32 lowercase
 * hex characters. The stream, byte-array and string methods each create their own MessageDigest
 * per call. digestBytes reuses the one static digest built at class load and serializes access to
 * it through a lock. The file path opens a stream and hands it to md5OfStream, which reads and
 * closes it. Failures are passed to ExceptionHandler and come back as null, or as an empty string
 * from md5OfString.
 */
package com.zalderia.blueprint.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * Lookup table indexed by a 4-bit nibble value from 0 to 15.
	 */
	public static char HEX_CHARS[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	// 共享 digest 的同步锁
	public static final short[] EMPTY_SHORTS = {};
	/**
	 * Stays null if MD5 is unavailable at class load, and digestBytes then returns null.
	 */
	public static MessageDigest digest = null;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}

	/**
	 * 字节数组转化为十六进制字符串
	 * 
	 * @param digest
	 *            字节数组
	 * @return 十六进制字符串
	 */
	public static String bytesToHex(byte[] digest) {
		// Sized for exactly 16 input bytes at two hex chars each, so digest must hold at least 16
		// bytes, and any bytes past the 16th are ignored.
		char hexDigest[] = new char[32];
		int byte0;
		for(int i = 0, j = 0; i < 16; i++) {
			byte0 = digest[i];
			// byte0 is the sign-extended byte, so the mask after the unsigned shift picks the high
			// nibble: for 0xAB, stored as -85, (0xFFFFFFAB >>> 4) & 0xf is 0xA, and the next line
			// gives 0xB, producing "ab".
			hexDigest[j++] = HEX_CHARS[byte0 >>> 4 & 0xf];
			hexDigest[j++] = HEX_CHARS[byte0 & 0xf];
		}
		return new String(hexDigest);
	}

	public static String md5OfString(String text) {
		java.security.MessageDigest md;
		try {
			md = java.security.MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
			return "";
		}
		// Each char is narrowed to its low 8 bits instead of being encoded with a charset, so 'A'
		// becomes 0x41 and a char above 0xFF keeps only its low byte.
		char chars[] = text.toCharArray();
		byte bs[] = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bs[i] = (byte) chars[i];
		}
		byte[] data = md.digest(bs);
		StringBuffer sb = new StringBuffer();
		for (byte b : data) {
			// Masking gives 0 to 255, and values below 0x10 get a leading zero so every byte
			// yields two digits, e.g. 0x0A becomes "0a".
			int value = (int) b & 0xFF;
			if (value < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(value));
		}
		return sb.toString();
	}

	public static byte[] digestBytes(byte[] buff) {
		byte[] digest = null;
		synchronized (EMPTY_SHORTS) {
			if (MD5Util.digest == null)
				return null;
			// digest() also resets the shared instance, so each call starts from a clean state
			// while no other thread can interleave updates.
			digest = MD5Util.digest.digest(buff);
		}
		return digest;
	}


	
	/**
	 * 求文件的MD5指纹
	 * 
	 * @param file
	 *            文件
	 * @return 文件的md5指纹
	 */
	public static String md5OfFile(File file) {
		String md5Str = null;
		try {
			// md5OfStream closes the stream; if the constructor throws, e.g. for a missing file,
			// the handler runs and null is returned.
			md5Str = md5OfStream(new FileInputStream(file));
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
		return md5Str;
	}
	
	
	/**
	 * 求流的MD5
	 */
	public static String md5OfStream(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			// A fresh digest per call lets concurrent callers hash streams without the shared
			// lock.
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[2048];
			int len = 0;
			// Reads until -1, hashing only the len bytes actually filled in each 2048-byte chunk.
			while ((len = is.read(buffer)) != -1) {
				messagedigest.update(buffer, 0, len);
			}
			return bytesToHex(messagedigest.digest());
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		} finally {
			try {
				// The stream is closed on success and on failure, so callers cannot reuse it
				// afterwards.
				is.close();
			} catch (IOException e) {
				ExceptionHandler.getInstance().handle(e);
			}
		}
		return null;
	}
	
	
	/**
	 * 求字节数组的MD5
	 */
	public static String md5OfBytes(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(bytes);
			return bytesToHex(messagedigest.digest());
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
		return null;
	}
	

}
