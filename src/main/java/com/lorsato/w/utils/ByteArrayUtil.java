/*
 * Converts numbers to and from big-endian bytes, reads and writes whole files, and formats byte
 * counts. The file helpers catch IO failures, print them and return null or false. Streams are
 * always closed through close(), whose own failures are only printed so they never hide the
 * method's result.
 */
package com.lorsato.w.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * byte[] 与数字、文件之间的转换。
 * 数字按 PDU 的字节布局写成大端序（高位在前，网络字节序）。
 * 只用 java.*：stand-in server 也编译此文件，所以 drawable2Byte 的 Context 以 Object 传入。
 */
public class ByteArrayUtil {

	/**
	 * 2 字节（大端）转 short
	 */
	public static short bytesToShort(byte[] _bytes) {
		// & 0xFF prevents sign extension: {0x01, 0xFF} gives 511 rather than a negative value. An
		// array shorter than 2 throws.
		return (short) (((_bytes[0] & 0xFF) << 8) | (_bytes[1] & 0xFF));
	}

	/**
	 * 4 字节（大端）转 int
	 */
	public static int bytesToInt(byte[] _bytes) {
		// Example: {0, 0, 1, 2} gives 258; the array needs at least 4 bytes.
		return ((_bytes[0] & 0xFF) << 24) | ((_bytes[1] & 0xFF) << 16)
				| ((_bytes[2] & 0xFF) << 8) | (_bytes[3] & 0xFF);
	}

	/**
	 * short 转 2 字节（大端）
	 */
	public static byte[] shortToByteArray(short _value) {
		return new byte[] { (byte) (_value >> 8), (byte) _value };
	}

	/**
	 * int 转 4 字节（大端）
	 */
	public static byte[] intToByteArray(int _value) {
		// Example: 258 gives {0, 0, 1, 2}; each cast keeps only the low 8 bits of its shift.
		return new byte[] { (byte) (_value >> 24), (byte) (_value >> 16), (byte) (_value >> 8), (byte) _value };
	}

	/**
	 * 读出文件的全部字节；读不到时返回 null
	 */
	public static byte[] file2Byte(File _file) {
		// A missing path or a directory returns null without opening a stream.
		if (_file == null || !_file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(_file);
			return readAll(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 链接预览所附的图片：图片缓存文件的字节原样返回（接收方按图片解码）；读不到时返回 null
	 */
	public static byte[] file2ByteForLinkPNG(File _file) {
		return file2Byte(_file);
	}

	/**
	 * 读出 drawable 资源文件的字节（_context 为 android.content.Context）；失败时返回 null
	 */
	public static byte[] drawable2Byte(Object _context, int _resId) {
		InputStream in = null;
		try {
			// Reflection calls getResources().openRawResource(_resId), so any failure (an object
			// of the wrong type or a missing resource) is caught and gives null.
			Object resources = _context.getClass().getMethod("getResources").invoke(_context);
			in = (InputStream) resources.getClass().getMethod("openRawResource", int.class).invoke(resources, _resId);
			return readAll(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 把字节写入临时目录下以 _name 开头的新文件；失败时返回 null
	 */
	public static File byte2File(byte[] _bytes, String _name) {
		if (_bytes == null) {
			return null;
		}
		try {
			// File.createTempFile needs a prefix of at least three characters; the ".png" suffix
			// is used whatever the bytes hold, and the file goes in the system temp directory.
			File file = File.createTempFile(_name, ".png");
			return write(file, _bytes) ? file : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把字节写入文件（覆盖）；成功返回 true
	 */
	public static boolean write(File _file, byte[] _bytes) {
		FileOutputStream out = null;
		try {
			// FileOutputStream empties an existing file before writing.
			out = new FileOutputStream(_file);
			out.write(_bytes);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * 字节数显示为 GB/MB/KB/B
	 */
	public static String byteConversionGBMBKB(long _size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// Thresholds are powers of 1024, shown with two decimals: 1536 gives "1.50KB" and 1023
		// gives "1023B".
		if (_size >= 1024L * 1024 * 1024) {
			return format.format(_size / (1024.0 * 1024 * 1024)) + "GB";
		} else if (_size >= 1024L * 1024) {
			return format.format(_size / (1024.0 * 1024)) + "MB";
		} else if (_size >= 1024L) {
			return format.format(_size / 1024.0) + "KB";
		}
		return _size + "B";
	}

	private static byte[] readAll(InputStream _in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		// Reads 4 KB at a time until the end of the stream, holding the whole content in memory.
		while ((len = _in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}

	private static void close(Closeable _stream) {
		if (_stream != null) {
			try {
				_stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
