package utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Simple WAV object based on streams (file output or input streams). It
 * can be in two modes - output or input. In output mode, it can only be
 * written; in input mode, it can only be read.
 * <p>
 * Only 16-bit signed files are supported. Samples are either mono (one sample)
 * or stereo (two samples giving left and right value). The trimAndWriteSample
 * methods accept values outside 16-bit space - in that case, the value is
 * trimmed to the nearest admissible value.
 */
public class WavObjectStream
{
	/** Maximum admissible 16-bit sample value */
	private static final int	MAX_SAMPLE	=	32767;
	/** Minimum admissible 16-bit sample value */
	private static final int	MIN_SAMPLE	=	-32768;

        /**
	* Channel mode of the WAV object.
	*/
	public enum StereoMode	{	MONO,
						STEREO};
	/**
        * Creates new output WAV file stream ready to write.
        * @param out	Output file output stream
        * @param accessType	Type of access to WAV file - either input or output
        * @param stereoMode	Either mono or stereo
        */
	public WavObjectStream(OutputStream out, AccessType accessType, StereoMode stereoMode)
	{
		// Only WRITE is accepted here. The channel mode comes from the caller, while the read
		// constructor takes it from the file header.
		if (accessType != AccessType.WRITE)
	  		throw new IllegalArgumentException("Cannot create input WAV object with this constructor");
		// Nothing is written to the stream yet. The header is only written by createNew(), which
		// every write and close requires first.
		_out			=	out;
		_accessType			=	accessType;
		_stereo			=	(stereoMode == StereoMode.STEREO);
	}

        /**
	* Creates new input WAV file stream ready to read.
	* @param in		Input WAV file stream
	* @param accessType	Type of access to WAV file - either input or output
	* @throws IOException	Thrown when read error in file stream occured or WAV file provided has unsupported channel count
	*/
	public WavObjectStream(InputStream in, AccessType accessType) throws IOException
	{
		// Only READ is accepted here. The header is parsed at once, so after construction the
		// length, frequency and channel mode are already known.
		if (accessType != AccessType.READ)
	  		throw new IllegalArgumentException("Cannot create output WAV object with this constructor");
		_in			=	in;
		_accessType			=	accessType;
		readWavHeader();
	}

        /**
	* Closes the WAV file object. After calling this method, the WAV file object
	* cannot be used any more.
	* @throws IOException	Thrown when write/read error in file stream occured
	*/
	public void close() throws IOException
	{
		if (_closed)
			throw new IOException("WAV object already closed.");
		// In write mode an object that was never given createNew() is rejected, and in that case
		// its stream is left open.
		if (_accessType == AccessType.WRITE){
			if (!_created)
				throw new IOException("WAV object not created yet. Use method createNew() first.");
			_out.close();
		}
		else
			_in.close();
		// Set only after the stream closed without an exception, so a failed close leaves the
		// object still marked open.
		_closed = true;
	}

        /**
	* Creates new WAV file in write mode only. The file must have 16-bit signed
	* samples and its sampling frequency can be arbitrary. The file length must
	* be known in advance and specified to be able to write the header.
	* @param samplingFrequency	Sampling frequency
	* @param length			Length of WAV output file in samples (per one channel)
	* @throws IOException		Thrown when write/read error in file stream occured
	*/
	public void createNew(int samplingFrequency, int length) throws IOException
	{
		if (_closed)
			throw new IOException("WAV object already closed.");
		if (_accessType != AccessType.WRITE)
			throw new IOException("Cannot create new WAV structures in input WAV object");
		// The header is written before the fields are set. If it fails with an IOException, the
		// object stays not created and writes keep being refused.
		createWavHeader(samplingFrequency, length);
		_length			=	length;
		_samplingFrequency		=	samplingFrequency;
		_created			=	true;
	}

        /**
	* Returns length of WAV file in samples (per one channel).
	* @return			Length of the WAV object in samples (per one channel)
	* @throws IOException		Thrown when write/read error in file stream occured
	*/
	public int getLength() throws IOException
	{
		if (_closed)
			throw new IOException("WAV object already closed.");
		// In read mode the length is known from the header, so only write mode needs createNew()
		// to have run.
		if ((_accessType == AccessType.WRITE)
			&& !_created)
	  		throw new IOException("WAV object not created yet. Use method createNew() first.");
		return _length;
	}

