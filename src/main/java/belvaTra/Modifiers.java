/*
 * Turns three modulation sources (a step random generator, a shape generator and a constant random
 * value drawn once per note start) into per-tick offsets for three filter cutoffs and an
 * oscillator pulse width. Each tick needs tickPhase1 and then tickPhase2: the first zeroes the
 * four offset fields and fills them from the step random value, and the second adds the other two
 * sources with += and passes the totals to the filters and oscillator. startEnvelopes restarts the
 * shape generator and draws the constant value, init clears all routing, and save/load persist the
 * routing flags under dotted key prefixes or in a format-versioned stream.
 */
package belvaTra;

import java.io.IOException;

import galderio.polyphonyManager.Hit;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.filters.Filters;
import belvaTra.oscillator.waveform.WaveformOscillator;

/** Modulators modyfikujące sterowanie częstotliwością odcięcia i szerokością impulsu */
public class Modifiers
{
    // Konstruktor
    public Modifiers(float sampleRate,
                     int layerIndex,
                     CommonRandomGenerator commonRandomGenerator)
    {
        // Kept only to pass to getRandomForConstantCutoff in startEnvelopes.
        _layerIndex = layerIndex;
        _commonRandomGenerator = commonRandomGenerator;
        // Only the shape generator needs the sample rate; the step random generator is built in
        // its field initializer.
        _cutoffModulator = new ShapeGenerator(sampleRate);
    }

    // Wykonaj pierwszą część każdego obiegu pętli Tick - zmiany są potrzebne do zaaplikowania przed inicjowaniem
    // oscylatora i filtra
    public boolean tickPhase1()
    {
        // Wywołaj Tick dla step random
        boolean resetEnvelopes = false;
        // The step generator advances only while at least one route uses it, so its sequence
        // pauses when nothing listens.
        if (_stepRandomCutoffToFilter[0] | _stepRandomCutoffToFilter[1] | _stepRandomCutoffToFilter[2] |
        		_stepRandomCutoffToPW)
        {
        	// Envelopes are reset only when tick returns true and sync is on; otherwise a true
        	// tick just changes the value.
        	if (_stepRandomCutoff.tick())
        	{
        		if (_stepRandomCutoffSync)
                    resetEnvelopes = true;
        	}
        }

        // Ustaw zewnętrzne wartości odcięcia filtra
        _externalCutoff1 = 0;
        _externalCutoff2 = 0;
        _externalCutoff3 = 0;
        _externalPW = 0;

        // Pobierz bieżącą wartość random step
        float value = _stepRandomCutoff.getValue();

        // The value is read even when the generator was not ticked, but every assignment below is
        // guarded, so an unrouted value is dropped.
        if (_stepRandomCutoffToFilter[0])
            _externalCutoff1 = value;
        if (_stepRandomCutoffToFilter[1])
            _externalCutoff2 = value;
        if (_stepRandomCutoffToFilter[2])
            _externalCutoff3 = value;
        // Cutoffs take the raw value, but pulse width takes it scaled by 0.025, so a value of 2
        // adds 0.05; _externalPW is still 0 here, so += acts as assignment.
        if (_stepRandomCutoffToPW)
            _externalPW += 0.025f * value;

        return resetEnvelopes;
    }

    // Wykonaj drugą część każdego obiegu pętli Tick - zmiany muszą być zastosowane po zainicjowaniu w czasie
    // procesu syntezy
    // parametr isAdditiveOscillator informuje, czy używany oscylator to harmoniczny
    public void tickPhase2(Filters filters,
                           boolean isAdditiveOscillator,
                           WaveformOscillator waveformOscillator)
    {
        // Wywołaj Tick dla cutoff modulator
        if (_cutoffModulatorToFilter[0] | _cutoffModulatorToFilter[1] | _cutoffModulatorToFilter[2] |
        		_cutoffModulatorToPW)
        {
        	// Like the step generator, this one advances only while routed somewhere.
        	_cutoffModulator.tick();
            float value = _cutoffModulator.getValue();
            if (_cutoffModulatorToFilter[0])
                _externalCutoff1 += value;
            if (_cutoffModulatorToFilter[1])
                _externalCutoff2 += value;
            if (_cutoffModulatorToFilter[2])
                _externalCutoff3 += value;
            // The modulator uses a smaller pulse-width scale than the random sources: a value of 2
            // adds 0.01.
            if (_cutoffModulatorToPW)
                _externalPW += 0.005f * value;
        }

        // Dodaj stałą wartość tego losowania
        if (_constRandomCutoffToFilter[0])
            _externalCutoff1 += _constRandomCutoffValue;
        // This value stays fixed between startEnvelopes calls and is 0 after init until the next
        // start.
        if (_constRandomCutoffToFilter[1])
            _externalCutoff2 += _constRandomCutoffValue;
        if (_constRandomCutoffToFilter[2])
            _externalCutoff3 += _constRandomCutoffValue;
        if (_constRandomCutoffToPW)
            _externalPW += 0.025f * _constRandomCutoffValue;

        // Przekaż ustawienia do Oscillatora/Filtra
        filters.setExternalCutoffs(_externalCutoff1, _externalCutoff2, _externalCutoff3);
        // Cutoff totals always reach the filters, but pulse width goes only to a waveform
        // oscillator; e.g. step 0.4, modulator 0.3 and constant 0.1 all routed to filter 1 give
        // 0.8.
        if (!isAdditiveOscillator)
            waveformOscillator.setExternalPulseWidth(_externalPW);
    }

