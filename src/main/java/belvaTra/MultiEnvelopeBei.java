package belvaTra;

// Obwiednia z możliwością wybrania kształtu
public class MultiEnvelopeBei
{
    // Konstruktor
    // begins - tablica wartości "begin" (od)
    // ends - tablica wartości "end" (do)
    // Tablica wartości wyjściowych będzie miała taki sam rozmiar, co te wartości początkowe i końcowe
    public MultiEnvelopeBei(float sampleRate, float begins[], float ends[])
    {
        // The begins and ends arrays are held by reference. Output size is taken from begins, so
        // ends must be at least as long.
        _sampleRate = sampleRate;
        _begins = begins;
        _ends = ends;
        _size = begins.length;
        _values = new float[_size];
        _deltaValues = new float[_size];
        _valueOffsets = new float[_size];
        // The envelope starts out finished, with a linear profile, zero interval and all outputs
        // at 0.
        init();
    }

    // Konstruktor
    // begins - tablica wartości "begin" (od)
    // ends - tablica wartości "end" (do)
    // Tablica wartości wyjściowych będzie miała taki sam rozmiar, co te wartości początkowe i końcowe
    // interval - czas trwania obwiedni
    // shape - kształt profilu
    public MultiEnvelopeBei(float sampleRate, float begins[], float ends[], float interval, int shape)
    {
        // The interval and profile are set after this(...) because init() resets both.
        this(sampleRate, begins, ends);
        _interval = interval;
        _profile = (byte)shape;
    }

    // Rozpocznij obwiednię
    public void start()
    {
        // A zero interval jumps straight to the ends without running. This also avoids dividing by
        // zero below.
        if (_interval == 0)
        {
            goToEndState();
            return;
        }

        _state = STATE_RUN;

        // Przygotuj wartości
        for (int i = 0; i < _size; i++)
        {
            // Begins are copied into offsets at start, so later changes to begins do not move a
            // running envelope. Changes to ends need validateEnds.
            _valueOffsets[i] = _begins[i];
            _deltaValues[i] = _ends[i] - _begins[i];
            _values[i] = _valueOffsets[i];
        }

        // Zainicjalizuj przyrostowy czas i czas ustawienia wartości
        _timeIncrement = 1.0f / (_interval * _sampleRate);
        _time = 0;
    }

    // Zatrzymaj obwiednię
    public void stop()
    {
        goToEndState();
    }

    // Wykonaj jeden krok obwiedni
    public void tick()
    {
        // States go RUN, then END (outputs equal the ends), then FINISHED one tick later.
        // isFinished therefore turns true one tick after the ends are reached.
        if (_state == STATE_RUN)
        {
            // Values are computed before time advances, so the first tick outputs the begins. The
            // exact ends are set by goToEndState.
            calculateValues();
            _time += _timeIncrement;
            if (_time >= 1)
                goToEndState();
        }
        else
            _state = STATE_FINISHED; // Krok po osiągnięciu wartości końcowych
    }

    // Policz aktualne wartości
    private void calculateValues()
    {
        int i;
        float curved;

        switch (_profile)
        {
            case PROFILE_LIN:
                for (i = 0; i < _size; i++)
                    _values[i] = _valueOffsets[i] + _deltaValues[i] * _time;
                break;

            case PROFILE_EXP:
                curved = expCurve(_time);
                for (i = 0; i < _size; i++)
                    _values[i] = _valueOffsets[i] + _deltaValues[i] * curved;
                break;

            case PROFILE_LOG:
                curved = logCurve(_time);
                for (i = 0; i < _size; i++)
                    _values[i] = _valueOffsets[i] + _deltaValues[i] * curved;
                break;

            case PROFILE_SLIDE:
                curved = slideCurve(_time);
                for (i = 0; i < _size; i++)
                    _values[i] = _valueOffsets[i] + _deltaValues[i] * curved;
                break;

            case PROFILE_STEP:
                // A step profile holds the begins for the whole interval, then jumps to the ends
                // at goToEndState.
                System.arraycopy(_valueOffsets, 0, _values, 0, _size);
                break;

            // An unknown profile leaves the outputs unchanged while running.
            default:
                break;
        }
    }

    /**
     * This returns the internal array, which is overwritten on every tick.
     */
    public float[] getValues()
    {
        return _values;
    }

    // Zwróć prawdziwą wartość, jeśli cykl obwiedni jest zakończony
    public boolean isFinished()
    {
        return (_state == STATE_FINISHED);
    }

