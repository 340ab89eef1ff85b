/*
 * Runs audio samples through one biquad section, or through two identical sections in series,
 * using the five coefficients it inherits from FilterCoefficients. The setters store type, cutoff,
 * Q or shelf in one FilterParameters object and call prepareCoefficients, which rewrites the
 * inherited coefficients so that process uses them from the next sample on. Those coefficients
 * come either from a CoefficientComputer built for the sample rate, or from static cutoff-by-Q
 * meshes that are filled once through that computer and then read with bilinear interpolation.
 * Sample history belongs to each instance, while the meshes are static and shared.
 */
package galderio.digitalFilter;

public class DigitalFilter extends FilterCoefficients
{
    /**
     * In interpolator mode, a temporary computer is created at most once, and only if some mesh
     * must be built. The instance then copies the static meshes into its final fields. If a later
     * instance at another rate rebuilds the statics, this one keeps reading the meshes built for
     * its own rate. For example, instances at 44100, 44100 and 48000 build meshes, reuse them,
     * then build new ones.
     */
    public DigitalFilter(float sampleRate, boolean useInterpolators)
    {
        _useInterpolators = useInterpolators;
        if (_useInterpolators)
        {
            _coefficientComputer = null;
            CoefficientComputer tempCoefficientComputer = null;
            // _interpolatorSampleRate starts at 0, so the first interpolator-mode instance with a
            // nonzero rate enters this branch and drops any meshes, which are then rebuilt below.
            if (_interpolatorSampleRate != sampleRate)
            {
                _lpfInterpolator = null;
                _hpfInterpolator = null;
                _bpfInterpolator = null;
                _interpolatorSampleRate = sampleRate;
            }

            // Interpolators are shared by instances with the same sample rate and rebuilt when it changes
            if (_lpfInterpolator == null)
            {
                if (tempCoefficientComputer == null)
                {
                    tempCoefficientComputer = new CoefficientComputer(sampleRate);
                }
                // Each mesh holds 1000 cutoff by 50 Q points for each of the five coefficients, so
                // filling it calls the computer 50,000 times and stores 250,000 floats.
                _lpfInterpolator = new FiveCoefficientsInterpolator2D(INTERPOLATOR_CUTOFF_MESH_SIZE,
                                                                      INTERPOLATOR_Q_MESH_SIZE,
                                                                      INTERPOLATOR_MIN_CUTOFF,
                                                                      INTERPOLATOR_MAX_CUTOFF,
                                                                      INTERPOLATOR_LPF_MIN_Q,
                                                                      INTERPOLATOR_LPF_MAX_Q);
                prepareInterpolator2D(FilterParameters.Type.LPF, tempCoefficientComputer, _lpfInterpolator);
            }

            if (_hpfInterpolator == null)
            {
                if (tempCoefficientComputer == null)
                {
                    tempCoefficientComputer = new CoefficientComputer(sampleRate);
                }
                // The high-pass mesh spans the same 0.2 to 50 Q range as the low-pass one.
                _hpfInterpolator = new FiveCoefficientsInterpolator2D(INTERPOLATOR_CUTOFF_MESH_SIZE,
                                                                      INTERPOLATOR_Q_MESH_SIZE,
                                                                      INTERPOLATOR_MIN_CUTOFF,
                                                                      INTERPOLATOR_MAX_CUTOFF,
                                                                      INTERPOLATOR_LPF_MIN_Q,
                                                                      INTERPOLATOR_LPF_MAX_Q);
                prepareInterpolator2D(FilterParameters.Type.HPF, tempCoefficientComputer, _hpfInterpolator);
            }

            if (_bpfInterpolator == null)
            {
                if (tempCoefficientComputer == null)
                {
                    tempCoefficientComputer = new CoefficientComputer(sampleRate);
                }
                // The resonator mesh starts its Q axis at 1, so the interpolator clamps any
                // smaller Q request to 1.
                _bpfInterpolator = new FiveCoefficientsInterpolator2D(INTERPOLATOR_CUTOFF_MESH_SIZE,
                                                                      INTERPOLATOR_Q_MESH_SIZE,
                                                                      INTERPOLATOR_MIN_CUTOFF,
                                                                      INTERPOLATOR_MAX_CUTOFF,
                                                                      INTERPOLATOR_RESONATOR_MIN_Q,
                                                                      INTERPOLATOR_RESONATOR_MAX_Q);
                prepareInterpolator2D(FilterParameters.Type.RESONATOR, tempCoefficientComputer, _bpfInterpolator);
            }
            _lpfMesh = _lpfInterpolator;
            _hpfMesh = _hpfInterpolator;
            _bpfMesh = _bpfInterpolator;
        }
        else
        {
            // Direct mode computes coefficients on every parameter change instead of reading a
            // mesh.
            _coefficientComputer = new CoefficientComputer(sampleRate);
            _lpfMesh = null;
            _hpfMesh = null;
            _bpfMesh = null;
        }
        // Starts as a 1000 Hz low-pass with Q 1, and shelf keeps its default of 0.
        // prepareCoefficients must run here so that process has coefficients before any setter is
        // called.
        _filterParameters = new FilterParameters();
        _filterParameters._first = 1000.0f;
        _filterParameters._second = 1.0f;
        _filterParameters._type = FilterParameters.Type.LPF;
        prepareCoefficients();
    }

