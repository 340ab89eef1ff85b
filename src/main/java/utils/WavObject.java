package utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

/**
* Class that handles generic WAV objects stored either on disk or in memory.
* Input WAV objects are read-only and output WAV objects are write-only; both can be
* backed by a file or by data in memory.
* The sample size of all WAV files is set to 16 bits per channel.
*/
public class WavObject {

  /** Access type for new object (read only or write only) */
  public enum AccessType {READ, WRITE}

  /** Stereo or mono nature of output WAV objects */
  public enum StereoMode {MONO, STEREO}

  /* File reading buffer size for input WAV files */
  private static final int DEFAULT_FILE_READ_BUFFER_SIZE = 2048;

  /* File writing buffer size for output WAV files */
  private static final int FILE_WRITE_BUFFER_SIZE = 16384;

  /**
   * Constructor for new output WAV objects in memory.
   * @param accessType Must be 'WRITE'
   * @param stereoMode Stereo or mono mode of the new object
   * @throws java.lang.IllegalArgumentException If the access type is 'READ'
   */
  public WavObject(AccessType accessType, StereoMode stereoMode) {
    if (accessType != AccessType.WRITE) throw new IllegalArgumentException("Cannot create input WAV object with this constructor");
    _fileName = null;
    _isFile = false;
    _accessType = accessType;
    _stereo = (stereoMode == StereoMode.STEREO);
  }

  /**
   * Constructor for input (access type = READ) files in filesystem.
   * @param fileName WAV filename
   * @param accessType Must be 'READ'
   * @throws java.lang.IllegalArgumentException If the access type is 'WRITE'
   * @throws java.io.IOException If error accessing the WAV file or its format is not supported
   */
  public WavObject(String fileName, AccessType accessType) throws IOException {
    if (accessType != AccessType.READ) throw new IllegalArgumentException("Cannot create output WAV object with this constructor");
    _fileName = fileName;
    _isFile = true;
    _accessType = accessType;
    _raf = new RandomAccessFile(_fileName, "r");
    _fileReadBuffer = new byte[_fileReadBufferSize];
    // The header must be parsed first, because isWavFileStereo reads the channel count at the fmt
    // address found here.
    readWavHeader();
    _stereo = isWavFileStereo();
  }

  /**
   * Constructor for new output WAV instances within a filesystem.
   * @param fileName Name of WAV file
   * @param accessType Must be 'WRITE'
   * @param stereoMode Stereo or mono mode of the new object
   * @throws java.lang.IllegalArgumentException If the access type is 'READ'
   * @throws java.io.IOException If error opening the WAV file
   */
  public WavObject(String fileName, AccessType accessType, StereoMode stereoMode) throws IOException {
    // The header is not written here; createNew writes it and must be called before any sample is
    // written.
    if (accessType != AccessType.WRITE) throw new IllegalArgumentException("Cannot create input WAV object with this constructor");
    _fileName = fileName;
    _isFile = true;
    _accessType = accessType;
    _stereo = (stereoMode == StereoMode.STEREO);
    _raf = new RandomAccessFile(_fileName, "rw");
    _fileWriteBuffer = new byte[FILE_WRITE_BUFFER_SIZE];
    _fileReadBuffer = new byte[_fileReadBufferSize];
  }

  /**
   * Constructor for mono input WAV instances in memory.
   * @param inputData Vector containing the WAV sample data
   * @param accessType Must be 'READ'
   * @param stereoMode Must be 'MONO'
   * @throws java.lang.IllegalArgumentException If the access type is 'WRITE' or stereo mode is 'STEREO'
   */
  public WavObject(int[] inputData, AccessType accessType, StereoMode stereoMode) {
    if (accessType != AccessType.READ) throw new IllegalArgumentException("Cannot create output WAV object with this constructor");
    if (stereoMode == StereoMode.STEREO) throw new IllegalArgumentException("Cannot create stereo WAV object with this constructor");
    _fileName = null;
    _isFile = false;
    _inputDataMono = inputData;
    _inputLength = inputData.length;
    _stereo = false;
  }