        /**
	* Returns sampling frequency of WAV file.
	* @return			Sampling frequency
	* @throws IOException		Thrown when write/read error in file stream occured
	*/
	public int getSamplingFrequency() throws IOException
	{
		if (_closed)
			throw new IOException("WAV object already closed.");
		// Same rule as getLength(): in read mode the value comes from the header.
		if ((_accessType == AccessType.WRITE)
			&& !_created)
	  		throw new IOException("WAV object not created yet. Use method createNew() first.");
		return _samplingFrequency;
	}

        /**
	* Returns <code>true</code> if this file contains stereo samples (two samples
	* for each time stamp) and <code>false</code> if it contains mono samples.
	* @return			<code>true</code> if the file contains stereo samples
	*/
	public boolean isStereo()
	{
		return _stereo;
	}

        /**
        * Reads one sample from input mono WAV file and returns it.
        * @return			Sample read; admissible range is from -32768 to 32767
        * @throws IOException	Thrown when read error in file stream occured
        */
	public int readSample() throws IOException
	{
		if (_closed)
			throw new IOException("WAV object already closed.");
		// The mode must match the file's channel count. A mono read on a stereo file would put
		// left and right samples out of step.
		if (_stereo)
			throw new IOException("Cannot read mono sample in stereo WAV object.");
		if (_accessType == AccessType.WRITE)
			throw new IOException("Cannot read from output WAV object.");
		return readSampleFromStream();
	}

        /**
        * Reads one sample from input stereo WAV file and returns it.
        * @return			Sample read; admissible range is from -32768 to 32767 (integer array of length two)
        * @throws IOException	Thrown when read error in file stream occured
        */
	public int[] readStereoSample() throws IOException
	{
		if (_closed)
			throw new IOException("WAV object already closed.");
		if (!_stereo)
			throw new IOException("Cannot read stereo sample in mono WAV object.");
		if (_accessType == AccessType.WRITE)
			throw new IOException("Cannot read from output WAV object.");
		// Index 0 is the left channel and index 1 the right, matching the order used by
		// writeSample(int, int).
		int[] samples = new int[2];
		samples[0] = readSampleFromStream();
		samples[1] = readSampleFromStream();
		return samples;
	}

        /**
	* Writes sample to mono output WAV file.
	* @param sample			Integer sample to be written (admissible range is from -32768 to 32767)
	* @throws IOException	Thrown when write error in file stream occured
	*/
	public void writeSample(int sample) throws IOException
	{
		if (_closed)
			throw new IOException("WAV object already closed.");
		if (_stereo)
			throw new IOException("Cannot write mono sample to stereo WAV object.");
		if (_accessType != AccessType.WRITE)
			throw new IOException("Cannot write sample to input WAV object");
		if (!_created)
			throw new IOException("Output WAV object not created yet. Use method createNew() first.");
		// No range check here. Only the low 16 bits are stored, so 40000 (0x9C40) would read back
		// as -25536. Use trimAndWriteSample for values that may be out of range.
		writeSampleToStream(sample);
	}

        /**
	* Writes sample to mono output WAV file.
	* @param sample			Floating-point sample to be converted to integer one and written (admissible range is from -32768 to 32767)
	* @throws IOException	Thrown when write error in file stream occured
	*/
	public void writeSample(float sample) throws IOException
	{
		// Rounds half away from zero, then writes without clamping. Out-of-range floats go through
		// an unchecked cast.
		writeSample(round(sample));
	}

        /**
	* Writes sample to mono output WAV file. Trims (in order to fit into admissible range) if necessary.
	* @param sampleOrig		Integer original sample to be trimmed if neccessary and written (admissible range is from -32768 to 32767)
	* @throws IOException	Thrown when write error in file stream occured
	*/
	public void trimAndWriteSample(int sampleOrig) throws IOException
	{
		int sample = sampleOrig;
		if (sample > MAX_SAMPLE)
			sample = MAX_SAMPLE;
		if (sample < MIN_SAMPLE)
			sample = MIN_SAMPLE;
	  	writeSample(sample);
	}

