/*
 * Two file helpers: a streamed MD5 digest of a file's bytes as hex, and a move that overwrites the
 * target.
 */
package com.ys.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyFileUtils {

	/**
	 * Lower-case hex MD5 of the file's content.
	 */
	public static String md5File(String path) throws IOException {
		try (InputStream in = Files.newInputStream(Paths.get(path))) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			// %02x keeps leading zeros and prints a negative byte unsigned, so byte -1 gives "ff"
			// and the result is always 32 characters.
			for (byte b : md.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public static void moveFiles(String from, String to) throws IOException {
		Files.move(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
	}
}
