/*
 * Stores five coefficient tables on a regular cutoff-by-modifier grid and returns coefficients for
 * any point by bilinear interpolation. fillMesh must run before get: the constructor allocates
 * zeroed tables, and fillMesh asks an IMeshFiller for each grid point and copies the result in.
 * get then clamps its inputs to the grid range and blends the four surrounding entries. Both the
 * grid spacing used for filling and the index scale used for reading come from the constructor's
 * sizes and ranges.
 */
package galderio.digitalFilter;

public class FiveCoefficientsInterpolator2D implements IFiveCoefficientInterpolator
{
    public FiveCoefficientsInterpolator2D(final int meshCutoffSize,
                                          final int meshModifierSize,
                                          final float minCutoff,
                                          final float maxCutoff,
                                          final float minModifier,
                                          final float maxModifier)
    {
        _meshCutoffSize = meshCutoffSize;
        _meshModifierSize = meshModifierSize;
        _minCutoff = minCutoff;
        _maxCutoff = maxCutoff;
        _minModifier = minModifier;
        _maxModifier = maxModifier;
        _valuesB0 = new float[meshCutoffSize][meshModifierSize];
        _valuesB1 = new float[meshCutoffSize][meshModifierSize];
        _valuesB2 = new float[meshCutoffSize][meshModifierSize];
        _valuesA1 = new float[meshCutoffSize][meshModifierSize];
        _valuesA2 = new float[meshCutoffSize][meshModifierSize];
        // These steps are index units per unit of cutoff or modifier, the inverse of the grid
        // spacing; with 1000 points over 10 to 17000 that is 999/16990, about 0.0588 per Hz. Each
        // axis needs max above min here, and at least two points for the fill spacing computed in
        // getCutoffValues and getModifierValues.
        _cutoffStep = (meshCutoffSize - 1) / (maxCutoff - minCutoff);
        _modifierStep = (meshModifierSize - 1) / (maxModifier - minModifier);
    }

    // Bilinear interpolation of the coefficients over the (cutoff, modifier) mesh
    @Override
    public void get(float cutoffOrig, float modifierOrig, final FilterCoefficients filterCoefficients)
    {
        // Clamping keeps both indices inside the tables, so a cutoff of 20000 reads the 17000
        // edge.
        float cutoff = cutoffOrig;
        if (cutoff > _maxCutoff)
        {
            cutoff = _maxCutoff;
        }
        if (cutoff < _minCutoff)
        {
            cutoff = _minCutoff;
        }
        float modifier = modifierOrig;
        if (modifier > _maxModifier)
        {
            modifier = _maxModifier;
        }
        if (modifier < _minModifier)
        {
            modifier = _minModifier;
        }
        // With the filter's LPF mesh, cutoff 1000 gives (1000 - 10) * 0.0588 = 58.21, so row 58
        // with fraction 0.21. Q 1 gives (1 - 0.2) * 49/49.8 = 0.787, so column 0 with fraction
        // 0.787.
        float cutoffIndexFloat = (cutoff - _minCutoff) * _cutoffStep;
        float modifierIndexFloat = (modifier - _minModifier) * _modifierStep;
        int cutoffIndexInt = (int) cutoffIndexFloat;
        cutoffIndexFloat = cutoffIndexFloat - cutoffIndexInt;
        int modifierIndexInt = (int) modifierIndexFloat;
        modifierIndexFloat = modifierIndexFloat - modifierIndexInt;

        // The last grid index has no next point, so the neighbour is the point itself; the
        // fraction there is at or near 0, so the blend returns the edge value.
        final int nextQIndex = modifierIndexInt == _meshModifierSize - 1 ? modifierIndexInt : modifierIndexInt + 1;
        final int nextCutoffIndex = cutoffIndexInt == _meshCutoffSize - 1 ? cutoffIndexInt : cutoffIndexInt + 1;

        final float valueB0 = _valuesB0[cutoffIndexInt][modifierIndexInt];
        final float valueB1 = _valuesB1[cutoffIndexInt][modifierIndexInt];
        final float valueB2 = _valuesB2[cutoffIndexInt][modifierIndexInt];
        final float valueA1 = _valuesA1[cutoffIndexInt][modifierIndexInt];
        final float valueA2 = _valuesA2[cutoffIndexInt][modifierIndexInt];

        final float nextQValueB0 = _valuesB0[cutoffIndexInt][nextQIndex];
        final float nextQValueB1 = _valuesB1[cutoffIndexInt][nextQIndex];
        final float nextQValueB2 = _valuesB2[cutoffIndexInt][nextQIndex];
        final float nextQValueA1 = _valuesA1[cutoffIndexInt][nextQIndex];
        final float nextQValueA2 = _valuesA2[cutoffIndexInt][nextQIndex];

        final float nextCutoffValueB0 = _valuesB0[nextCutoffIndex][modifierIndexInt];
        final float nextCutoffValueB1 = _valuesB1[nextCutoffIndex][modifierIndexInt];
        final float nextCutoffValueB2 = _valuesB2[nextCutoffIndex][modifierIndexInt];
        final float nextCutoffValueA1 = _valuesA1[nextCutoffIndex][modifierIndexInt];
        final float nextCutoffValueA2 = _valuesA2[nextCutoffIndex][modifierIndexInt];

        final float nextCutoffNextQValueB0 = _valuesB0[nextCutoffIndex][nextQIndex];
        final float nextCutoffNextQValueB1 = _valuesB1[nextCutoffIndex][nextQIndex];
        final float nextCutoffNextQValueB2 = _valuesB2[nextCutoffIndex][nextQIndex];
        final float nextCutoffNextQValueA1 = _valuesA1[nextCutoffIndex][nextQIndex];
        final float nextCutoffNextQValueA2 = _valuesA2[nextCutoffIndex][nextQIndex];

        // First blend along the modifier axis on the lower cutoff row; the next group does the
        // same on the following row.
        final float interpQValueB0 = valueB0 + (nextQValueB0 - valueB0) * modifierIndexFloat;
        final float interpQValueB1 = valueB1 + (nextQValueB1 - valueB1) * modifierIndexFloat;
        final float interpQValueB2 = valueB2 + (nextQValueB2 - valueB2) * modifierIndexFloat;
        final float interpQValueA1 = valueA1 + (nextQValueA1 - valueA1) * modifierIndexFloat;
        final float interpQValueA2 = valueA2 + (nextQValueA2 - valueA2) * modifierIndexFloat;

        final float nextCutoffInterpQValueB0 = nextCutoffValueB0 + (nextCutoffNextQValueB0 - nextCutoffValueB0) * modifierIndexFloat;
        final float nextCutoffInterpQValueB1 = nextCutoffValueB1 + (nextCutoffNextQValueB1 - nextCutoffValueB1) * modifierIndexFloat;
        final float nextCutoffInterpQValueB2 = nextCutoffValueB2 + (nextCutoffNextQValueB2 - nextCutoffValueB2) * modifierIndexFloat;
        final float nextCutoffInterpQValueA1 = nextCutoffValueA1 + (nextCutoffNextQValueA1 - nextCutoffValueA1) * modifierIndexFloat;
        final float nextCutoffInterpQValueA2 = nextCutoffValueA2 + (nextCutoffNextQValueA2 - nextCutoffValueA2) * modifierIndexFloat;

        // Then blend those two results along the cutoff axis and write them into the caller's
        // object, so get allocates nothing.
        filterCoefficients._b0 = interpQValueB0 + (nextCutoffInterpQValueB0 - interpQValueB0) * cutoffIndexFloat;
        filterCoefficients._b1 = interpQValueB1 + (nextCutoffInterpQValueB1 - interpQValueB1) * cutoffIndexFloat;
        filterCoefficients._b2 = interpQValueB2 + (nextCutoffInterpQValueB2 - interpQValueB2) * cutoffIndexFloat;
        filterCoefficients._a1 = interpQValueA1 + (nextCutoffInterpQValueA1 - interpQValueA1) * cutoffIndexFloat;
        filterCoefficients._a2 = interpQValueA2 + (nextCutoffInterpQValueA2 - interpQValueA2) * cutoffIndexFloat;
    }

