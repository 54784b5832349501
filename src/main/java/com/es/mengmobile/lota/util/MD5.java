/*
 * Computes MD5 digests of text or of a file's bytes and writes them as 32 lower-case hex digits.
 * Both forms share toHex, so the text and file digests of the same bytes are equal strings.
 */
package com.es.mengmobile.lota.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5 {

	public static String getMd5(String text) {
		try {
			// Text is hashed as UTF-8, and any checked failure is rethrown as an unchecked
			// IllegalStateException.
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getFileMD5String(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		// Read in 8 KB blocks so a large file is never held in memory whole; the finally closes
		// the stream even when a read throws.
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff stops a negative byte from sign-extending, e.g. -1 becomes "ff",
			// and %02x pads 10 to "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
