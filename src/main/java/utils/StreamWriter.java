/*
 * Writes primitives, byte runs, length-prefixed strings and two-byte chars to a wrapped
 * OutputStream in big-endian order, the layout StreamReader reads back. The File and String
 * constructors add a BufferedOutputStream, so written bytes may stay in memory until close flushes
 * them.
 */
package utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StreamWriter {

	private final OutputStream _out;

	public StreamWriter(OutputStream out) {
		_out = out;
	}

	public StreamWriter(File file) throws IOException {
		this(new BufferedOutputStream(new FileOutputStream(file)));
	}

	public StreamWriter(String fileName) throws IOException {
		this(new BufferedOutputStream(new FileOutputStream(fileName)));
	}

	/**
	 * OutputStream.write keeps only the low eight bits of its int argument, so negative bytes
	 * round-trip unchanged.
	 */
	public void writeByte(byte n) throws IOException {
		_out.write(n);
	}

	public void writeBytes(byte[] bytes) throws IOException {
		_out.write(bytes);
	}

	public void writeBytes(byte[] bytes, int count) throws IOException {
		_out.write(bytes, 0, count);
	}

	public void writeInt(int n) throws IOException {
		byte[] buf4 = new byte[4];
		buf4[0] = (byte)((n >> 24) & 0xFF);
		buf4[1] = (byte)((n >> 16) & 0xFF);
		buf4[2] = (byte)((n >> 8) & 0xFF);
		buf4[3] = (byte)(n & 0xFF);
		_out.write(buf4);
	}

	/**
	 * Only the low 16 bits of n are kept: 65536 writes 0x00 0x00, and -1 writes 0xFF 0xFF, which
	 * readShortInt returns as 65535.
	 */
	public void writeShortInt(int n) throws IOException {
		byte[] buf2 = new byte[2];
		buf2[0] = (byte)((n >> 8) & 0xFF);
		buf2[1] = (byte)(n & 0xFF);
		_out.write(buf2);
	}

	public void writeLong(long n) throws IOException {
		byte[] buf8 = new byte[8];
		buf8[0] = (byte)((n >> 56) & 0xFF);
		buf8[1] = (byte)((n >> 48) & 0xFF);
		buf8[2] = (byte)((n >> 40) & 0xFF);
		buf8[3] = (byte)((n >> 32) & 0xFF);
		buf8[4] = (byte)((n >> 24) & 0xFF);
		buf8[5] = (byte)((n >> 16) & 0xFF);
		buf8[6] = (byte)((n >> 8) & 0xFF);
		buf8[7] = (byte)(n & 0xFF);
		_out.write(buf8);
	}

	public void writeFloat(float n) throws IOException {
		writeInt(Float.floatToIntBits(n));
	}

	public void writeDouble(double n) throws IOException {
		writeLong(Double.doubleToLongBits(n));
	}

	public void writeBoolean(boolean n) throws IOException {
		_out.write(n ? 1 : 0);
	}

	public void writeString(String s) throws IOException {
		// the length prefix counts encoded bytes, as readString reads that many bytes
		final byte[] bytes = s.getBytes();
		final int len = bytes.length;
		// 65535 is the largest count the two-byte unsigned prefix can hold, and the check runs
		// before anything is written, so a rejected string leaves the stream untouched.
		if (len > 65535) {
			throw new IOException("String too long (" + len + " characters)");
		}
		writeShortInt(len);
		_out.write(bytes);
	}

	/**
	 * Each char becomes two bytes, high byte first, with no length prefix, so the reader must
	 * already know how many readChar calls to make.
	 */
	public void writeChars(String s) throws IOException {
        int charLength = s.length();
        char[] charBuffer = new char[charLength];
        s.getChars(0, charLength, charBuffer, 0);
        byte[] byteBuffer = new byte[charLength << 1];
        for (int i=0, j=0; i<charLength; i++) {
            byteBuffer[j++] = (byte)(charBuffer[i] >>> 8);
            byteBuffer[j++] = (byte)(charBuffer[i] >>> 0);
        }
        _out.write(byteBuffer);
	}

	public void close() throws IOException {
		_out.close();
	}

}