    @Override
    public void fillMesh(final IMeshFiller meshFiller)
    {
        final float[] cutoffs = getCutoffValues();
        final float[] modifiers = getModifierValues();
        FilterCoefficients coefs = new FilterCoefficients();
        for (int j = 0; j < modifiers.length; j++)
        {
            for (int i = 0; i < cutoffs.length; i++)
            {
                meshFiller.computeMeshPoint(cutoffs[i], modifiers[j], coefs);
                set(i, j, coefs._b0, coefs._b1, coefs._b2, coefs._a1, coefs._a2);
            }
        }
    }

    /**
     * Writes one grid point into the five parallel tables; both indices must be within the
     * constructor's sizes.
     */
    private void set(final int cutoffIndex, final int modifierIndex,
                     final float b0, final float b1,
                     final float b2, final float a1,
                     final float a2)
    {
        _valuesB0[cutoffIndex][modifierIndex] = b0;
        _valuesB1[cutoffIndex][modifierIndex] = b1;
        _valuesB2[cutoffIndex][modifierIndex] = b2;
        _valuesA1[cutoffIndex][modifierIndex] = a1;
        _valuesA2[cutoffIndex][modifierIndex] = a2;
    }

    /**
     * Values are built by repeated addition of the spacing, so the last one equals max only up to
     * float rounding. With 50 points over 0.2 to 50, the spacing is 49.8/49, about 1.016.
     */
    private float[] getModifierValues()
    {
        float step = (_maxModifier - _minModifier) / (_meshModifierSize - 1);
        float[] res = new float[_meshModifierSize];
        float v = _minModifier;
        for (int i = 0; i < _meshModifierSize; ++i)
        {
            res[i] = v;
            v += step;
        }
        return res;
    }

    /**
     * With 1000 points over 10 to 17000, the spacing is 16990/999, about 17.007 Hz.
     */
    private float[] getCutoffValues()
    {
        float step = (_maxCutoff - _minCutoff) / (_meshCutoffSize - 1);
        float[] res = new float[_meshCutoffSize];
        float v = _minCutoff;
        for (int i = 0; i < _meshCutoffSize; ++i)
        {
            res[i] = v;
            v += step;
        }
        return res;
    }

    private final int _meshCutoffSize;
    private final int _meshModifierSize;
    private final float _minCutoff;
    private final float _maxCutoff;
    private final float _minModifier;
    private final float _maxModifier;
    /**
     * Each table is indexed [cutoff index][modifier index], one table per coefficient.
     */
    private final float[][] _valuesB0;
    private final float[][] _valuesB1;
    private final float[][] _valuesB2;
    private final float[][] _valuesA1;
    private final float[][] _valuesA2;
    private final float _cutoffStep;
    private final float _modifierStep;
}