  /**
   * Constructor for stereo input WAV instances in memory.
   * @param inputDataLeft Vector containing the left channel WAV sample data
   * @param inputDataRight Vector containing the right channel WAV sample data
   * @param accessType Must be 'READ'
   * @param stereoMode Must be 'STEREO'
   * @throws java.lang.IllegalArgumentException If the access type is 'WRITE' or stereo mode is 'MONO'
   */
  public WavObject(int[] inputDataLeft, int[] inputDataRight, AccessType accessType, StereoMode stereoMode) {
    if (accessType != AccessType.READ) throw new IllegalArgumentException("Cannot create output WAV object with this constructor");
    if (stereoMode == StereoMode.MONO) throw new IllegalArgumentException("Cannot create mono WAV object with this constructor");
    _fileName = null;
    _isFile = false;
    _inputDataLeft = inputDataLeft;
    _inputDataRight = inputDataRight;
    _inputLength = inputDataLeft.length;
    _stereo = true;
  }

  /**
   * Locks the WAV file in exclusive mode
   * @throws java.io.IOException If error accessing WAV file or it is already exclusively locked
   */
  public void lockFile() throws IOException {
    if (_closed) throw new IOException("WAV object already closed.");
    if (!_isFile) throw new IOException("WAV object is not a file.");
    if (_fileLock != null) throw new IOException("WAV file already locked.");
    // Reopened in rw mode because an exclusive lock needs a writable channel; tryLock returns null
    // when another program holds an overlapping lock.
    _raf.close();
    _raf = new RandomAccessFile(_fileName, "rw");
    _fileLock = _raf.getChannel().tryLock();
    if (_fileLock == null) throw new IOException("WAV file already locked with another WAV object or another process");
  }

  /**
   * Unlocks the WAV file
   * @throws java.io.IOException If the WAV object is already closed
   */
  public void unlockFile() throws IOException {
    if (_closed) throw new IOException("WAV object already closed.");
    // Does nothing when no lock is held.
    if (_fileLock != null) {
      _fileLock.release();
      _fileLock = null;
    }
  }

  /**
   * Closes an open WAV object and frees the resources to make them available to the Java garbage collector
   * @throws java.io.IOException If error accessing WAV file or data structures
   */
  public void close() throws IOException {
    if (_closed) throw new IOException("WAV object already closed.");
    if (_fileLock != null) {
      _fileLock.release();
      _fileLock = null;
    }
    if (_accessType == AccessType.WRITE) {
      // Output objects must be created before closing; for files, pending samples are flushed and
      // the header length fields updated before the file is closed.
      if (!_created) throw new IOException("WAV object not created yet. Use method createNew() first.");
      if (_isFile) {
        saveOutBufferToFileAndUpdateLength();
        _raf.close();
      }
    } else {
      if (_isFile) _raf.close();
      else {
        if (_stereo) {
          _inputDataLeft = null;
          _inputDataRight = null;
        }
        else _inputDataMono = null;
        _inputLength = 0;
      }
    }
    _closed = true;
  }

  /**
   * Creates a new (totally empty) output WAV object
   * @param samplingFrequency Sampling frequency of the new object in Hz (samples per second)
   * @throws java.io.IOException If error accessing data structures or the object is not an output object
   */
  public void createNew(int samplingFrequency) throws IOException {
    if (_closed) throw new IOException("WAV object already closed.");
    if (_accessType != AccessType.WRITE) throw new IOException("Cannot create new WAV structures in input WAV object");
    if (_isFile) createWavHeader(samplingFrequency);
    else if (_stereo) {
      _outputDataLeft = new WavOutputDynamicBuffer();
      _outputDataRight = new WavOutputDynamicBuffer();
    }
    else _outputDataMono = new WavOutputDynamicBuffer();
    _samplingFrequency = samplingFrequency;
    _created = true;
  }

  /**
   * Deletes an output WAV object and the related WAV file (if it is a disk file,
   * which must have been closed with method close() first). Deletes all the data
   * structures to make them available to the Java garbage collector.
   * @throws java.io.IOException If error accessing WAV file or data structures
   */
  public void delete() throws IOException {
    if (_accessType != AccessType.WRITE) throw new IOException("Cannot free input WAV object");
    if (!_created) throw new IOException("WAV object not created yet. Use method createNew() first.");
    if (_isFile) {
      // A file-backed output object must be closed before its file is deleted; memory objects need
      // no close.
      if (!_closed) throw new IOException("WAV object is open. Use method close() first.");
      File file = new File(_fileName);
      file.delete();
      _fileReadBuffer = null;
      _fileWriteBuffer = null;
    } else {
      if (_stereo) {
        _outputDataLeft = null;
        _outputDataRight = null;
      } else _outputDataMono = null;
    }
    _writtenSampleCount = 0;
    _fileWriteBufferCounter = 0;
    // Marking the object closed and not created makes any later call throw, including a second
    // delete.
    _closed = true;
    _created = false;
  }

