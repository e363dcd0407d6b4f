/*
 * Wraps an input stream so that skip keeps going until n bytes are skipped or the stream ends.
 */
package com.drabetro.tool;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 解决 BitmapFactory.decodeStream 在网络慢时 skip 不完整导致图片解码失败的问题：
 * skip 跳过的字节数为0时读一个字节再继续
 */
public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream inputStream) {
		super(inputStream);
	}

	@Override
	public long skip(long n) throws IOException {
		long totalBytesSkipped = 0L;
		while (totalBytesSkipped < n) {
			long bytesSkipped = in.skip(n - totalBytesSkipped);
			// When the inner skip returns 0, one byte is read to tell a stall from the end of the
			// stream. At the end the loop stops, so the result can be less than n.
			if (bytesSkipped == 0L) {
				int b = read();
				if (b < 0) {
					break; // 已到流的末尾
				} else {
					bytesSkipped = 1; // 读了一个字节
				}
			}
			totalBytesSkipped += bytesSkipped;
		}
		return totalBytesSkipped;
	}
}
