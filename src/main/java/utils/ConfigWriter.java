/*
 * Writes typed settings either as raw big-endian binary with no names, or as text lines of the
 * form name=value. The mode given to the constructor decides which of _out or _writer is set, and
 * the other stays null. Each write method branches on _binaryMode. In binary mode the name
 * argument is ignored and may be null, so whatever reads the data back must know the field order.
 * In text mode a null name throws NullPointerException, and close must be called so that buffered
 * lines reach the stream.
 */
package utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Writer to text or binary configuration files.
 */
public class ConfigWriter
{

	public enum Modes
	{
		BINARY,
		TEXT
	}


	public ConfigWriter(OutputStream out, Modes mode)
	{
		if (out == null || mode == null)
		{
			throw new NullPointerException();
		}
		this._binaryMode = mode == Modes.BINARY;
		if (_binaryMode)
		{
			this._out = out;
			this._writer = null;
		}
		else
		{
			this._out = null;
			// No charset is passed, so the text is encoded with the platform default charset.
			this._writer = new BufferedWriter(new OutputStreamWriter(out));
		}
	}

	public ConfigWriter(File file, Modes mode) throws IOException
	{
		this(new FileOutputStream(file), mode);
	}

	public ConfigWriter(String fileName, Modes mode) throws IOException
	{
		this(new FileOutputStream(fileName), mode);
	}

	public void writeByte(String name, byte n) throws IOException
	{
		if (_binaryMode)
		{
			_out.write(new byte[]{n});
		}
		else
		{
			if (name == null)
			{
				throw new NullPointerException();
			}
			// Masking prints the byte as unsigned, so -1 is written as 255; writeBytes does the
			// same for each element.
			_writer.write(name + "=" + (n & 0xFF));
			_writer.newLine();
		}
	}

	public void writeBytes(String name, byte[] bytes) throws IOException
	{
		if (bytes == null)
		{
			throw new NullPointerException();
		}
		if (_binaryMode)
		{
			_out.write(bytes);
		}
		else
		{
			if (name == null)
			{
				throw new NullPointerException();
			}
			_writer.write(name + "=");
			for (int i = 0; i < bytes.length; i++)
			{
				if (i != 0)
				{
					_writer.write(",");
				}
				_writer.write("" + (bytes[i] & 0xFF));
			}
			_writer.newLine();
		}
	}

	public void writeBytes(String name, byte[] bytes, int count) throws IOException
	{
		if (bytes == null)
		{
			throw new NullPointerException();
		}
		if (_binaryMode)
		{
			_out.write(bytes, 0, count);
		}
		else
		{
			if (name == null)
			{
				throw new NullPointerException();
			}
			_writer.write(name + "=");
			for (int i = 0; i < count; i++)
			{
				if (i != 0)
				{
					_writer.write(", ");
				}
				_writer.write("" + (bytes[i] & 0xFF));
			}
			_writer.newLine();
		}
	}

	public void writeInt(String name, int n) throws IOException
	{
		if (_binaryMode)
		{
			byte[] buf4 = new byte[4];
			// The most significant byte goes first, so 258 becomes 00 00 01 02.
			buf4[0] = (byte) ((n >> 24) & 0xFF);
			buf4[1] = (byte) ((n >> 16) & 0xFF);
			buf4[2] = (byte) ((n >> 8) & 0xFF);
			buf4[3] = (byte) (n & 0xFF);
			_out.write(buf4);
		}
		else
		{
			if (name == null)
			{
				throw new NullPointerException();
			}
			_writer.write(name + "=" + n);
			_writer.newLine();
		}
	}

	public void writeShortInt(String name, int n) throws IOException
	{
		if (_binaryMode)
		{
			byte[] buf2 = new byte[2];
			buf2[0] = (byte) ((n >> 8) & 0xFF);
			buf2[1] = (byte) (n & 0xFF);
			_out.write(buf2);
		}
		else
		{
			if (name == null)
			{
				throw new NullPointerException();
			}
			// Only the low 16 bits are kept, so -1 is written as 65535, matching the two bytes
			// that binary mode emits.
			_writer.write(name + "=" + (n & 0xFFFF));
			_writer.newLine();
		}
	}

