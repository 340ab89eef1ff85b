package belvaTra.oscillator.additive;

import java.io.IOException;

import utils.WavObject;

/**
 * Waveform spectrum for the additive synthesis.
 *
 */
public class WaveformSpectrum {
    /**
     * Spectral magnitude in the range 0.0f - 1.0f.
     */
    public final float[] _magnitude;

    /**
     * Spectral phase in the range 0.0f - 2 * PI.
     */
    public final float[] _phase;

    /**
     * Constructs the waveform spectrum.
     * @param magnitude spectral magnitude
     * @param phase spectral phase
     */
    public WaveformSpectrum(float[] magnitude, float[] phase) {
        // The arrays are stored by reference, so the caller and this object share them. _phase
        // must be at least as long as _magnitude.
        _magnitude = magnitude;
        _phase = phase;
    }

    /**
     * Imports spectrum from a WAV file.
     * @param wavFile WAV file
     * @throws IOException if an I/O error occurs
     */
    public void importFromWav(String wavFile) throws IOException {
        WavObject wav = new WavObject(wavFile, WavObject.AccessType.READ);
        // Only mono files are accepted. The file is closed before throwing.
        if (wav.isStereo()) {
            wav.close();
            throw new IOException("Cannot import spectrum from stereo WAV file");
        }
        int len = wav.getLength();
        float[] data = new float[len];
        for (int i = 0; i < len; i++) {
            data[i] = wav.readSample(i);
        }
        wav.close();

        // Every harmonic is cleared first, so any harmonic past the WAV length stays at 0.
        int harmonicsCount = _magnitude.length;
        for (int h = 0; h < harmonicsCount; h++) {
            _magnitude[h] = 0.0f;
            _phase[h] = 0.0f;
        }

        // A WAV shorter than the harmonic count fills only its first len harmonics.
        if (len < harmonicsCount) harmonicsCount = len;
        double pi2 = 2 * Math.PI;
        for (int h = 0; h < harmonicsCount; h++) {
            double s = 0.0;
            double c = 0.0;
            for (int i = 0; i < len; i++) {
                // ... * (h + 1) as we do not use the center frequency
                double u = pi2 * i / len * (h + 1);
                s += data[i] * Math.sin(u);
                c += data[i] * Math.cos(u);
            }
            int fs = 128 << 7;
            // Divides by len and by 128 << 7 = 16384.
            _magnitude[h] = (float)Math.sqrt(s * s + c * c) / len / fs;
        }
    }

    /**
     * Initializes the spectrum.
     */
    public void init() {
        // Only the fundamental is set. The arrays need at least one element.
        _magnitude[0] = 1.0f;
        _phase[0] = 0.0f;
        int size = _magnitude.length;
        for (int h = 1; h < size; h++) {
            _magnitude[h] = 0.0f;
            _phase[h] = 0.0f;
        }
    }
}
