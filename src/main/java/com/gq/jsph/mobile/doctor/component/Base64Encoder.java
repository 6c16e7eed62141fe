/*
 * Encodes bytes as Base64 with = padding and inserts a space after every 15 full groups, that is
 * every 60 characters; empty input yields an empty string.
 */
package com.gq.jsph.mobile.doctor.component;

public final class Base64Encoder {
	private final static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public static String encode(byte[] data) {
		int start = 0;
		int len = data.length;
		StringBuffer buf = new StringBuffer(data.length * 3 / 2);

		int end = len - 3;
		int i = start;
		int n = 0;

		while (i <= end) {
			int d = (((data[i]) & 0x0ff) << 16) | (((data[i + 1]) & 0x0ff) << 8)
					| ((data[i + 2]) & 0x0ff);

			buf.append(alphabet[(d >> 18) & 63]);
			buf.append(alphabet[(d >> 12) & 63]);
			buf.append(alphabet[(d >> 6) & 63]);
			buf.append(alphabet[d & 63]);

			i += 3;

			// n counts groups since the last space, so input whose length is an exact multiple of
			// 45 bytes ends with a trailing space.
			if (n++ >= 14) {
				n = 0;
				buf.append(" ");
			}
		}

		// Two leftover bytes give three characters and one =; for example, 0x4D 0x61 encodes as
		// TWE=.
		if (i == start + len - 2) {
			int d = (((data[i]) & 0x0ff) << 16) | (((data[i + 1]) & 255) << 8);

			buf.append(alphabet[(d >> 18) & 63]);
			buf.append(alphabet[(d >> 12) & 63]);
			buf.append(alphabet[(d >> 6) & 63]);
			buf.append("=");
		} else if (i == start + len - 1) {
			int d = ((data[i]) & 0x0ff) << 16;

			buf.append(alphabet[(d >> 18) & 63]);
			buf.append(alphabet[(d >> 12) & 63]);
			buf.append("==");
		}
		return buf.toString();
	}
}
