package belvaTra;

// Emulator impulsu (kwadratowego sygnału podzielonego na dwie fazy)
public class PulseEmulator
{
    // Konstruktor
    // sinTable - tabela Sinusa, tablica wartości zmieniających się po kole
    // maxHarmonicCount - maksymalna ilość harmonicznych
    public PulseEmulator(float sinTable[], int maxHarmonicCount)
    {
        _sinTable = sinTable;
        _sinTableSize = sinTable.length;
        // The mask in absSi wraps indices correctly only if the sine table length is a power of
        // two.
        _sinTableSizeM1 = _sinTableSize - 1;
        _spectrum = new float[maxHarmonicCount];
        // This converts radians to table steps. For example, a table of 1024 entries gives about
        // 162.97 steps per radian.
        _const2 = (float)(_sinTableSize / Math.PI / 2.0);
    }

    // Oblicz wartości widmowe emulatora impulsu dla podanej ilości harmonicznych
    // pulseWidth - współczynnik wypełnienia fali impulsu
    public void calculate(float pulseWidth, int harmonicCount)
    {
        int h;
        float k = 2.0f * pulseWidth;
        for (h = 0; h < harmonicCount; h++)
            _spectrum[h] = k * absSi(CONST1 * pulseWidth * (h + 1));
    }

    // Zwraca wartości spektralne
    public float[] getSpectrum()
    {
        return _spectrum;
    }

    // Wartość bezwzględna funkcji sin(x)/x
    private float absSi(float x)
    {
        // Zero is returned directly, as the limit of sin(x)/x, to avoid dividing by zero.
        if (x == 0.0f)
            return 1.0f;
        float res = _sinTable[(int)(x * _const2) & _sinTableSizeM1] / x;
        return (res < 0.0f) ? -res : res;
    }

    // Dane składowe
    private final float _sinTable[];
    private final int _sinTableSize;
    private final int _sinTableSizeM1;
    private final float[] _spectrum;
    private final float _const2;

    // Stałe
    private static final float CONST1 = 3.1416295f;
}
