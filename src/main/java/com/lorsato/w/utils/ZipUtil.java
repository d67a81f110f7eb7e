/*
 * Compresses and decompresses byte arrays in zlib format with Deflater and Inflater, draining
 * output through a 1024-byte buffer into a growing stream. Each call uses its own instance, ended
 * in finally to free native memory, and returns null after logging a failure.
 */
package com.lorsato.w.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZipUtil {
	
	private static final int CACHE_SIZE = 1024 ;
	private static Logger  logger = Logger.getLogger(ZipUtil.class.getName());
	
	public byte[] compress(byte[] _input) {
		Deflater deflater = new Deflater();
		
		try {
			deflater.reset();
			deflater.setInput(_input);
			// Marks the input complete so deflate keeps emitting output until finished() turns
			// true; without it the loop would never end.
			deflater.finish();
			// Starts at the input length and grows as needed.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(_input.length);
			byte [] buf = new byte[CACHE_SIZE];
			
			while(!deflater.finished()) {
				int len = deflater.deflate(buf);
				outputStream.write(buf, 0 ,len);
			}
			
			byte [] bs =  outputStream.toByteArray();
			outputStream.close();
			
			return  bs;
		} catch (IOException _io) {
			logger.warning("compress failed! " + _io.toString());
		} finally {
			deflater.end();
		}
		
		// Reached only after the IOException was logged.
		return null ;
	}
	
	public byte [] decompress(byte[] _input) {
		Inflater inflater = new Inflater() ;
		try {
			inflater.reset();
			inflater.setInput(_input);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(_input.length);
			byte [] buf = new byte[CACHE_SIZE] ;
			while(!inflater.finished()) {
				int len = inflater.inflate(buf) ;
				// No output while the inflater wants more input or a dictionary means truncated
				// data or a preset dictionary; throwing ends a loop that would otherwise spin
				// forever.
				if (len == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new DataFormatException("incomplete compressed data");
				}
				outputStream.write(buf,0,len);
			}
			
			byte [] bs = outputStream.toByteArray();
			outputStream.close();
			
			return bs;
		} catch (IOException _io) {
			logger.warning("decompress failed! " + _io.toString());
		} catch (DataFormatException _df) {
			logger.warning("decompress failed! " + _df.toString());
		} finally {
			inflater.end();
		}
		
		// Reached only after a logged IOException or DataFormatException.
		return null;
		
	}

}