        /**
	* Writes sample to mono output WAV file. Trims (in order to fit into admissible range) if necessary.
	* @param sampleOrig		Floating point original sample to be converted, trimmed if neccessary and written (admissible range is from -32768 to 32767)
	* @throws IOException	Thrown when write error in file stream occured
	*/
	public void trimAndWriteSample(float sampleOrig) throws IOException
	{
		// Clamping is done on the float before rounding, so the (int) cast in round() always
		// receives a value within 16-bit range.
		float sample = sampleOrig;
		if (sample > MAX_SAMPLE)
			sample = MAX_SAMPLE;
		if (sample < MIN_SAMPLE)
			sample = MIN_SAMPLE;
	  	writeSample(round(sample));
	}

        /**
	* Writes two samples to stereo output WAV file.
	* @param sampleLeft		Integer sample for left channel to be written (admissible range is from -32768 to 32767)
	* @param sampleRight	Integer sample for right channel to be written (admissible range is from -32768 to 32767)
	* @throws IOException	Thrown when write error in file stream occured
	*/
	public void writeSample(int sampleLeft, int sampleRight) throws IOException
	{
		if (_closed)
			throw new IOException("WAV object already closed.");
		if (!_stereo)
			throw new IOException("Cannot write stereo sample to mono WAV object.");
		if (_accessType != AccessType.WRITE)
			throw new IOException("Cannot write sample to input WAV object");
		if (!_created)
			throw new IOException("Output WAV object not created yet. Use method createNew() first.");
		// Left is written before right. Each interleaved frame is 4 bytes.
		writeSampleToStream(sampleLeft);
		writeSampleToStream(sampleRight);
	}

        /**
	* Writes two samples to stereo output WAV file.
	* @param sampleLeft		Floating point sample for left channel to be converted to integer one and written (admissible range is from -32768 to 32767)
	* @param sampleRight	Floating point sample for right channel to be converted to integer one and written (admissible range is from -32768 to 32767)
	* @throws IOException	Thrown when write error in file stream occured
	*/
	public void writeSample(float sampleLeft, float sampleRight) throws IOException
	{
		writeSample(round(sampleLeft), round(sampleRight));
	}

        /**
	* Writes two samples to stereo output WAV file. Trims (in order to fit into admissible range) if necessary.
	* @param sampleLeftOrig		Original integer sample for left channel to be trimmed if necessary and written (admissible range is from -32768 to 32767)
	* @param sampleRightOrig	Original integer sample for right channel to be trimmed if necessary and written (admissible range is from -32768 to 32767)
	* @throws IOException	Thrown when write error in file stream occured
	*/
	public void trimAndWriteSample(int sampleLeftOrig, int sampleRightOrig) throws IOException
	{
		int sampleLeft = sampleLeftOrig;
		if (sampleLeft > MAX_SAMPLE)
			sampleLeft = MAX_SAMPLE;
		if (sampleLeft < MIN_SAMPLE)
			sampleLeft = MIN_SAMPLE;
		int sampleRight = sampleRightOrig;
		if (sampleRight > MAX_SAMPLE)
			sampleRight = MAX_SAMPLE;
		if (sampleRight < MIN_SAMPLE)
			sampleRight = MIN_SAMPLE;
	  	writeSample(sampleLeft, sampleRight);
	}

        /**
	* Writes two samples to stereo output WAV file. Trims (in order to fit into admissible range) if necessary.
	* @param sampleLeftOrig		Original floating point sample for left channel to be trimmed if necessary, converted to integer one and written (admissible range is from -32768 to 32767)
	* @param sampleRightOrig	Original floating point sample for right channel to be trimmed if necessary, converted to integer one and written (admissible range is from -32768 to 32767)
	* @throws IOException	Thrown when write error in file stream occured
	*/
	public void trimAndWriteSample(float sampleLeftOrig, float sampleRightOrig) throws IOException
	{
		float sampleLeft = sampleLeftOrig;
		if (sampleLeft > MAX_SAMPLE)
			sampleLeft = MAX_SAMPLE;
		if (sampleLeft < MIN_SAMPLE)
			sampleLeft = MIN_SAMPLE;
		float sampleRight = sampleRightOrig;
		if (sampleRight > MAX_SAMPLE)
			sampleRight = MAX_SAMPLE;
		if (sampleRight < MIN_SAMPLE)
			sampleRight = MIN_SAMPLE;
	  	writeSample(round(sampleLeft), round(sampleRight));
	}