  /**
   * Flushes the write buffer of an output WAV object and updates the length fields
   * @throws java.io.IOException If error accessing WAV file
   */
  public void flushBuffer() throws IOException {
    if (_closed) throw new IOException("WAV object already closed.");
    if (_accessType != AccessType.WRITE) throw new IOException("Cannot flush buffer to input WAV object");
    if (!_created) throw new IOException("Output WAV object not created yet. Use method createNew() first.");
    if (_isFile) saveOutBufferToFileAndUpdateLength();
  }

  /**
   * Gets the file handle of a WAV object
   * @return The RandomAccessFile handle to the open file
   * @throws java.io.IOException If the WAV object is closed or it is not a file
   */
  public RandomAccessFile getFile() throws IOException {
    if (_closed) throw new IOException("WAV object already closed.");
    if (!_isFile) throw new IOException("Cannot get file handle of WAV object in memory");
    return _raf;
  }

  /**
   * Returns the length of a WAV object in samples
   * @return The number of samples in the WAV object. If it is a stereo WAV object
   * the number of samples of each data stream is returned.
   * @throws java.io.IOException If error acessing WAV file
   */
  public int getLength() throws IOException {
    if (_closed) throw new IOException("WAV object already closed.");
    if (_accessType == AccessType.WRITE) {
      if (!_created) throw new IOException("WAV object not created yet. Use method createNew() first.");
      // Adds the frames still in the write buffer, at 4 bytes per stereo frame and 2 per mono
      // sample. With 1000 frames flushed and 400 buffered stereo bytes, the length is 1100.
      if (_isFile) return _writtenSampleCount + (_fileWriteBufferCounter >>> (_stereo ? 2 : 1));
      else if (_stereo) return _outputDataLeft.getLength();
      else return _outputDataMono.getLength();
    } else {
      if (_isFile) {
        // The data chunk size is in bytes; a stereo frame is 4 bytes and a mono sample 2.
        if (_stereo) return (int)(_dataBlockSize >>> 2);
        return (int)(_dataBlockSize >>> 1);
      }
      return _inputLength;
    }
  }

  /**
   * Returns the sampling frequency of a WAV object
   * @return The sampling frequency of this WAV object in Hz (samples per second)
   * @throws java.io.IOException If error accessing the WAV file
   */
  public int getSamplingFrequency() throws IOException {
    if (_closed) throw new IOException("WAV object already closed.");
    if (_accessType == AccessType.WRITE) {
      if (!_created) throw new IOException("WAV object not created yet. Use method createNew() first.");
      return _samplingFrequency;
    } else {
      // In the fmt chunk the sampling rate follows the 2-byte format and 2-byte channel fields.
      if (_isFile) return (int)readDoubleWordUnsigned(_formatBlockAddress + 4);
      else throw new IOException("Cannot obtain sampling frequency of input WAV object in memory");
    }
  }

  /**
   * Returns whether this WAV object is stereo or not
   *
   * @return 'true' if it is a stereo WAV, 'false' if it is mono
   */
  public boolean isStereo() {
    return _stereo;
  }

  /**
   * Returns a sample from a mono WAV object
   * @param index Sample index
   * @return The sample value
   * @throws java.io.IOException If error acessing WAV file or index out of bounds
   */
  public int readSample(final int index) throws IOException {
    if (_closed) throw new IOException("WAV object already closed.");
    if (_stereo) throw new IOException("Cannot read mono sample in stereo WAV object.");
    if (_accessType == AccessType.WRITE) {
      if (!_created) throw new IOException("Output WAV object not created yet. Use method createNew() first.");
      if (_isFile) {
        // Pending samples are flushed first so the file read sees everything written so far.
        saveOutBufferToFileAndUpdateLength();
        return readSampleFromBuffer(44L + (index << 1));
      }
      else return _outputDataMono.readSample(index);
    } else {
      if (_isFile) return readSampleFromBuffer(_dataBlockAddress + (index << 1));
      else {
        if (index >= _inputLength) throw new IOException("Index " + index + " out of bounds " + _inputLength);
        return _inputDataMono[index];
      }
    }
  }

