/*
 * Keeps an ordered list of key=value items and separator lines, loaded from files, streams or
 * string lists and written back in the same order. Loading keeps only lines that contain '=',
 * splitting at the first '=' and trimming spaces around the key but not the value, so separators
 * exist only when added through addSeparator. Keys may repeat: getProperty returns the first
 * match, getAllProperties(key) returns every match in order, and the typed getters parse what
 * getStringValue returns, turning missing keys and unparsable values into IOException.
 * save(String, ...) normally writes through a temporary file and replaces the target only when the
 * content differs.
 */
package utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

/**
 * Class to read/write key-value properties.
 */
public class RkProperties
{
	public RkProperties()
	{
	}

	public RkProperties(RkProperties properties)
	{
		// The copy gets new Item and Separator objects bound to this instance, since both are
		// inner classes. The key, value and line strings are shared, and Java strings are
		// immutable.
		for (AbstractItem item: properties._items)
		{
			if (item == null) throw new NullPointerException();
			if (item instanceof Item)
			{
				this._items.add(new Item(((Item)item)._key, ((Item)item)._value));
			}
			else if (item instanceof Separator)
			{
				this._items.add(new Separator(((Separator)item)._line));
			}
			else
			{
				throw new IllegalArgumentException();
			}
		}
	}

	public RkProperties(String fileName, Charset charset) throws IOException
	{
		this(new File(fileName), charset);
	}

	public RkProperties(String fileName) throws IOException
	{
		this(new File(fileName));
	}