	public void writeLong(String name, long n) throws IOException
	{
		if (_binaryMode)
		{
			byte[] buf8 = new byte[8];
			buf8[0] = (byte) ((n >> 56) & 0xFF);
			buf8[1] = (byte) ((n >> 48) & 0xFF);
			buf8[2] = (byte) ((n >> 40) & 0xFF);
			buf8[3] = (byte) ((n >> 32) & 0xFF);
			buf8[4] = (byte) ((n >> 24) & 0xFF);
			buf8[5] = (byte) ((n >> 16) & 0xFF);
			buf8[6] = (byte) ((n >> 8) & 0xFF);
			buf8[7] = (byte) (n & 0xFF);
			_out.write(buf8);
		}
		else
		{
			if (name == null)
			{
				throw new NullPointerException();
			}
			_writer.write(name + "=" + n);
			_writer.newLine();
		}
	}

	public void writeFloat(String name, float n) throws IOException
	{
		if (_binaryMode)
		{
			// The float's raw IEEE 754 bits go out as a four-byte int. The null name is accepted
			// because binary mode never reads it.
			writeInt(null, Float.floatToIntBits(n));
		}
		else
		{
			if (name == null)
			{
				throw new NullPointerException();
			}
			_writer.write(name + "=" + n);
			_writer.newLine();
		}
	}

	public void writeDouble(String name, double n) throws IOException
	{
		if (_binaryMode)
		{
			// The double's raw bits go out as eight bytes, most significant first, through the
			// binary branch of writeLong.
			writeLong(null, Double.doubleToLongBits(n));
		}
		else
		{
			if (name == null)
			{
				throw new NullPointerException();
			}
			_writer.write(name + "=" + n);
			_writer.newLine();
		}
	}

	public void writeBoolean(String name, boolean n) throws IOException
	{
		if (_binaryMode)
		{
			// A single byte, 1 or 0; text mode uses the same "1"/"0" form.
			_out.write(n ? 1 : 0);
		}
		else
		{
			if (name == null)
			{
				throw new NullPointerException();
			}
			_writer.write(name + "=" + (n ? "1" : "0"));
			_writer.newLine();
		}
	}

	public void writeString(String name, String s) throws IOException
	{
		if (s == null)
		{
			throw new NullPointerException();
		}
		if (_binaryMode)
		{
			// getBytes without an argument encodes with the platform default charset, so the
			// prefix depends on that charset.
			byte[] bytes = s.getBytes();
			int len = bytes.length;
			// The length prefix is two bytes, which limits it to 65535. The prefix counts
			// the bytes that getBytes produces after it.
			if (len > 65535)
			{
				throw new IOException("String too long (" + len + " bytes)");
			}
			writeShortInt(null, len);
			_out.write(bytes);
		}
		else
		{
			if (name == null)
			{
				throw new NullPointerException();
			}
			_writer.write(name + "=" + s);
			_writer.newLine();
		}
	}

	public void writeChars(String name, String s) throws IOException
	{
		if (s == null)
		{
			throw new NullPointerException();
		}
		if (_binaryMode)
		{
			int charLength = s.length();
			char[] charBuffer = new char[charLength];
			s.getChars(0, charLength, charBuffer, 0);
			// Each char becomes two bytes, high byte first, and no length prefix is written. "A"
			// is written as 00 41, so the reader must already know how many chars follow.
			byte[] byteBuffer = new byte[charLength << 1];
			for (int i = 0, j = 0; i < charLength; i++)
			{
				byteBuffer[j++] = (byte) (charBuffer[i] >>> 8);
				byteBuffer[j++] = (byte) (charBuffer[i] >>> 0);
			}
			_out.write(byteBuffer);
		}
		else
		{
			if (name == null)
			{
				throw new NullPointerException();
			}
			_writer.write(name + "=" + s);
			_writer.newLine();
		}
	}

	public void close() throws IOException
	{
		if (_binaryMode)
		{
			_out.close();
		}
		else
		{
			// Flushing before close pushes out lines still held in the BufferedWriter.
			_writer.flush();
			_writer.close();
		}
	}

	public Modes getMode()
	{
		return _binaryMode ? Modes.BINARY : Modes.TEXT;
	}


	/**
	 * true - binary mode, false - text mode.
	 */
	private final boolean _binaryMode;

	/**
	 * Stream in binary mode.
	 */
	private final OutputStream _out;

	/**
	 * Writer in text mode.
	 */
	private final BufferedWriter _writer;
}