    public float process(final float x)
    {
        final float y = _b0 * x + _b1 * _xLast + _b2 * _xLastLast - _a1 * _yLast - _a2 * _yLastLast;
        if (_doubleOrder)
        {
            final float y2 = _b0 * y + _b1 * _yLast + _b2 * _yLastLast - _a1 * _y2Last - _a2 * _y2LastLast;
            // History shifts only after both outputs are computed, because the second stage reads
            // the first stage's previous outputs.
            _xLastLast = _xLast;
            _xLast = x;
            _yLastLast = _yLast;
            _yLast = y;
            _y2LastLast = _y2Last;
            _y2Last = y2;
            return _y2Last;
        }
        else
        {
            // Single order leaves _y2Last and _y2LastLast untouched, so when double order is
            // switched on they hold whatever they had before; reset() zeroes them.
            _xLastLast = _xLast;
            _xLast = x;
            _yLastLast = _yLast;
            _yLast = y;
            return y;
        }
    }

    /**
     * Setters recompute only when the value differs. Under float != a NaN argument differs from
     * itself, so it recomputes on every call.
     */
    public void setCutoff(final float cutoff)
    {
        if (_filterParameters._first != cutoff)
        {
            _filterParameters._first = cutoff;
            prepareCoefficients();
        }
    }

    public float getCutoff()
    {
        return _filterParameters._first;
    }

    public void setQ(final float q)
    {
        if (_filterParameters._second != q)
        {
            _filterParameters._second = q;
            prepareCoefficients();
        }
    }

    public float getQ()
    {
        return _filterParameters._second;
    }

    /**
     * Shelf is stored and triggers a recompute, but the interpolator path reads only type, cutoff
     * and Q.
     */
    public void setShelf(final float shelf)
    {
        if (_filterParameters._third != shelf)
        {
            _filterParameters._third = shelf;
            prepareCoefficients();
        }
    }

    public float getShelf()
    {
        return _filterParameters._third;
    }

    public void setType(final FilterParameters.Type type)
    {
        if (_filterParameters._type != type)
        {
            _filterParameters._type = type;
            prepareCoefficients();
        }
    }

    public FilterParameters.Type getType()
    {
        return _filterParameters._type;
    }

    /**
     * Changing the order leaves the coefficients alone: both stages reuse the same five.
     */
    public void setDoubleOrder(final boolean doubleOrder)
    {
        _doubleOrder = doubleOrder;
    }

    public boolean isDoubleOrder()
    {
        return _doubleOrder;
    }

    /**
     * Setting all four at once means a change to several of them costs one recompute instead of up
     * to four.
     */
    public void setParameters(final FilterParameters.Type type, final float cutoff, final float q, final float shelf)
    {
        if (_filterParameters._type != type || _filterParameters._first != cutoff || _filterParameters._second != q || _filterParameters._third != shelf)
        {
            _filterParameters._type = type;
            _filterParameters._first = cutoff;
            _filterParameters._second = q;
            _filterParameters._third = shelf;
            prepareCoefficients();
        }
    }

    /**
     * Clears the input and output history of both stages without changing the coefficients or
     * parameters.
     */
    public void reset()
    {
        _xLast = 0.0f;
        _xLastLast = 0.0f;
        _yLast = 0.0f;
        _yLastLast = 0.0f;
        _y2Last = 0.0f;
        _y2LastLast = 0.0f;
    }