        /**
        * Creates and writes WAV header.
	* @param samplingFrequency	Sampling frequency
	* @param length			Length of WAV output file in samples (per one channel)
        * @throws IOException	Thrown when write error in file stream occured
        */
	private void createWavHeader(int samplingFrequency, int length) throws IOException
	{
		// Bytes of sample data: 2 per channel per sample. For example, 44100 stereo samples give
		// 44100 << 2 = 176400 bytes. The long cast keeps the shift from overflowing int for large
		// lengths.
		long		b4 =		// data size in bytes
			(_stereo)
			? ((long)length << 2)
			: ((long)length << 1);

		_out.write("RIFF".getBytes());				// ChunkID = "RIFF"
		// RIFF size counts everything after this field: the 4-byte "WAVE", 24 bytes of fmt chunk
		// and 8 bytes of data-chunk header. That makes 36 plus the data. For the example above it
		// is 176436.
		writeDoubleWord(_out, b4 + 36L);				// ChunkSize = 36 + SubChunk2Size
	    _out.write("WAVEfmt ".getBytes());			// Format = "WAVE"; SubChunk1ID = "fmt "
	    writeDoubleWord(_out, 16L);					// SubChunk1Size = 16 (PCM)
		// Two 16-bit fields packed into one little-endian double word. The low word, 1 (PCM), is
		// written first, followed by the high word, the channel count (1 or 2).
		if (_stereo)
			writeDoubleWord(_out, 0x00020001L);		//   AudioFormat (PCM) & NumChannels (2 channels stereo)
		else
			writeDoubleWord(_out, 0x00010001L);		//   AudioFormat (PCM) & NumChannels (1 channel mono)
		writeDoubleWord(_out, samplingFrequency);	// SampleRate
		if (_stereo){
			// ByteRate = frequency × 4 bytes per stereo frame. 44100 Hz gives 176400.
			writeDoubleWord(_out, (long)samplingFrequency << 2);// ByteRate
			// The low word is BlockAlign 4 (two 2-byte samples), and the high word is
			// BitsPerSample 0x10 = 16.
			writeDoubleWord(_out, 0x00100004L);			// BlockAlign & BitsPerSample
		}
		else{
			writeDoubleWord(_out, (long)samplingFrequency << 1);// ByteRate
			// The low word is BlockAlign 2 (one 2-byte sample), and the high word is BitsPerSample
			// 16.
			writeDoubleWord(_out, 0x00100002L);			// BlockAlign & BitsPerSample
		}
		_out.write("data".getBytes());				// SubChunk2ID
		writeDoubleWord(_out, b4);					// SubChunk2Size

	}

        /**
        * Reads and returns one sample (mono) from WAV file input stream. Sample length is 16.
	*
        * @return			Integer sample; its admissible range is -32768 to +32767
        * @throws IOException	Thrown when read error in file stream occured
        */
	private int readSampleFromStream() throws IOException
	{
	    // Samples are little-endian: the low byte comes first.
	    int b1 = _in.read() & 0xFF;
	    int b2 = _in.read() & 0xFF;
		int res = b1 | (b2 << 8);
		// Reinterprets the unsigned 16-bit value as two's complement. 0xFFFF (65535) becomes -1,
		// and 0x8000 (32768) becomes -32768.
		if (res > 32767)		// convert from unsigned 16bit to signed 16bit (java does not support unsigned)
			res -= 65536;
		return res;
	}

        /**
	* Writes sample to the output stream as two bytes (little-endian).
	* @param sample			Sample to be written
	* @throws IOException	Thrown when write error in file stream occured
	*/
	private void writeSampleToStream(int sample) throws IOException
	{
	    // Low byte first. -1 becomes 0xFF 0xFF, and bits above 16 are dropped.
	    _out.write(sample & 0xFF);
	    _out.write((sample >>> 8) & 0xFF);
	}