    // Rozpocznij wszystkie obwiednie
    public void startEnvelopes(Hit hit, boolean commonTrigger)
    {
        _cutoffModulator.start();
        // Random draw times level, so a level of 0 gives no offset whatever the draw;
        // commonTrigger and the layer index let the shared generator decide the draw.
        _constRandomCutoffValue = _commonRandomGenerator.getRandomForConstantCutoff(commonTrigger, _layerIndex) *
                _constRandomCutoffLevel;
    }

    // Wyłącz wszystko
    public void init()
    {
        _cutoffModulatorToFilter[0] = false;
        _cutoffModulatorToFilter[1] = false;
        _cutoffModulatorToFilter[2] = false;
        _cutoffModulatorToPW = false;
        _cutoffModulator.init();
        _stepRandomCutoff.init();
        _stepRandomCutoffSync = false;
        _stepRandomCutoffToFilter[0] = false;
        _stepRandomCutoffToFilter[1] = false;
        _stepRandomCutoffToFilter[2] = false;
        _stepRandomCutoffToPW = false;
        // Clearing the drawn value too prevents a stale offset from the last note until the next
        // startEnvelopes.
        _constRandomCutoffValue = 0;
        _constRandomCutoffLevel = 0;
        _constRandomCutoffToFilter[0] = false;
        _constRandomCutoffToFilter[1] = false;
        _constRandomCutoffToFilter[2] = false;
        _constRandomCutoffToPW = false;
    }

    // Zapisz dane do pliku konfiguracyjnego
    public void save(String prefix, ConfigWriter out)
            throws IOException
    {
        // The prefix must be empty or end with a dot: "layer1." gives keys like
        // "layer1.cutoffModulatorToPW", while "layer1" throws before anything is written.
        if (!"".equals(prefix) && !prefix.endsWith("."))
            throw new IllegalArgumentException("Prefix must end with '.'");

        out.writeBoolean(prefix + "cutoffModulatorToPW", _cutoffModulatorToPW);
        out.writeBoolean(prefix + "stepRandomCutoffToPW", _stepRandomCutoffToPW);
        out.writeBoolean(prefix + "constRandomCutoffToPW", _constRandomCutoffToPW);
        out.writeBoolean(prefix + "cutoffModulatorToFilter1", _cutoffModulatorToFilter[0]);
        out.writeBoolean(prefix + "cutoffModulatorToFilter2", _cutoffModulatorToFilter[1]);
        out.writeBoolean(prefix + "cutoffModulatorToFilter3", _cutoffModulatorToFilter[2]);
        // Nested generators get the prefix extended by their own dotted segment, keeping their
        // keys apart.
        _cutoffModulator.save(prefix + "cutoffModulator.", out);
        _stepRandomCutoff.save(prefix + "stepRandomCutoff.", out);
        out.writeBoolean(prefix + "stepRandomCutoffSync", _stepRandomCutoffSync);
        out.writeBoolean(prefix + "stepRandomCutoffToFilter1", _stepRandomCutoffToFilter[0]);
        out.writeBoolean(prefix + "stepRandomCutoffToFilter2", _stepRandomCutoffToFilter[1]);
        out.writeBoolean(prefix + "stepRandomCutoffToFilter3", _stepRandomCutoffToFilter[2]);
        out.writeFloat(prefix + "constRandomCutoffLevel", _constRandomCutoffLevel);
        out.writeBoolean(prefix + "constRandomCutoffToFilter1", _constRandomCutoffToFilter[0]);
        out.writeBoolean(prefix + "constRandomCutoffToFilter2", _constRandomCutoffToFilter[1]);
        out.writeBoolean(prefix + "constRandomCutoffToFilter3", _constRandomCutoffToFilter[2]);
    }

