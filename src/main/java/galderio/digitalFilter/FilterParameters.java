/*
 * Mutable holder for a filter type and three numbers; DigitalFilter reads _first as cutoff,
 * _second as Q and _third as shelf.
 */
package galderio.digitalFilter;

public class FilterParameters
{
    public static enum Type
    {
        LPF_6,
        LPF,
        HPF_6,
        HPF,
        RESONATOR,
        RESONATOR_GAINED,
        RESONATOR_GAINED2,
        EQ_LOW_SHELF,
        EQ_HIGH_SHELF,
        EQ_PEAK,
    }

    public FilterParameters()
    {
    }

    public FilterParameters(final Type type)
    {
        _type = type;
    }

    public Type _type;
    public float _first;
    public float _second;
    public float _third;
}
