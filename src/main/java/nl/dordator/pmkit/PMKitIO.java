package nl.dordator.pmkit;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * PMKitIO.java
 *
 * Contains methods that involve IO operations.
 *  
 * 
 */
public class PMKitIO {
	private static final String TAG = "PMKitIO";
	
	public static final int DEFAULT_BLOCK_SIZE = 1024 * 4;
	
	/**
	 * Input/Output stream copy method.
	 * 
	 * @param in The {@link InputStream} to copy the contents from.
	 * @param out The {@link OutputStream} to copy the contents to.
	 * @param blockSize The size of the buffer necessary to read the input source.
	 * 
	 * @throws IOException The IOExceptions that occurred when the {@link InputStream}
	 * could not be read or the {@link OutputStream} could not be written to.
	 */
	public static void copy(InputStream in, OutputStream out, int blockSize) throws IOException {
		// blockSize must be positive. With 0, the first read returns 0 and nothing is copied; a
		// negative size throws NegativeArraySizeException.
		byte[] buffer = new byte[blockSize];
		int read = in.read(buffer);
		// Stops at the end of the stream. Neither stream is closed; the caller owns both.
		while(read>0) {
			out.write(buffer, 0x00, read);
			read = in.read(buffer);
		}
	}
	
	/**
	 * Input/Output stream copy method, using a DEFAULT_BLOCK_SIZE of 4 KB as buffer size.
	 * 
	 * @param in The {@link InputStream} to copy the contents from.
	 * @param out The {@link OutputStream} to copy the contents to.
	 * 
	 * @throws IOException The IOExceptions that occurred when the {@link InputStream}
	 * could not be read or the {@link OutputStream} could not be written to.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		copy(in, out, DEFAULT_BLOCK_SIZE);
	}

	/**
	 * Input/Output stream copy method.
	 * 
	 * @param in The {@link InputStream} to copy the contents from.
	 * @param out The {@link OutputStream} to copy the contents to.
	 * 
	 * @return whether the input stream could be read and copied to
	 * the output stream.
	 */
	public static boolean tryCopy(InputStream in, OutputStream out) {
		// When this returns false, part of the input may already have been written to out.
		boolean success = false;
		try {
			copy(in, out);
			success = true;
		} catch(IOException e) {
			PMKit.log(TAG, e.getMessage());
		}
		return success;
	}
	
	/**
	 * Returns input source contents.
	 * 
	 * @param input The InputStream to read.
	 * 
	 * @return The input source contents.
	 * 
	 * @throws IOException The IOExceptions that occurred while reading
	 * the InputStream.
	 */
	public static String readInput(InputStream input)
			throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		BufferedInputStream bis = new BufferedInputStream(input);
		byte[] tmpBuf = new byte[PMKitIO.DEFAULT_BLOCK_SIZE];
		int read = bis.read(tmpBuf);
		while (read > 0) {
			buf.write(tmpBuf, 0, read);
			read = bis.read(tmpBuf);
		}
		return buf.toString();
	}
}