	public RkProperties(File file, Charset charset) throws IOException
	{
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
			readLines(in);
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
		}
	}

	public RkProperties(File file) throws IOException
	{
		// FileReader decodes with the platform default charset; use the Charset overload to choose
		// another.
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new FileReader(file));
			readLines(in);
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
		}
	}

	/**
	 * The stream is read to its end but not closed here, so the caller keeps ownership of it.
	 */
	public RkProperties(InputStream in, Charset charset) throws IOException
	{
		readLines(new BufferedReader(new InputStreamReader(in, charset)));
	}

	public RkProperties(InputStream in) throws IOException
	{
		readLines(new BufferedReader(new InputStreamReader(in)));
	}

	/**
	 * Parses like readLines. DataInput.readLine turns each byte into one char without charset
	 * decoding, so this suits only single-byte text.
	 */
	public RkProperties(DataInput in) throws IOException
	{
		String line;
		while ((line = in.readLine()) != null)
		{
			int i = line.indexOf('=');
			if (i != -1)
			{
				// Example: "a = b" gives key "a" and value " b", because the value keeps its
				// leading space.
				_items.add(new Item(trim(line.substring(0, i)), line.substring(i + 1)));
			}
		}
	}

	/**
	 * Applies the same parsing to lines already in memory; lines without '=' are dropped.
	 */
	public RkProperties(List<String> lines) throws IOException
	{
		for (String line : lines) {
			int i = line.indexOf('=');
			if (i != -1)
			{
				_items.add(new Item(trim(line.substring(0, i)), line.substring(i + 1)));
			}
		}
	}

	public void addItem(String key, String value)
	{
		_items.add(new Item(key, value));
	}

	public void addItem(String key, boolean value)
	{
		// Booleans are stored as "1" or "0", the only forms getBooleanValue accepts.
		_items.add(new Item(key, value ? "1" : "0"));
	}

	public void addItem(String key, int value)
	{
		_items.add(new Item(key, "" + value));
	}

	public void addItem(String key, long value)
	{
		_items.add(new Item(key, "" + value));
	}

	public void addItem(String key, float value)
	{
		_items.add(new Item(key, "" + value));
	}

	public void addItem(String key, double value)
	{
		_items.add(new Item(key, "" + value));
	}

	public void addItem(String key, Enum value)
	{
		// Stores the constant's name, so Enum.valueOf can rebuild the value from it.
		_items.add(new Item(key, value.name()));
	}

	/**
	 * Adds one item per value under the same key, and getAllProperties(key) returns them in this
	 * order.
	 */
	public void addItems(String key, List<String> values)
	{
		for (String s : values)
		{
			_items.add(new Item(key, s));
		}
	}

	public void addItems(String key, String... values)
	{
		for (String s : values)
		{
			_items.add(new Item(key, s));
		}
	}

	public void addSeparator()
	{
		_items.add(new Separator());
	}

	/**
	 * Lines containing '=' are refused because loading would read them back as items. A null line
	 * is saved as an empty line.
	 */
	public void addSeparator(String... lines)
	{
		for (String line : lines)
		{
			if (line != null && line.indexOf('=') != -1)
			{
				throw new IllegalArgumentException("Cannot add a separator line with '='");
			}
			_items.add(new Separator(line));
		}
	}

	public boolean removeItems(String key)
	{
		boolean removed = false;
		for (int i = 0; i < _items.size(); i++)
		{
			AbstractItem item = _items.get(i);
			if (item instanceof Item)
			{
				if ((((Item) item)._key).equals(key))
				{
					// Removing at i shifts the next item into slot i, so the i-- makes the loop
					// examine that item too.
					_items.remove(i);
					i--;
					removed = true;
				}
			}
		}

		return removed;
	}

	public boolean replaceItems(String key, String value)
	{
		// The new item goes to the end of the list, not to where the removed items stood. The
		// result tells whether any old item existed.
		boolean removed = removeItems(key);
		addItem(key, value);
		return removed;
	}

	public boolean containsKey(String key)
	{
		for (AbstractItem item : _items)
		{
			if (item instanceof Item)
			{
				if ((((Item) item)._key).equals(key))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first match in list order, or null when the key is absent; getStringValue turns
	 * the null into an IOException.
	 */
	public String getProperty(String key)
	{
		for (AbstractItem item : _items)
		{
			if (item instanceof Item)
			{
				if ((((Item) item)._key).equals(key))
				{
					return (((Item) item)._value);
				}
			}
		}
		return null;
	}

	public List<String> getAllProperties(String key)
	{
		List<String> res = new LinkedList<String>();
		for (AbstractItem item : _items)
		{
			if (item instanceof Item)
			{
				if ((((Item) item)._key).equals(key))
				{
					res.add((((Item) item)._value));
				}
			}
		}
		return res;
	}

	public List<String[]> getAllProperties()
	{
		List<String[]> res = new LinkedList<String[]>();
		for (AbstractItem item : _items)
		{
			if (item instanceof Item)
			{
				res.add(new String[]{((Item) item)._key, ((Item) item)._value});
			}
		}
		return res;
	}

	/**
	 * Each key is kept once, in the order of its first appearance.
	 */
	public List<String> getAllKeys()
	{
		List<String> res = new LinkedList<String>();
		for (AbstractItem item : _items)
		{
			if (item instanceof Item)
			{
				if (!res.contains(((Item) item)._key))
				{
					res.add(((Item) item)._key);
				}
			}
		}
		return res;
	}

	public String getStringValue(String key) throws IOException
	{
		String value = getProperty(key);
		if (value == null)
		{
			throw new IOException("Parameter '" + key + "' not found");
		}
		return value;
	}

	/**
	 * Cuts at the first ';' and strips trailing spaces and tabs, so "10 ; max" gives "10". Leading
	 * spaces stay.
	 */
	public String getStringValueWithoutComment(String key) throws IOException
	{
		String value = getStringValue(key);

		if (value.contains(";"))
		{
			value = value.substring(0, value.indexOf(";"));
			value = rTrim(value);
		}

		return value;
	}

	public int getIntegerValue(String key) throws IOException
	{
		int value;
		try
		{
			value = Integer.parseInt(getStringValue(key));
		}
		catch (NumberFormatException ex)
		{
			throw new IOException("Invalid value of the parameter '" + key + "'");
		}
		return value;
	}

	public int getIntegerValue(String key, int minValue, int maxValue) throws IOException
	{
		int value;
		try
		{
			value = Integer.parseInt(getStringValue(key));
		}
		catch (NumberFormatException ex)
		{
			throw new IOException("Invalid value of the parameter '" + key + "'");
		}
		if (value < minValue) throw new IOException("Value of the parameter '" + key + "' must be min. " + minValue);
		if (value > maxValue) throw new IOException("Value of the parameter '" + key + "' must be max. " + maxValue);
		return value;
	}

	/**
	 * Parses base 16 without a prefix: "ff" gives 255, while "0xff" ends in an IOException.
	 */
	public int getHexIntegerValue(String key) throws IOException
	{
		int value;
		try
		{
			value = Integer.parseInt(getStringValue(key), 16);
		}
		catch (NumberFormatException ex)
		{
			throw new IOException("Invalid value of the parameter '" + key + "'");
		}
		return value;
	}

	public long getLongValue(String key) throws IOException
	{
		long value;
		try
		{
			value = Long.parseLong(getStringValue(key));
		}
		catch (NumberFormatException ex)
		{
			throw new IOException("Invalid value of the parameter '" + key + "'");
		}
		return value;
	}

	public long getLongValue(String key, long minValue, long maxValue) throws IOException
	{
		long value;
		try
		{
			value = Long.parseLong(getStringValue(key));
		}
		catch (NumberFormatException ex)
		{
			throw new IOException("Invalid value of the parameter '" + key + "'");
		}
		if (value < minValue)
		{
			throw new IOException("Value of the parameter '" + key + "' must be min. " + minValue);
		}
		if (value > maxValue)
		{
			throw new IOException("Value of the parameter '" + key + "' must be max. " + maxValue);
		}
		return value;
	}

	public long getHexLongValue(String key) throws IOException
	{
		long value;
		try
		{
			value = Long.parseLong(getStringValue(key), 16);
		}
		catch (NumberFormatException ex)
		{
			throw new IOException("Invalid value of the parameter '" + key + "'");
		}
		return value;
	}

	public float getFloatValue(String key) throws IOException
	{
		float value;
		try
		{
			value = Float.parseFloat(getStringValue(key));
		}
		catch (NumberFormatException ex)
		{
			throw new IOException("Invalid value of the parameter '" + key + "'");
		}
		return value;
	}

	public float getFloatValue(String key, float minValue, float maxValue) throws IOException
	{
		float value;
		try
		{
			value = Float.parseFloat(getStringValue(key));
		}
		catch (NumberFormatException ex)
		{
			throw new IOException("Invalid value of the parameter '" + key + "'");
		}
		if (value < minValue)
		{
			throw new IOException("Value of the parameter '" + key + "' must be min. " + minValue);
		}
		if (value > maxValue)
		{
			throw new IOException("Value of the parameter '" + key + "' must be max. " + maxValue);
		}
		return value;
	}

	public double getDoubleValue(String key) throws IOException
	{
		double value;
		try
		{
			value = Double.parseDouble(getStringValue(key));
		}
		catch (NumberFormatException ex)
		{
			throw new IOException("Invalid value of the parameter '" + key + "'");
		}
		return value;
	}

	public double getDoubleValue(String key, double minValue, double maxValue) throws IOException
	{
		double value;
		try
		{
			value = Double.parseDouble(getStringValue(key));
		}
		catch (NumberFormatException ex)
		{
			throw new IOException("Invalid value of the parameter '" + key + "'");
		}
		if (value < minValue)
		{
			throw new IOException("Value of the parameter '" + key + "' must be min. " + minValue);
		}
		if (value > maxValue)
		{
			throw new IOException("Value of the parameter '" + key + "' must be max. " + maxValue);
		}
		return value;
	}

	/**
	 * Accepts only the integers 0 and 1. "2" and "true" both end in an IOException, with different
	 * messages. The IOException thrown inside the try is not caught by the NumberFormatException
	 * handler, so it passes out unchanged.
	 */
	public boolean getBooleanValue(String key) throws IOException
	{
		boolean value = false;
		try
		{
			int intValue = Integer.parseInt(getStringValue(key));
			if (intValue == 0)
			{
				value = false;
			}
			else if (intValue == 1)
			{
				value = true;
			}
			else
			{
				throw new IOException("Value of the parameter '" + key + "' must be 0 or 1");
			}
		}
		catch (NumberFormatException ex)
		{
			throw new IOException("Invalid value of the parameter '" + key + "'");
		}
		return value;
	}

	public void save(OutputStream out, Charset charset) throws IOException
	{
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, charset));
		save(writer);
		// Flushes but does not close, which leaves the stream to the caller.
		writer.flush();
	}

	public void save(BufferedWriter out) throws IOException
	{
		save(out, null);
	}

	public void save(BufferedWriter out, String prefix) throws IOException
	{
		for (AbstractItem item : _items)
		{
			// The prefix goes only before items, so separator lines come out unchanged.
			if(prefix != null && item instanceof Item){
				out.write(prefix);
			}
			out.write(item.toString());
			out.newLine();
		}
	}

	public void save(String fileName, Charset charset) throws IOException
	{
		save(fileName, charset, false);
	}

	public void save(String fileName, Charset charset, boolean alwaysSave) throws IOException
	{
		String fileToSave;
		if (alwaysSave)
		{
			fileToSave = fileName;
		}
		else
		{
			// When the target is an existing readable file, output goes first to a "$TEMP_" file
			// named by the current time in the same directory, so it can be compared with the old
			// file afterwards.
			File f = new File(fileName);
			if (f.exists() && f.isFile() && f.canRead())
			{
				File parent = f.getAbsoluteFile().getParentFile();
				if (parent == null)
				{
					fileToSave = "$TEMP_" + System.currentTimeMillis();
				}
				else
				{
					fileToSave = new File(parent, "$TEMP_" + System.currentTimeMillis()).getAbsolutePath();
				}
			}
			else
			{
				fileToSave = fileName;
			}
		}
		BufferedWriter out = null;
		try
		{
			// A null charset means FileWriter with the platform default charset.
			if(charset == null)
			{
				out = new BufferedWriter(new FileWriter(fileToSave));
			}
			else
			{
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileToSave), charset));
			}
			save(out);
		}
		finally
		{
			if (out != null)
			{
				out.close();
			}
		}
		if (!fileToSave.equals(fileName))
		{
			// With identical content the temporary file is deleted and the original is left
			// untouched. Otherwise the original is deleted and the temporary file is renamed into
			// its place, and an IOException names the step that failed.
			if (compareFiles(fileName, fileToSave))
			{
				if (!(new File(fileToSave).delete()))
				{
					throw new IOException("Cannot delete file '" + fileToSave + "'");
				}
			}
			else
			{
				File f = new File(fileName);
				if (!f.delete())
				{
					throw new IOException("Cannot delete file '" + fileName + "'");
				}
				if (!new File(fileToSave).renameTo(f))
				{
					throw new IOException("Cannot rename file '" + fileToSave + "' to '" + fileName + "'");
				}
			}
		}
	}

	public void save(String fileName) throws IOException
	{
		save(fileName, null);
	}

	/**
	 * DataOutput.writeBytes keeps only the low byte of each char, so this output fits single-byte
	 * text only. Each line ends with the platform line separator.
	 */
	public void save(DataOutput out) throws IOException
	{
		for (AbstractItem item : _items)
		{
			out.writeBytes(item.toString());
			out.writeBytes(CRLF);
		}
	}

	public static boolean isWindows()
	{
		// Compares the lowercased "os.name" system property with the prefix "win".
		return (System.getProperty("os.name").toLowerCase().startsWith("win"));
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (AbstractItem item : _items)
		{
			sb.append(item.toString()).append(CRLF);
		}
		return sb.toString();
	}


	/**
	 * A common base type lets items and separators share one ordered list.
	 */
	private abstract class AbstractItem
	{

	}


	private class Item extends AbstractItem
	{
		private Item(String key, String value)
		{
			super();
			this._key = key;
			this._value = value;
		}


		@Override
		public String toString()
		{
			return _key + "=" + _value;
		}


		private final String _key;

		private final String _value;
	}


	private class Separator extends AbstractItem
	{
		private Separator()
		{
		    super();
			_line = null;
		}

		private Separator(String line)
		{
		    super();
			_line = line;
		}


		@Override
		public String toString()
		{
			// A separator made without a line is written as an empty line.
			return _line == null ? "" : _line;
		}


		private final String _line;
	}


	private void readLines(BufferedReader in) throws IOException
	{
		String line;
		while ((line = in.readLine()) != null)
		{
			int i = line.indexOf('=');
			if (i != -1)
			{
				_items.add(new Item(trim(line.substring(0, i)), line.substring(i + 1)));
			}
		}
	}


	private boolean compareFiles(String ff1, String ff2) throws IOException
	{
		// Files of different sizes are reported unequal without being read. Otherwise the files
		// are read byte by byte until the first difference.
		long length = new File(ff1).length();
		if (length != new File(ff2).length())
		{
			return false;
		}
		BufferedInputStream in1 = null;
		BufferedInputStream in2 = null;
		try
		{
			in1 = new BufferedInputStream(new FileInputStream(ff1));
			in2 = new BufferedInputStream(new FileInputStream(ff2));
			for (long i = 0; i < length; i++)
			{
				if (in1.read() != in2.read())
				{
					return false;
				}
			}
			return true;
		}
		finally
		{
			if (in1 != null)
			{
				in1.close();
			}
			if (in2 != null)
			{
				in2.close();
			}
		}
	}


	/**
	 * Strips spaces, but not tabs, from both ends, so "  key  " gives "key". Once trailing spaces
	 * are cut, the last char is never a space, so the length-1 bound in the second loop never
	 * stops a leading space from being removed. An all-space input becomes "".
	 */
	private String trim(String aSource)
	{
		int idx, lng;
		lng = aSource.length();
		while (lng > 0 && aSource.charAt(lng - 1) == ' ')
		{
			lng--;
		}
		String s = aSource.substring(0, lng);
		idx = 0;
		while (idx < s.length() - 1 && s.charAt(idx) == ' ')
		{
			idx++;
		}
		return s.substring(idx);
	}


	/**
	 * Returns "" for null or empty input. Otherwise it strips trailing spaces and tabs only, so an
	 * all-blank input also gives "".
	 */
	private String rTrim(String aSource)
	{
		if (aSource == null || aSource.equals(""))
		{
			return "";
		}

		int idx = aSource.length() - 1;
		while (idx >= 0 && (aSource.charAt(idx) == ' ' || aSource.charAt(idx) == '\t'))
		{
			idx--;
		}
		return aSource.substring(0, idx + 1);
	}


	/**
	 * Holds the platform line separator, whatever the name suggests. toString and save(DataOutput)
	 * use it, and BufferedWriter.newLine writes the same separator.
	 */
	private static final String CRLF = System.getProperty("line.separator");

	public static final Charset CHARSET_UTF_8 = Charset.forName("UTF-8");

	/**
	 * Items and separators are kept in insertion order, and every load, add and save works through
	 * this list.
	 */
	private final List<AbstractItem> _items = new LinkedList<AbstractItem>();
}
