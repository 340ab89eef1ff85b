/*
 * Holds the five biquad coefficients as public fields: b0, b1 and b2 weight inputs and a1 and a2
 * weight past outputs in DigitalFilter.process, which has no a0 term.
 */
package galderio.digitalFilter;

public class FilterCoefficients
{
    public FilterCoefficients()
    {
    }

    public FilterCoefficients(final float b0, final float b1, final float b2, final float a1, final float a2)
    {
        _b0 = b0;
        _b1 = b1;
        _b2 = b2;
        _a1 = a1;
        _a2 = a2;
    }

    @Override
    public String toString()
    {
        return "b0 = " + _b0 +
               ", b1 = " + _b1 +
               ", b2 = " + _b2 +
               ", a1 = " + _a1 +
               ", a2 = " + _a2;
    }

    public float _b0;
    public float _b1;
    public float _b2;
    public float _a1;
    public float _a2;
}