        /**
	* Reads the WAV file header and sets WAV file object attributes.
	* @throws IOException	Thrown when read error in file stream occured or channel count is unsupported
	*/
	private void readWavHeader() throws IOException
	{
		int		b4;
		int		channelCount;

		// Fields are consumed in the same fixed order that createWavHeader writes them, totalling
		// 44 bytes. The ID and size values are read but not checked.
		readDoubleWordUnsigned(_in);	// ChunkID = "RIFF"
		readDoubleWordUnsigned(_in);	// ChunkSize
		readDoubleWordUnsigned(_in);	// Format = "WAVE"
		readDoubleWordUnsigned(_in);	// SubChunk1ID = "fmt "
		readDoubleWordUnsigned(_in);	// SubChunk1Size
		readWordUnsigned(_in);		// AudioFormat
		// Channel count is the high word of the field pair whose low word is AudioFormat, so it is
		// read as a separate word.
		channelCount = readWordUnsigned(_in);
		if (channelCount == 1)
			_stereo = false;
		else if (channelCount == 2)
			_stereo = true;
		else
			throw new IOException("Unsupported channel count (" + channelCount + ")");
		// The value is read as unsigned and then cast to int, so a rate above 2^31-1 would turn
		// negative.
		_samplingFrequency = (int)readDoubleWordUnsigned(_in);
		readDoubleWordUnsigned(_in);	// ByteRate
		readDoubleWordUnsigned(_in);	// BlockAlign & BitsPerSample
		readDoubleWordUnsigned(_in);	// SubChunk2ID
		// A data size of 2^31 or more becomes negative as an int. The unsigned shift (>>>) below
		// still yields the correct non-negative length, e.g. 0xFFFFFFFC >>> 2 = 0x3FFFFFFF.
		b4 = (int)readDoubleWordUnsigned(_in);		// SubChunk2Size
		if (_stereo)
			_length = b4 >>> 2;				// int unsigned
		else
			_length = b4 >>> 1;				// int unsigned
	}

        /**
	* Reads and returns four bytes from WAV file input stream.
	*
        * @param in		Input stream
        * @return			Four-byte word as long unsigned
        * @throws IOException	Thrown when read error in file stream occured
        */
	private long readDoubleWordUnsigned(InputStream in) throws IOException
	{
	    int b1 = in.read() & 0xFF;
	    int b2 = in.read() & 0xFF;
	    int b3 = in.read() & 0xFF;
	    int b4 = in.read() & 0xFF;
	    // Widening to long before shifting keeps byte b4 from landing in the int sign bit. With
	    // int arithmetic, 0x80 << 24 would be negative and would sign-extend the result.
	    return b1 | ((long)b2 << 8) | ((long)b3 << 16) | ((long)b4 << 24);
	}

        /**
	* Reads and returns two bytes from WAV file input stream.
	*
        * @param in		Input stream
        * @return			Double-byte word as int unsigned
        * @throws IOException	Thrown when read error in file stream occured
        */
	private int readWordUnsigned(InputStream in) throws IOException
	{
	    int b1 = _in.read() & 0xFF;
	    int b2 = _in.read() & 0xFF;
	    return b1 | (b2 << 8);
	}

        /**
	* Writes the lower four bytes of the value into output stream.
	*
	* @param out			Output stream
	* @param doubleWord		Value to write
	* @throws IOException	Thrown when write error in file stream occured
	*/
	private void writeDoubleWord(OutputStream out, long doubleWord) throws IOException
	{
		// Only the low 32 bits are written, lowest byte first, so a long above 0xFFFFFFFF is
		// silently truncated.
		_out.write((int)(doubleWord & 0x000000FFL));			// little-endian
		_out.write((int)((doubleWord >>> 8) & 0x000000FFL));
		_out.write((int)((doubleWord >>> 16) & 0x000000FFL));
		_out.write((int)((doubleWord >>> 24) & 0x000000FFL));
	}

        /**
	* For a floating point value, finds the nearest integer value.
	*
	* @param value		Floating point value to find the nearest integer value for
	* @return			Nearest integer value
	*/
	private static int round(float value)
	{
		// The (int) cast truncates toward zero, so adding or subtracting 0.5 rounds half away from
		// zero: 2.5 gives 3, and -2.5 gives -3.
		if (value >= 0)
			return (int)(value + 0.5f);
		else
			return (int)(value - 0.5f);
	}

	/** WAV object access type */
	public enum AccessType
	{
		READ,
		WRITE
	}

		/** Closed flag */
		private boolean			_closed		=	false;
		/** Wave data flag created */
		private boolean			_created		=	false;
		/** Input stream */
		private InputStream		_in			=	null;
		/** Output stream */
		private OutputStream		_out			=	null;
		/** Sampling frequency */
		private int			_samplingFrequency 	= 	0;
		/** Stereo flag */
		private boolean			_stereo		=	false;
		/** Wave data written sample count */
		private int			_writtenSampleCount	= 	0;
		/** Wave data length */
		private int			_length			=	0;
		/** Access type */
		private AccessType	        _accessType		=	null;

}
