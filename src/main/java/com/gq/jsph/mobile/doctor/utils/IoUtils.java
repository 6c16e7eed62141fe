/*
 * Stream helpers. copy moves bytes through NIO channels using a 2048-byte buffer held in a
 * ThreadLocal for each call, and closeQuietly closes a resource, only printing any error from
 * close.
 */
package com.gq.jsph.mobile.doctor.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * <b>className：</b>IoUtils<br/>
 * <b>description：</b>IO流操作工具类<br/>
 */
public final class IoUtils {

	private final static String LOG_TAG = "IOUtils";

	private final static ThreadLocal<ByteBuffer> buffers = new ThreadLocal<ByteBuffer>();

	public final static void copy(InputStream in, OutputStream out) throws IOException {
		// A fresh buffer is set on every call and removed in finally, so copies running on
		// different threads never share one.
		buffers.set(ByteBuffer.allocate(2048));
		
		ReadableByteChannel inc = Channels.newChannel(in);
		WritableByteChannel outc = Channels.newChannel(out);

		try {
			ByteBuffer buffer;
			long transSize = 0l;
			long readLen = 0l;
			buffer = buffers.get();

			// Each pass reads into the buffer, flips it for writing, writes, then compacts it.
			// Compacting keeps any bytes the channel did not write at the front for the next pass.
			while (-1l != (readLen = inc.read(buffer))) {
				if(transSize >= Long.MAX_VALUE){
					break;
				}
				transSize  += readLen; 
				buffer.flip();
				outc.write(buffer);
				buffer.compact();
			}
			
			// Only the input channel is closed, which also closes the input stream, and only on
			// success. The output stream is left open.
			inc.close();
		} catch (IOException e) {
			// Logged and passed on, so the caller can tell a partial copy from a full one.
			Log.e(LOG_TAG, "IOException occurred while transferring data.");
			throw e;
		} finally {
			buffers.remove();
		}
	}

	public final static void closeQuietly(Closeable c) {
		if (null != c) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
