package com.component.tools;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stateless stream helper; acquire() returns a new instance on every call.
 */
public final class StreamTool {

	public static StreamTool acquire() {
		return new StreamTool();
	}

	private StreamTool() {

	}

	/**
	 * 关闭流对象,忽略空对象与关闭时的异常
	 * @param closeable
	 */
	public void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