  /**
   * Returns a sample from a stereo WAV object left channel
   * @param index Sample index
   * @return The sample value
   * @throws java.io.IOException If error acessing WAV file or index out of bounds
   */
  public int readSampleLeft(final int index) throws IOException {
    if (_closed) throw new IOException("WAV object already closed.");
    if (!_stereo) throw new IOException("Cannot read stereo sample in mono WAV object.");
    if (_accessType == AccessType.WRITE) {
      if (!_created) throw new IOException("Output WAV object not created yet. Use method createNew() first.");
      if (_isFile) {
        saveOutBufferToFileAndUpdateLength();
        return readSampleFromBuffer(44L + (index << 2));
      }
      else return _outputDataLeft.readSample(index);
    } else {
      if (_isFile) return readSampleFromBuffer(_dataBlockAddress + (index << 2));
      else {
        if (index >= _inputLength) throw new IOException("Index " + index + " out of bounds " + _inputLength);
        return _inputDataLeft[index];
      }
    }
  }

  /**
   * Returns a sample from a stereo WAV object right channel
   * @param index Sample index
   * @return The sample value
   * @throws java.io.IOException If error acessing WAV file or index out of bounds
   */
  public int readSampleRight(final int index) throws IOException {
    if (_closed) throw new IOException("WAV object already closed.");
    if (!_stereo) throw new IOException("Cannot read stereo sample in mono WAV object.");
    if (_accessType == AccessType.WRITE) {
      if (!_created) throw new IOException("Output WAV object not created yet. Use method createNew() first.");
      if (_isFile) {
        saveOutBufferToFileAndUpdateLength();
        // The right sample follows the 2-byte left sample within each 4-byte frame.
        return readSampleFromBuffer(46L + (index << 2));
      }
      else return _outputDataRight.readSample(index);
    } else {
      if (_isFile) return readSampleFromBuffer(_dataBlockAddress + 2 + (index << 2));
      else {
        if (index >= _inputLength) throw new IOException("Index " + index + " out of bounds " + _inputLength);
        return _inputDataRight[index];
      }
    }
  }

  /**
   * Sets the read buffer size in bytes. Default size is 2048 bytes.
   * @param sizeInBytes Read buffer size in bytes (it can not be lower than 2048)
   * @throws java.io.IOException If the buffer size is lower than 2048
   */
  public void setFileReadBufferSize(final int sizeInBytes) throws IOException {
    if (sizeInBytes < 2048) throw new IOException("Buffer size must be at least 2048");
    _fileReadBufferSize = sizeInBytes;
    // The old window indexes into the previous array, so it is invalidated before the array is
    // replaced.
    resetFileReadBuffer();
    _fileReadBuffer = new byte[_fileReadBufferSize];
  }

  /**
   * Writes a new sample to a mono WAV object
   * @param sample Sample value
   * @throws java.io.IOException If error writing to WAV file
   */
  public void writeSample(final int sample) throws IOException {
    if (_closed) throw new IOException("WAV object already closed.");
    if (_stereo) throw new IOException("Cannot write mono sample to stereo WAV object.");
    if (_accessType != AccessType.WRITE) throw new IOException("Cannot write sample to input WAV object");
    if (!_created) throw new IOException("Output WAV object not created yet. Use method createNew() first.");
    if (_isFile) {
      // Only the low 16 bits are stored, little-endian, so out-of-range values wrap rather than
      // clip; trimAndWriteSample clips first.
      _fileWriteBuffer[_fileWriteBufferCounter++] = (byte)(sample & 0xFF);
      _fileWriteBuffer[_fileWriteBufferCounter++] = (byte)((sample >>> 8) & 0xFF);
      // FILE_WRITE_BUFFER_SIZE is a multiple of 4, so the byte counter hits it exactly in both
      // mono and stereo mode.
      if (_fileWriteBufferCounter ==  FILE_WRITE_BUFFER_SIZE) saveOutBufferToFileAndUpdateLength();
      // A cached read window may be stale after this write, so it is dropped; reads also flush the
      // write buffer before reading.
      resetFileReadBuffer();
    }
    else _outputDataMono.addSample(sample);
  }