    // Wczytaj dane z pliku konfiguracyjnego
    // Jeśli set==false, dane są wczytywane, ale nie są ustawiane
    public void load(StreamReader in, int format, boolean set)
            throws IOException
    {
        // Each value is read only if the format version contains it; otherwise a default is used
        // and the stream is not advanced, so reads must follow the written order exactly. For
        // format 40 the three pulse-width flags default to false and the third filter flags are
        // read.
        boolean b = format >= 86 ? in.readBoolean() : false;
        if (set)
            _cutoffModulatorToPW = b;

        b = format >= 86 ? in.readBoolean() : false;
        if (set)
            _stepRandomCutoffToPW = b;

        b = format >= 86 ? in.readBoolean() : false;
        if (set)
            _constRandomCutoffToPW = b;

        // Before format 5 no modulator data exists in the stream, so with set true its routes are
        // cleared and the generator is reset.
        if (format >= 5)
        {
            b = in.readBoolean();
            if (set)
                _cutoffModulatorToFilter[0] = b;
            b = in.readBoolean();
            if (set)
                _cutoffModulatorToFilter[1] = b;
            // The third filter route exists only from format 33; older streams hold two.
            b = format >= 33 ? in.readBoolean() : false;
            if (set)
                _cutoffModulatorToFilter[2] = b;
            // The format and set flag go down to the generator so it reads its own fields the same
            // way.
            _cutoffModulator.load(in, format, set);
        }
        else if (set)
        {
            _cutoffModulatorToFilter[0] = false;
            _cutoffModulatorToFilter[1] = false;
            _cutoffModulatorToFilter[2] = false;
            _cutoffModulator.init();
        }

        // From format 3 the stream holds the step random and constant random block; older streams
        // fall back to cleared routes.
        if (format >= 3)
        {
            // Called even when set is false so the stream still advances past the generator's
            // data.
            _stepRandomCutoff.load(in, set);

            b = in.readBoolean();
            if (set)
                _stepRandomCutoffSync = b;

            b = in.readBoolean();
            if (set)
                _stepRandomCutoffToFilter[0] = b;
            b = in.readBoolean();
            if (set)
                _stepRandomCutoffToFilter[1] = b;
            b = format >= 33 ? in.readBoolean() : false;
            if (set)
                _stepRandomCutoffToFilter[2] = b;

            // Only the level is stored; the actual constant offset is drawn anew at each
            // startEnvelopes.
            float f = in.readFloat();
            if (set)
                _constRandomCutoffLevel = f;
            b = in.readBoolean();
            if (set)
                _constRandomCutoffToFilter[0] = b;
            b = in.readBoolean();
            if (set)
                _constRandomCutoffToFilter[1] = b;
            b = format >= 33 ? in.readBoolean() : false;
            if (set)
                _constRandomCutoffToFilter[2] = b;
        }
        else if (set)
        {
            _stepRandomCutoff.init();
            _stepRandomCutoffSync = false;
            _stepRandomCutoffToFilter[0] = false;
            _stepRandomCutoffToFilter[1] = false;
            _stepRandomCutoffToFilter[2] = false;
            _constRandomCutoffLevel = 0;
            _constRandomCutoffToFilter[0] = false;
            _constRandomCutoffToFilter[1] = false;
            _constRandomCutoffToFilter[2] = false;
        }
    }

    // Dane składowe
    private final CommonRandomGenerator _commonRandomGenerator;
    /**
     * Fixed per instance, so every constant draw is made for the same layer.
     */
    private final int _layerIndex;

    // Zawartość powiązana ze Step Random
    public final StepRandomGenerator _stepRandomCutoff = new StepRandomGenerator();
    private float _constRandomCutoffValue;

    // Zawartość powiązana z Cutoff Modulator
    public ShapeGenerator _cutoffModulator;

    // Te dane składowe są używane do jednorazowego obliczenia wartości powiązanych z CutoffOffset przed
    // generowaniem sygnału przez Pulse/WaveformOscillator
    private float _externalCutoff1;
    private float _externalCutoff2;
    private float _externalCutoff3;
    private float _externalPW;

    /**
     * These routing flags are public and are read directly on every tick, so changes take effect
     * on the next tickPhase1 or tickPhase2.
     */
    public boolean _stepRandomCutoffSync;
    public boolean[] _stepRandomCutoffToFilter = new boolean[3];
    public boolean _stepRandomCutoffToPW;
    public float _constRandomCutoffLevel;
    public final boolean[] _constRandomCutoffToFilter = new boolean[3];
    public boolean _constRandomCutoffToPW;
    public boolean[] _cutoffModulatorToFilter = new boolean[3];
    public boolean _cutoffModulatorToPW;
}