    /**
     * Fills a mesh by calling the computer at each grid point. It uses one fresh FilterParameters
     * of the given type, overwritten in place with each point's cutoff and Q, so its shelf stays
     * 0.
     */
    private void prepareInterpolator2D(final FilterParameters.Type type,
                                       final CoefficientComputer coefficientComputer,
                                       final IFiveCoefficientInterpolator interpolator)
    {
        final FilterParameters filterParameters = new FilterParameters(type);
        interpolator.fillMesh(new IFiveCoefficientInterpolator.IMeshFiller()
        {
            @Override
            public void computeMeshPoint(final float cutoff, final float q, final FilterCoefficients filterCoefficients)
            {
                filterParameters._first = cutoff;
                filterParameters._second = q;
                coefficientComputer.compute(filterParameters, filterCoefficients);
            }
        });
    }

    /**
     * Writes coefficients into this object's inherited fields. In interpolator mode, LPF, HPF and
     * RESONATOR read their mesh, the three EQ types throw IllegalArgumentException, and any other
     * type leaves the coefficients as they were. Setters store the new value before calling this,
     * so after the exception the EQ type remains stored in _filterParameters.
     */
    private void prepareCoefficients()
    {
        if (_useInterpolators)
        {
            switch (_filterParameters._type)
            {
                case LPF:
                {
                    _lpfMesh.get(_filterParameters._first, _filterParameters._second, this);
                }
                break;
                case HPF:
                {
                    _hpfMesh.get(_filterParameters._first, _filterParameters._second, this);
                }
                break;
                case EQ_LOW_SHELF:
                {
                    throw new IllegalArgumentException("Interpolator for " + _filterParameters._type + " filter is not allowed");
                }
                case EQ_HIGH_SHELF:
                {
                    throw new IllegalArgumentException("Interpolator for " + _filterParameters._type + " filter is not allowed");
                }
                case EQ_PEAK:
                {
                    throw new IllegalArgumentException("Interpolator for " + _filterParameters._type + " filter is not allowed");
                }
                case RESONATOR:
                {
                    _bpfMesh.get(_filterParameters._first, _filterParameters._second, this);
                }
                break;
                default:
                break;
            }
        }
        else
        {
            _coefficientComputer.compute(_filterParameters, this);
        }
    }

    /**
     * Shared by instances built at _interpolatorSampleRate. An interpolator-mode constructor
     * builds them when they are null or were built for another sample rate.
     */
    private static IFiveCoefficientInterpolator _lpfInterpolator = null;
    private static IFiveCoefficientInterpolator _hpfInterpolator = null;
    private static IFiveCoefficientInterpolator _bpfInterpolator = null;
    private static float _interpolatorSampleRate = 0.0f;
    /**
     * References to the meshes for this instance's sample rate; null in direct mode.
     */
    private final IFiveCoefficientInterpolator _lpfMesh;
    private final IFiveCoefficientInterpolator _hpfMesh;
    private final IFiveCoefficientInterpolator _bpfMesh;
    private final boolean _useInterpolators;
    /**
     * Null in interpolator mode, where the meshes are used instead.
     */
    private final CoefficientComputer _coefficientComputer;
    private final FilterParameters _filterParameters;
    /**
     * Input history: the previous and second-previous input samples.
     */
    private float _xLast;
    private float _xLastLast;
    /**
     * First-stage output history, which is also the second stage's input history in double order.
     */
    private float _yLast;
    private float _yLastLast;
    /**
     * Second-stage output history, updated only in double order.
     */
    private float _y2Last;
    private float _y2LastLast;
    private boolean _doubleOrder = false;

    /**
     * Cutoff points are spaced (17000 - 10) / 999, about 17.007 Hz, apart; requests outside 10 to
     * 17000 are clamped by the interpolator.
     */
    private static final int INTERPOLATOR_CUTOFF_MESH_SIZE = 1000;
    private static final int INTERPOLATOR_Q_MESH_SIZE = 50;
    private static final float INTERPOLATOR_MIN_CUTOFF = 10.0f;
    private static final float INTERPOLATOR_MAX_CUTOFF = 17000.0f;
    private static final float INTERPOLATOR_LPF_MIN_Q = 0.2f;
    private static final float INTERPOLATOR_LPF_MAX_Q = 50.0f;
    private static final float INTERPOLATOR_RESONATOR_MIN_Q = 1.0f;
    private static final float INTERPOLATOR_RESONATOR_MAX_Q = 50.0f;
}