  /**
   * Writes a new sample to a mono WAV object
   * @param sample Sample value
   * @throws java.io.IOException If error writing to WAV file
   */
  public void writeSample(final float sample) throws IOException {
    writeSample(round(sample));
  }

  /**
   * Writes a new sample to a mono WAV object. If the sample value exceeds the 16-bit range
   * it is clipped to these limiting values.
   * @param sampleOrig Sample value
   * @throws java.io.IOException If error writing to WAV file
   */
  public void trimAndWriteSample(final int sampleOrig) throws IOException {
    int sample = sampleOrig;
    if (sample > 32767) sample = 32767;
    if (sample < -32768) sample = -32768;
    writeSample(sample);
  }

  /**
   * Writes a new sample to a mono WAV object. If the sample value exceeds the 16-bit range
   * it is clipped to these limiting values.
   * @param sampleOrig Sample value
   * @throws java.io.IOException If error writing to WAV file
   */
  public void trimAndWriteSample(final float sampleOrig) throws IOException {
    float sample = sampleOrig;
    // Clipping happens before rounding, so 32767.4 becomes exactly 32767.
    if (sample > 32767) sample = 32767;
    if (sample < -32768) sample = -32768;
    writeSample(round(sample));
  }

  /**
   * Writes a new sample to a stereo WAV object
   * @param sampleLeft Sample value for the left channel
   * @param sampleRight Sample value for the right channel
   * @throws java.io.IOException If error writing to WAV file
   */
  public void writeSample(final int sampleLeft, final int sampleRight) throws IOException {
    if (_closed) throw new IOException("WAV object already closed.");
    if (!_stereo) throw new IOException("Cannot write stereo sample to mono WAV object.");
    if (_accessType != AccessType.WRITE) throw new IOException("Cannot write sample to input WAV object");
    if (!_created) throw new IOException("Output WAV object not created yet. Use method createNew() first.");
    if (_isFile) {
      _fileWriteBuffer[_fileWriteBufferCounter++] = (byte)(sampleLeft & 0xFF);
      _fileWriteBuffer[_fileWriteBufferCounter++] = (byte)((sampleLeft >>> 8) & 0xFF);
      _fileWriteBuffer[_fileWriteBufferCounter++] = (byte)(sampleRight & 0xFF);
      _fileWriteBuffer[_fileWriteBufferCounter++] = (byte)((sampleRight >>> 8) & 0xFF);
      if (_fileWriteBufferCounter ==  FILE_WRITE_BUFFER_SIZE) saveOutBufferToFileAndUpdateLength();
      resetFileReadBuffer();
    }
    else {
      _outputDataLeft.addSample(sampleLeft);
      _outputDataRight.addSample(sampleRight);
    }
  }

  /**
   * Writes a new sample to a stereo WAV object
   * @param sampleLeft Sample value for the left channel
   * @param sampleRight Sample value for the right channel
   * @throws java.io.IOException If error writing to WAV file
   */
  public void writeSample(final float sampleLeft, final float sampleRight) throws IOException {
    writeSample(round(sampleLeft), round(sampleRight));
  }

  /**
   * Writes a new sample to a stereo WAV object. If the sample value exceeds the 16-bit range
   * it is clipped to these limiting values.
   * @param sampleLeftOrig Sample value for the left channel
   * @param sampleRightOrig Sample value for the right channel
   * @throws java.io.IOException If error writing to WAV file
   */
  public void trimAndWriteSample(final int sampleLeftOrig, final int sampleRightOrig) throws IOException {
    int sampleLeft = sampleLeftOrig;
    if (sampleLeft > 32767) sampleLeft = 32767;
    if (sampleLeft < -32768) sampleLeft = -32768;
    int sampleRight = sampleRightOrig;
    if (sampleRight > 32767) sampleRight = 32767;
    if (sampleRight < -32768) sampleRight = -32768;
    writeSample(sampleLeft, sampleRight);
  }

