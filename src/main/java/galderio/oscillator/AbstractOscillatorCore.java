/*
 * Implements a wavetable oscillator over bandlimited single-period tables supplied by subclasses.
 * init fills the table array, loading each table from a resource or computing it, and maps
 * harmonic counts to table indices; setFrequency reads that map, so init must run first.
 * setFrequency stages a table and phase step, and getInterpolatedValue interpolates the table,
 * advances the phase and applies staged changes when a period wraps.
 */
package galderio.oscillator;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractOscillatorCore implements IOscillatorCore {
    /**
     * Top index of the harmonic-count map, so getWhichTable must return at least 801 entries; low
     * frequencies are clamped to it.
     */
    protected static final int MAX_HARMONIC_COUNT = 800;
    protected static final int TABLE_COUNT = 28;

    public AbstractOscillatorCore(float sampleRate, float fundamentalLevel) {
        _sampleRate = sampleRate;
        // Phase is counted in periods, so the step is frequency over sample rate, e.g. 441 Hz at
        // 44100 Hz gives 0.01.
        _angleSpeedConst = 1 / sampleRate;
        _fundamentalLevel = fundamentalLevel;
    }

    @Override
    public void init() {
        _tables = getTables();
        _whichTable = getWhichTable();

        // Tables are built only while the first slot is empty, so a repeat call on filled arrays
        // does nothing.
        if(_tables[0] == null) {
            for(int i = 0; i <= MAX_HARMONIC_COUNT; ++i) {
                _whichTable[i] = 0;
            }

            float tableSizeF = 16384;
            float harmCountF = (float)MAX_HARMONIC_COUNT;

            for(int i = 0; i < TABLE_COUNT; ++i) {
                int tableSize = (int)tableSizeF;
                int harmCount = (int)harmCountF;

                try {
                    // Stored resources are used only at a fundamental level of exactly 1; any
                    // other level goes straight to computing the table.
                    if(_fundamentalLevel != 1) throw new IOException();

                    InputStream in = AbstractOscillatorCore.class.getResourceAsStream("/galderio/oscillator/" + getFileName(harmCount));
                    if(in == null) throw new IOException();

                    _tables[i] = new BandlimitedPeriod(in){};
                    in.close();
                    
                    if(_tables[i]._harmCount != harmCount) throw new IOException();
                } catch(IOException ex) {
                    System.err.println("Cannot read resource file '" + getFileName(harmCount) + "'. Creating now...");

                    _tables[i] = createBandlimitedPeriod(tableSize, harmCount, _fundamentalLevel);
                }

                // Later tables overwrite lower entries, so each index ends at the smallest table
                // still covering it, e.g. 600 maps to table 1 (640) since table 2 covers only 512.
                for(int interval = harmCount; interval >= 0; --interval) {
                    _whichTable[interval] = i;
                }

                //make sure the harmonic count always decreases between tables
                int lastHarmCount = (int)harmCountF;

                harmCountF *= 0.8f;

                // E.g. 1.5 scales to 1.2, which truncates to the same 1, so it becomes 0.2.
                if((int)harmCountF == lastHarmCount) {
                    harmCountF -= 1;
                }

                tableSizeF *= 0.8f;
            }
        }
    }

    protected abstract BandlimitedPeriod createBandlimitedPeriod(int size, int harmCount, float fundamentalLevel);

    protected abstract String getFileName(int harmCount);

    protected abstract BandlimitedPeriod[] getTables();

    protected abstract int[] getWhichTable();

    @Override
    public float getInterpolatedValue() {
        if(_validFrequency) {
            // E.g. angle 0.50003 in a 16384 table gives 8192.49, so the result is 0.51 of entry
            // 8192 plus 0.49 of entry 8193; the last entry blends with entry 0.
            float floatPointer = _currentTable._size * _angle;
            int pointer1 = (int)floatPointer;
            float angleDiff = floatPointer - pointer1;
            int pointer2 = pointer1 + 1;
            if(pointer2 >= _currentTable._size) pointer2 = 0;

            _angle += _deltaAngle;
            _lastUsedDeltaAngle = _deltaAngle;
            _isZeroPhase = false;

            while(_angle >= 1.0f) {
                _angle -= 1.0f;
                _isZeroPhase = true;
            }

            float res = (1 - angleDiff) * _currentTable._table[pointer1] + angleDiff * _currentTable._table[pointer2];

            // Staged changes wait until the phase wraps in this call, so they take effect at a
            // period start.
            if(_isZeroPhase && _tableOrDeltaAngleChangeRequest) {
                _tableOrDeltaAngleChangeRequest = false;

                applyTableAndDeltaAngle();
            }

            _validFrequencyUsed = true;

            return res;
        } else {
            if(_tableOrDeltaAngleChangeRequest) {
                _tableOrDeltaAngleChangeRequest = false;

                applyTableAndDeltaAngle();
            }

            return 0;
        }
    }

    @Override
    public void setFrequency(float frequency) {
        if(_frequency != frequency) {
            _frequency = frequency;

            if(frequency <= 0) {
                _requestedTableIndex = _whichTable[0];
                _validFrequency = false;
                _tableOrDeltaAngleChangeRequest = true;
                if(_currentTable == null) {
                    _tableOrDeltaAngleChangeRequest = false;

                    applyTableAndDeltaAngle();
                }

                return;
            }

            // E.g. 44100 / 440 * 0.48 = 48.1, so 48 harmonics.
            int harmCount = (int)((_sampleRate / frequency) * 0.48f);

            if(harmCount > MAX_HARMONIC_COUNT) harmCount = MAX_HARMONIC_COUNT;

            _requestedTableIndex = _whichTable[harmCount];

            _requestedDeltaAngle = _frequency * _angleSpeedConst;

            _tableOrDeltaAngleChangeRequest = true;
            // Applies at once when no table is loaded, the previous frequency was invalid, or the
            // current one has produced no sample since it was applied; otherwise waits for the
            // next wrap.
            if(_currentTable == null || !_validFrequency || !_validFrequencyUsed) {
                _tableOrDeltaAngleChangeRequest = false;

                applyTableAndDeltaAngle();
            }

            _validFrequency = true;
        }
    }

    @Override
    public void resetPhase() {
        _angle = 0;
        _isZeroPhase = true;

        _validFrequencyUsed = false;
    }

    @Override
    public float getPhaseInSamples() {
        if(_lastUsedDeltaAngle == 0) return 0;

        // Samples since the period start, e.g. angle 0.05 at step 0.01 gives 5; zero before any
        // sample has been produced.
        return _angle / _lastUsedDeltaAngle;
    }

    @Override
    public void setPhaseInSamples(float phaseInSamples, float phaseInPeriods) {
        // E.g. 5 samples at step 0.01 plus 0.98 periods gives 1.03, which wraps to 0.03.
        float angle = phaseInSamples * _deltaAngle + phaseInPeriods;

        while(angle < 0.0f) angle += 1.0f;
        while(angle >= 1.0f) angle -= 1.0f;

        setPhase(angle);
    }

    @Override
    public boolean isZeroPhase() {
        return _isZeroPhase;
    }

    void setPhase(float angle) {
        _angle = angle;
        _isZeroPhase = (_angle == 0);

        _tableOrDeltaAngleChangeRequest = false;

        applyTableAndDeltaAngle();
    }

    private void applyTableAndDeltaAngle() {
        _currentTable = _tables[_requestedTableIndex];
        _deltaAngle = _requestedDeltaAngle;

        _validFrequencyUsed = false;
    }

    private BandlimitedPeriod _currentTable = null;

    private float _frequency = 0;

    private float _angle = 0;
    private float _deltaAngle = 0;
    private float _lastUsedDeltaAngle = 0;
    private float _requestedDeltaAngle = 0;
    private final float _angleSpeedConst;
    private final float _sampleRate;
    private boolean _isZeroPhase = true;

    private BandlimitedPeriod[] _tables;
    private int[] _whichTable;
    private final float _fundamentalLevel;
    private boolean _tableOrDeltaAngleChangeRequest = false;
    private int _requestedTableIndex = 0;
    private boolean _validFrequency = false;
    private boolean _validFrequencyUsed = false;
}
