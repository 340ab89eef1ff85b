package belvaTra;

// Filtr opisujący, co ma być wczytywane przy ładowaniu ustawień
public class PresetFilter
{
    // Zwróć, czy parametry Synthesizer są uwzględnione
    public boolean includesSynthesizer()
    {
        return _includesSynthesizer;
    }

    // Ustaw, czy parametry Synthesizer są uwzględnione
    public void setIncludesSynthesizer(boolean includesSynthesizer)
    {
        _includesSynthesizer = includesSynthesizer;
    }

    // Zwróć, czy parametry Effect są uwzględnione
    public boolean includesEffects()
    {
        return _includesEffects;
    }

    // Ustaw, czy parametry Effect są uwzględnione
    public void setIncludesEffects(boolean includesEffects)
    {
        _includesEffects = includesEffects;
    }

    // Zwróć, czy parametry Arpeggiator są uwzględnione
    public boolean includesArp()
    {
        return _includesArp;
    }

    // Ustaw, czy parametry Arpeggiator są uwzględnione
    public void setIncludesArp(boolean includesArp)
    {
        _includesArp = includesArp;
    }

    // Zwróć, czy parametry Drumrhythm są uwzględnione
    public boolean includesDrums()
    {
        return _includesDrums;
    }

    // Ustaw, czy parametry Drumrhythm są uwzględnione
    public void setIncludesDrums(boolean includesDrums)
    {
        _includesDrums = includesDrums;
    }

    // Zwróć, czy parametry Controller są uwzględnione
    public boolean includesControllers()
    {
        return _includesControllers;
    }

    // Ustaw, czy parametry Controller są uwzględnione
    public void setIncludesControllers(boolean includesControllers)
    {
        _includesControllers = includesControllers;
    }

    // Zwróć, czy parametry MIDI filter są uwzględnione
    public boolean includesMidiFilter()
    {
        return _includesMidiFilter;
    }

    // Ustaw, czy parametry MIDI filter są uwzględnione
    public void setIncludesMidiFilter(boolean includesMidiFilter)
    {
        _includesMidiFilter = includesMidiFilter;
    }

    // Stałe
    public static final PresetFilter NO_PRESET_FILTER = new PresetFilter(); // Stała oznaczająca brak filtrowania

    // Flagi
    private boolean _includesSynthesizer = true;
    private boolean _includesEffects = true;
    private boolean _includesArp = true;
    private boolean _includesDrums = true;
    private boolean _includesControllers = true;
    private boolean _includesMidiFilter = true;
}
