/*
 * Reads big-endian primitives, raw byte runs, length-prefixed strings and two-byte chars from a
 * wrapped InputStream, in the layout StreamWriter produces. Multi-byte reads go through readFully,
 * so a stream that ends mid-value raises EOFException instead of returning a partly filled result.
 * Values must be read in the same order and types they were written in.
 */
package utils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamReader {

	private final InputStream _in;

	public StreamReader(InputStream in) {
		_in = in;
	}

	public StreamReader(File file) throws IOException {
		this(new BufferedInputStream(new FileInputStream(file)));
	}

	public StreamReader(String fileName) throws IOException {
		this(new BufferedInputStream(new FileInputStream(fileName)));
	}

	public boolean readBoolean() throws IOException {
		return _in.read() != 0;
	}

	/**
	 * Bytes are assembled most significant first, and masking with 0xFF stops sign extension, so
	 * bytes 0x00 0x00 0x01 0x02 give 258.
	 */
	public int readInt() throws IOException {
		byte[] buf4 = new byte[4];
		readFully(buf4, 0, 4);
		int res = (buf4[0] & 0xFF) << 24;
		res |= (buf4[1] & 0xFF) << 16;
		res |= (buf4[2] & 0xFF) << 8;
		res |= (buf4[3] & 0xFF);
		return res;
	}

	/**
	 * The result is unsigned in 0..65535, so bytes 0xFF 0xFF give 65535, not -1; readString relies
	 * on this for its length prefix.
	 */
	public int readShortInt() throws IOException {
		byte[] buf2 = new byte[2];
		readFully(buf2, 0, 2);
		int res = (buf2[0] & 0xFF) << 8;
		res |= (buf2[1] & 0xFF);
		return res;
	}

	public long readLong() throws IOException {
		byte[] buf8 = new byte[8];
		readFully(buf8, 0, 8);
		long res = (long)(buf8[0] & 0xFF) << 56;
		res |= (long)(buf8[1] & 0xFF) << 48;
		res |= (long)(buf8[2] & 0xFF) << 40;
		res |= (long)(buf8[3] & 0xFF) << 32;
		res |= (long)(buf8[4] & 0xFF) << 24;
		res |= (long)(buf8[5] & 0xFF) << 16;
		res |= (long)(buf8[6] & 0xFF) << 8;
		res |= (long)(buf8[7] & 0xFF);
		return res;
	}

	public byte readByte() throws IOException {
		int n = _in.read();
		if (n == -1) {
			throw new EOFException();
		}
		return (byte)n;
	}

	public void readBytes(byte[] array) throws IOException {
		readFully(array, 0, array.length);
	}

	public void readBytes(byte[] array, int count) throws IOException {
		readFully(array, 0, count);
	}

	/**
	 * readNBytes blocks until len bytes arrive or the stream ends, so a count below len can only
	 * mean end of stream.
	 */
	private void readFully(byte[] b, int off, int len) throws IOException {
		if (_in.readNBytes(b, off, len) < len) {
			throw new EOFException();
		}
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * Reads an unsigned 16-bit byte count, then that many bytes, decoded with the platform default
	 * charset; a zero count yields an empty string.
	 */
	public String readString() throws IOException {
		int len = readShortInt();
		byte[] buf = new byte[len];
		readFully(buf, 0, len);
		return new String(buf);
	}

	public void close() throws IOException {
		_in.close();
	}

	public int available() throws IOException {
		return _in.available();
	}

	public char readChar() throws IOException {
        final int ch1 = _in.read();
        final int ch2 = _in.read();
        // read returns -1 at end of stream, so OR-ing both results is negative if either byte is
        // missing.
        if ((ch1 | ch2) < 0) {
            throw new IOException("Invalid character");
        }
        return (char) ((ch1 << 8) | ch2);
    }

}
