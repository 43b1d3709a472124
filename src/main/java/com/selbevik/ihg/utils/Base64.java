/*
 * Wraps Android's Base64 with optional GZIP. Encoding compresses first and then writes the text
 * without line breaks. Decoding reads the Base64 first and then inflates through a 4096-byte
 * buffer. Text encoded with GZIP must be decoded with GZIP too.
 */
package com.selbevik.ihg.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Base64 编码/解码（ZipAndBaseUtils 使用）。options 含 2 (GZIP) 时，编码前先 GZIP 压缩，解码后再解压。
 * charsetName 是 Base64 文本的字符集。失败时返回 null。
 */
public class Base64 {

	/** 选项：编码前压缩 / 解码后解压 */
	static final int GZIP = 2;

	public static String encodeBytes(byte[] source, int options, String charsetName) {
		try {
			byte[] bytes = source;
			// Any options value with bit 2 set turns on compression, for example 2 or 3.
			if ((options & GZIP) != 0) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(out);
				gzip.write(source);
				// close writes the end of the GZIP stream, so the output bytes are complete only
				// after it.
				gzip.close();
				bytes = out.toByteArray();
			}
			// NO_WRAP produces one line of text. An unsupported charsetName throws an IOException
			// here, and the method returns null.
			return new String(android.util.Base64.encode(bytes, android.util.Base64.NO_WRAP), charsetName);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] decode(String source, int options, String charsetName) {
		try {
			// DEFAULT decoding also accepts text with line breaks. An unsupported charsetName
			// throws UnsupportedEncodingException, which is an IOException, so the method returns
			// null.
			byte[] bytes = android.util.Base64.decode(source.getBytes(charsetName), android.util.Base64.DEFAULT);
			if ((options & GZIP) != 0) {
				GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				// read returns -1 once the compressed data is used up.
				while ((len = gzip.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				gzip.close();
				bytes = out.toByteArray();
			}
			return bytes;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			// 不是合法的 Base64 文本
			e.printStackTrace();
			return null;
		}
	}
}