  /**
   * Writes a new sample to a stereo WAV object. If the sample value exceeds the 16-bit range
   * it is clipped to these limiting values.
   * @param sampleLeftOrig Sample value for the left channel
   * @param sampleRightOrig Sample value for the right channel
   * @throws java.io.IOException If error writing to WAV file
   */
  public void trimAndWriteSample(final float sampleLeftOrig, final float sampleRightOrig) throws IOException {
    float sampleLeft = sampleLeftOrig;
    if (sampleLeft > 32767) sampleLeft = 32767;
    if (sampleLeft < -32768) sampleLeft = -32768;
    float sampleRight = sampleRightOrig;
    if (sampleRight > 32767) sampleRight = 32767;
    if (sampleRight < -32768) sampleRight = -32768;
    writeSample(round(sampleLeft), round(sampleRight));
  }

  /**
   * Growable sample store for in-memory output objects, kept as a list of 8192-int chunks. Samples
   * are stored as full ints with no 16-bit truncation.
   */
  private class WavOutputDynamicBuffer {
    private final static int SHIFT = 13;
    private final static int BUFFER_SIZE = 1 << SHIFT;
    private final static int MASK = BUFFER_SIZE - 1;

    private void addSample(int sample) {
      if (_counter == 0) {
        // A new chunk is allocated only when the previous one is full and the counter has wrapped
        // to 0, so earlier samples are never copied as the buffer grows.
        _buffers.add(new int[BUFFER_SIZE]);
        _bufferCount++;
      }
      _buffers.get(_bufferCount - 1)[_counter] = sample;
      _counter++;
      _totalLength++;
      if (_counter == BUFFER_SIZE) _counter = 0;
    }

    private int getLength() {
      return _totalLength;
    }

    private int readSample(final int index) {
      if ((index < 0) || (index >= _totalLength)) {
        if (_totalLength == 0) throw new IndexOutOfBoundsException("Buffer is empty");
        else throw new IndexOutOfBoundsException("Sample index " + index + " out of boundaries (0 to " + (_totalLength - 1) + ")");
      }
      // The upper index bits select the chunk and the low 13 bits the offset in it; index 10000
      // maps to chunk 1, offset 1808.
      return _buffers.get(index >>> SHIFT)[index & MASK];
    }

    private int _bufferCount = 0;
    private final List<int[]> _buffers = new ArrayList<>();
    private int _counter = 0;
    private int _totalLength = 0;
  }

  private void createWavHeader(final int samplingFrequency) throws IOException {
    // Truncates earlier content, since the rw open in the constructor keeps an existing file's
    // bytes.
    _raf.setLength(0);
    _raf.writeBytes("RIFF");
    // Sizes for an empty data chunk; the RIFF size counts the 36 header bytes after this field.
    // Both sizes are rewritten by saveOutBufferToFileAndUpdateLength. The finished header is
    // always 44 bytes, which is why output files keep sample data from offset 44.
    writeDoubleWord(36);
    _raf.writeBytes("WAVEfmt ");
    writeDoubleWord(16);
    // Packs two 16-bit fields into one little-endian double word: audio format 1 (PCM) in the low
    // word and the channel count in the high word. So 2 << 16 | 1 = 131073 and 1 << 16 | 1 =
    // 65537.
    if (_stereo) writeDoubleWord(131073); // Wav block PCM, stereo
    else writeDoubleWord(65537); // Wav block PCM, mono
    writeDoubleWord(samplingFrequency);
    if (_stereo) {
      writeDoubleWord((long)samplingFrequency << 2); // bytes per second in all channels
      // Block align 4 in the low word and 16 bits per sample in the high word: 16 << 16 | 4 =
      // 1048580.
      writeDoubleWord(1048580);  // Block align; 16 bits
    } else {
      writeDoubleWord((long)samplingFrequency << 1); // bytes per second
      // Block align 2 in the low word and 16 bits in the high word: 16 << 16 | 2 = 1048578.
      writeDoubleWord(1048578);  // Block align; 16 bits
    }
    _raf.writeBytes("data");
    writeDoubleWord(0);
  }

