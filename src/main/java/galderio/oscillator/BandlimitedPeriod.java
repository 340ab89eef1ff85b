/*
 * Holds one period of a waveform as a float table with its harmonic count. A table comes from a
 * stream or from init, which fills each entry from getValue and can save it; save and the stream
 * constructor share one layout: harmonic count, size, then each sample's float bits, all as
 * big-endian four-byte ints.
 */
package galderio.oscillator;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import utils.WavObject;

public abstract class BandlimitedPeriod {
    public final int _size;
    public final int _harmCount;
    public final float[] _table;

    protected BandlimitedPeriod(int size, int harmCount) {
        _size = size;
        _harmCount = harmCount;
        _table = new float[_size];
    }

    protected BandlimitedPeriod(InputStream in) throws IOException {
        _harmCount = readIntFromStream(in);
        _size = readIntFromStream(in);

        _table = new float[_size];

        for(int i = 0; i < _size; ++i) {
            _table[i] = Float.intBitsToFloat(readIntFromStream(in));
        }
    }

    /**
     * A null outputFileName skips saving; write errors are printed, not thrown, and the stream is
     * closed in the finally block.
     */
    void init(String outputFileName) {
        for(int i = 0; i < _size; ++i) {
            _table[i] = (float)getValue(i);
        }

        if(outputFileName != null) {
            BufferedOutputStream out = null;

            try {
                out = new BufferedOutputStream(new FileOutputStream(outputFileName));

                save(out);
            } catch (IOException ex) {
                ex.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                }
            }
        }
    }

    private int readIntFromStream(InputStream in) throws IOException {
        int b0 = in.read();
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();

        // Big-endian: bytes 00 00 03 20 give 800.
        return b3 | (b2 << 8) | (b1 << 16) | (b0 << 24);
    }

    /**
     * Returns 0 unless a subclass overrides it, so init then leaves every entry at zero.
     */
    protected float getValue(int i) {
        return 0;
    }

    protected final void save(OutputStream out) throws IOException {
        writeIntToStream(out, _harmCount);
        writeIntToStream(out, _size);

        for(int i = 0; i < _size; ++i) {
            writeIntToStream(out, Float.floatToIntBits(_table[i]));
        }
    }

    private void writeIntToStream(OutputStream out, int n) throws IOException {
        // E.g. 16384 is written as 00 00 40 00.
        out.write((n >>> 24) & 0xff);
        out.write((n >>> 16) & 0xff);
        out.write((n >>> 8) & 0xff);
        out.write(n & 0xff);
    }

    protected void saveToWav(String fileName) {
        try {
        WavObject wav = new WavObject(fileName, WavObject.AccessType.WRITE, WavObject.StereoMode.MONO);

        wav.createNew(44100);
        
        for(int i = 0; i < _size; ++i) {
            // Each sample is scaled by 20000 before writing; IOExceptions are printed, not thrown.
            wav.writeSample(20000 * _table[i]);
        }

        wav.close(); } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
