/*
 * The prefix is the URL's hash in hex followed by "_"; a null URL hashes as "null", and a hash of
 * -1 gives "ffffffff_".
 */
package com.gq.jsph.mobile.doctor.utils;

/**
 * 附件本地文件名
 */
public final class FileUtils {

	/**
	 * The prefix of an attachment's local file name, made from its URL, so that attachments of
	 * the same name from different URLs are kept apart.
	 */
	public static String getFileKeyPrefix(String url) {
		return Integer.toHexString(String.valueOf(url).hashCode()) + "_";
	}
}