  private void readWavHeader() throws IOException {
    _raf.seek(0);
    byte[] buf = new byte[4];
    _raf.read(buf);
    if (!"RIFF".equals(new String(buf))) throw new IOException("Unknown WAV file format (RIFF expected)");
    _raf.seek(8);
    _raf.read(buf);
    if (!"WAVE".equals(new String(buf))) throw new IOException("Unknown WAV file format (WAVE expected)");
    _dataBlockAddress = 0;
    _formatBlockAddress = 0;
    long adr = 12;
    // Walks the RIFF chunk list: each chunk has a 4-byte id and a 4-byte length before its body,
    // so the next chunk is at adr + len + 8, plus one pad byte when len is odd. The walk ends when
    // fewer than 4 id bytes remain, and a later chunk with the same id replaces an earlier one.
    while (true) {
      _raf.seek(adr);
      int r = _raf.read(buf);
      if (r != 4) break;
      long len = readDoubleWordUnsigned(adr + 4);
      String s = new String(buf);
      if ("data".equals(s)) {
        _dataBlockAddress = adr + 8;
        _dataBlockSize = len;
      } else if ("fmt ".equals(s)) _formatBlockAddress = adr + 8;
      adr = adr + len + 8 + (len & 1);
    }
    if (_formatBlockAddress == 0) throw new IOException("WAV format data not found (fmt expected)");
    if (_dataBlockAddress == 0) throw new IOException("WAV data not found (data expected)");
    // Offsets within fmt: 0 is the audio format (1 is PCM), 2 the channel count, 14 the bits per
    // sample. Only 16-bit PCM with one or two channels is accepted.
    int n = readWordUnsigned(_formatBlockAddress);
    if (n != 1) throw new IOException("Unsupported audio format (" + n + ")");
    n = readWordUnsigned(_formatBlockAddress + 2);
    if ((n != 1) && (n != 2)) throw new IOException("Unsupported channel count (" + n + ")");
    n = readWordUnsigned(_formatBlockAddress + 14);
    if (n != 16) throw new IOException(n + "-bit WAV format is not supported");
  }

  private boolean isWavFileStereo() throws IOException {
    int channels = readWordUnsigned(_formatBlockAddress + 2);
    if (channels == 1) return false;
    if (channels == 2) return true;
    throw new IOException("Unsupported channel count (" + channels + ")");
  }

  private int readSampleFromBuffer(final long adr) throws IOException {
    if (adr < _fileReadBufferBottom) {
      // Moving backwards, the window is placed so that adr sits 128 bytes below its top, so a
      // reader stepping back keeps hitting the buffer. With a 2048-byte buffer and adr 10000, the
      // window covers 8080 to 10126.
      _fileReadBufferBottom = adr - _fileReadBufferSize + 128;
      if (_fileReadBufferBottom < 0) _fileReadBufferBottom = 0;
      // The top is two bytes short of the buffer end so that index + 1 always falls inside the
      // buffer.
      _fileReadBufferTop = _fileReadBufferBottom + _fileReadBufferSize - 2;
      _raf.seek(_fileReadBufferBottom);
      _raf.read(_fileReadBuffer);
    }
    if (adr > _fileReadBufferTop) {
      // Moving forwards, or after a reset when both bounds are -1, the window starts at adr.
      _fileReadBufferBottom = adr;
      _fileReadBufferTop = _fileReadBufferBottom + _fileReadBufferSize - 2;
      _raf.seek(_fileReadBufferBottom);
      _raf.read(_fileReadBuffer);
    }
    int index = (int)(adr - _fileReadBufferBottom);
    int result = _fileReadBuffer[index] & 0xFF;
    result |= (_fileReadBuffer[index + 1] & 0xFF) << 8;
    // Reinterprets the unsigned 16-bit value as signed two's complement; bytes FF FF give 65535,
    // which is returned as -1.
    if (result > 32767) result -= 65536;
    return result;
  }

  private void resetFileReadBuffer() {
    // Bounds of -1 mean there is no valid window: every address then exceeds the top and forces a
    // reload.
    _fileReadBufferBottom = -1;
    _fileReadBufferTop = -1;
  }