    public float[] getBegins()
    {
        return _begins;
    }
    
    public float[] getEnds()
    {
        return _ends;
    }
    
    // Zmień wartość końcową - wartość stanie się aktywna od razu
    public void validateEnds()
    {
        // Outside a run, the outputs jump to the ends immediately, even after init().
        for (int i = 0; i < _size; i++)
            _deltaValues[i] = _ends[i] - _begins[i];
        if (_state == STATE_RUN)
            calculateValues();
        else
            System.arraycopy(_ends, 0, _values, 0, _size);
    }

    // Zwróć wartość kształtu profilu
    public int getProfile()
    {
        return _profile;
    }
    
    // Ustaw wartość kształtu profilu
    public void setProfile(int profile)
    {
        _profile = (byte)profile;
    }

    // Zwróć wartość interwału
    public float getInterval()
    {
        return _interval;
    }
    
    // Ustaw wartość interwału
    public void setInterval(float interval)
    {
        _interval = interval;
    }
    
    private void goToEndState()
    {
        System.arraycopy(_ends, 0, _values, 0, _size);
        _state = STATE_END;
    }

    // Krzywa wykładnicza - przybliżenie odcinkami liniowymi
    private float expCurve(float x)
    {
        // The pieces join at each breakpoint. For example, at 0.2 both pieces give about 0.0215.
        // The curve also runs from 0 at 0 to 1 at 1, since 2.842728 - 1.842728 = 1.
        if (x < 0.6f)
        {
            if (x < 0.4f)
            {
                if (x < 0.2f)
                    return x * 0.1074519f;
                else
                    return x * 0.2436939f - 0.0272484f;
            }
            else
                return x * 0.5526816f - 0.1508435f;
        }
        else
        {
            if (x < 0.8f)
                return x * 1.253445f - 0.5713013f;
            else
                return x * 2.842728f - 1.842728f;
        }
    }

    // Krzywa logarytmiczna - przybliżenie odcinkami liniowymi
    private float logCurve(float x)
    {
        // This curve mirrors expCurve up to rounding: logCurve(x) = 1 - expCurve(1 - x). For
        // example, at 0.1 it gives 0.2843.
        if (x < 0.6f)
        {
            if (x < 0.2f)
                return x * 2.842728f;
            else if (x < 0.4f)
                return x * 1.253445f + 0.3178567f;
            else
                return x * 0.5526816f + 0.5981618f;
        }
        else
        {
            if (x < 0.8f)
                return x * 0.2436939f + 0.7835545f;
            else
                return x * 0.107452f + 0.892548f;
        }
    }

    // Krzywa slide - przybliżenie odcinkami liniowymi
    private float slideCurve(float x)
    {
        // This curve rises from 0 at 0 to 1 at 1, since 0.244716 + 0.755284 = 1.
        if (x < 0.7f)
        {
            if (x < 0.2f)
            {
                if (x < 0.1f)
                    return x * 0.2447175f;
                else
                    return x * 0.7101977f - 0.04654802f;
            }
            else if (x < 0.3f)
                return x * 1.106159f - 0.1257402f;
            else
                return x * 1.469464f - 0.2347317f;
        }
        else
        {
            if (x < 0.8000001f)
                return x * 1.106158f + 0.01958212f;
            else if (x < 0.9000001f)
                return x * 0.7101969f + 0.3363511f;
            else
                return x * 0.244716f + 0.755284f;
        }
    }

    // Zainicjalizuj
    public final void init()
    {
        // This also resets the profile and interval, not just the state and outputs.
        _state = STATE_FINISHED;
        _profile = PROFILE_LIN;
        for (int i = 0; i < _size; i++)
            _values[i] = 0;
        _interval = 0;
    }

    // Dane składowe
    private final float _sampleRate;
    private final int _size;
    private int _state;
    private final float _values[];
    private final float _deltaValues[];
    private final float _valueOffsets[];
    private float _time = 0;
    private float _timeIncrement = 0;

    private final float _begins[];
    private final float _ends[];
    private float _interval;
    private byte _profile;

    // Stany
    private static final int STATE_RUN = 0;
    private static final int STATE_END = 1;
    private static final int STATE_FINISHED = 2;

    // Kształty profilu
    private static final byte PROFILE_LIN = 0;
    private static final byte PROFILE_EXP = 1;
    private static final byte PROFILE_LOG = 2;
    private static final byte PROFILE_SLIDE = 3;
    private static final byte PROFILE_STEP = 4;
}