  private void saveOutBufferToFileAndUpdateLength() throws IOException {
    if (_fileWriteBufferCounter != 0) {
      if (_stereo) {
        // Data starts right after the 44-byte header written by createWavHeader; each stereo frame
        // takes 4 bytes and each mono sample 2.
        _raf.seek(44 + (_writtenSampleCount << 2));
        _raf.write(_fileWriteBuffer, 0, _fileWriteBufferCounter);
        _writtenSampleCount += (_fileWriteBufferCounter >>> 2);
      } else {
        _raf.seek(44 + (_writtenSampleCount << 1));
        _raf.write(_fileWriteBuffer, 0, _fileWriteBufferCounter);
        _writtenSampleCount += (_fileWriteBufferCounter >>> 1);
      }
      _fileWriteBufferCounter = 0;
      long b4;
      if (_stereo) b4 = _writtenSampleCount << 2;
      else b4 = _writtenSampleCount << 1;
      // Offset 40 holds the data chunk size and offset 4 the RIFF size, which is that size plus
      // 36. For 1000 stereo frames these are 4000 and 4036.
      writeDoubleWord(40, b4);
      b4 += 36;
      writeDoubleWord(4, b4);
      // The read window may hold bytes from before this write, so it is invalidated.
      resetFileReadBuffer();
    }
  }

  private long readDoubleWordUnsigned(long address) throws IOException {
    _raf.seek(address);
    _raf.read(buf4);
    long result = buf4[0] & 0xFF;
    result |= (long)(buf4[1] & 0xFF) << 8;
    result |= (long)(buf4[2] & 0xFF) << 16;
    result |= (long)(buf4[3] & 0xFF) << 24;
    return result;
  }

  private int readWordUnsigned(long address) throws IOException {
    _raf.seek(address);
    _raf.read(buf2);
    int result = buf2[0] & 0xFF;
    result |= (buf2[1] & 0xFF) << 8;
    return result;
  }

  private int readWordUnsigned() throws IOException {
    _raf.read(buf2);
    int result = buf2[0] & 0xFF;
    result |= (buf2[1] & 0xFF) << 8;
    return result;
  }

  /**
   * Writes a little-endian double word at the current file position, so the header fields depend
   * on the order of these calls.
   */
  private void writeDoubleWord(long doubleWord) throws IOException {
    buf4[0] = (byte)(doubleWord & 0xFF);
    buf4[1] = (byte)((doubleWord >>> 8) & 0xFF);
    buf4[2] = (byte)((doubleWord >>> 16) & 0xFF);
    buf4[3] = (byte)((doubleWord >>> 24) & 0xFF);
    _raf.write(buf4);
  }

  private void writeDoubleWord(long address, long doubleWord) throws IOException {
    _raf.seek(address);
    buf4[0] = (byte)(doubleWord & 0xFF);
    buf4[1] = (byte)((doubleWord >>> 8) & 0xFF);
    buf4[2] = (byte)((doubleWord >>> 16) & 0xFF);
    buf4[3] = (byte)((doubleWord >>> 24) & 0xFF);
    _raf.write(buf4);
  }

  private static int round(final float value) {
    // Casting truncates toward zero, so adding or subtracting 0.5 rounds halves away from zero:
    // 2.5 gives 3 and -2.5 gives -3.
    if (value >= 0) return (int)(value + 0.5f);
    return (int)(value - 0.5f);
  }

  private final byte[] buf2 = new byte[2];
  private final byte[] buf4 = new byte[4];
  private AccessType _accessType;
  private boolean _closed = false;
  private boolean _created = false;
  private RandomAccessFile _raf;
  private FileLock _fileLock = null;
  private String _fileName;
  private byte[] _fileReadBuffer = null;
  private long _fileReadBufferBottom = -1;
  private int _fileReadBufferSize = DEFAULT_FILE_READ_BUFFER_SIZE;
  private long _fileReadBufferTop = -1;
  private byte[] _fileWriteBuffer = null;
  /**
   * Counts bytes pending in _fileWriteBuffer, not samples.
   */
  private int _fileWriteBufferCounter = 0;
  private long _formatBlockAddress = 0;
  private long _dataBlockAddress = 0;
  private long _dataBlockSize = 0;
  private int[] _inputDataLeft = null;
  private int[] _inputDataMono = null;
  private int[] _inputDataRight = null;
  private int _inputLength;
  private boolean _isFile;
  private WavOutputDynamicBuffer _outputDataLeft;
  private WavOutputDynamicBuffer _outputDataMono;
  private WavOutputDynamicBuffer _outputDataRight;
  private int _samplingFrequency = 0;
  private boolean _stereo;
  /**
   * Counts frames, or samples per channel, already flushed to the file.
   */
  private int _writtenSampleCount = 0;
}
