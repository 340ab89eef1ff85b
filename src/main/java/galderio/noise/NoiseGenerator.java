/*
 * Produces one noise sample per getSample call in white, pink or Brownian flavour, chosen by
 * setNoiseType. White noise is a scaled uniform random value; pink sums three one-pole low-pass
 * filters of that value, and Brownian runs one heavier filter. The filters keep their previous
 * outputs in the _last fields, and both getSample and setNoiseType hold _lockObject while touching
 * flags or filter state.
 */
package galderio.noise;

import java.util.Random;

public class NoiseGenerator {
    public NoiseGenerator() {
        _random = new Random();
    }
    
    public float getSample() {
        synchronized(_lockObject) {
            if (_pink) {
                float r = _random.nextFloat() - 0.5f;

                // Each stage is c*r + (1-c)*previous, a weighted average since each cutoff pair
                // sums to one; a larger c, as in stage three, follows r faster.
                float r1 = PINK_FILTER_CUTOFF1 * r + PINK_FILTER_CUTOFF1_REST * _last1;
                _last1 = r1;
                float r2 = PINK_FILTER_CUTOFF2 * r + PINK_FILTER_CUTOFF2_REST * _last2;
                _last2 = r2;
                float r3 = PINK_FILTER_CUTOFF3 * r + PINK_FILTER_CUTOFF3_REST * _last3;
                _last3 = r3;

                return PINK_FILTER_LEVEL1 * r1 + PINK_FILTER_LEVEL2 * r2 + PINK_FILTER_LEVEL3 * r3;
            } else if (_brownian) {
                float r = _random.nextFloat() - 0.5f;

                // Uses _last1, the same memory as pink stage one, so switching modes carries that
                // value over.
                r = BROWNIAN_FILTER_CUTOFF * r + BROWNIAN_FILTER_CUTOFF_REST * _last1;
                _last1 = r;

                return    BROWNIAN_MASTER_LEVEL * r;
            } else {
                // nextFloat lies in [0, 1), so the result lies in [-20000, 20000).
                return WHITE_MASTER_LEVEL * (_random.nextFloat() - 0.5f);
            }
        }
    }

    public void setNoiseType(NoiseTypes mode) {
        synchronized(_lockObject) {
            // A WHITE or null mode clears both flags, which selects white noise.
            _pink = mode == NoiseTypes.PINK;
            _brownian = mode == NoiseTypes.BROWNIAN;
        }
    }

    public NoiseTypes getNoiseType() {
        return (_pink ? NoiseTypes.PINK : (_brownian ? NoiseTypes.BROWNIAN : NoiseTypes.WHITE) );
    }

    public enum NoiseTypes { WHITE, PINK, BROWNIAN }

    private float _last1 = 0;
    private float _last2 = 0;
    private float _last3 = 0;

    private static final float WHITE_MASTER_LEVEL = 40000;
    private static final float PINK_MASTER_LEVEL = 320000;
    private static final float BROWNIAN_MASTER_LEVEL = 550000;

    private static final float PINK_FILTER_CUTOFF1 = 0.013624386f;
    private static final float PINK_FILTER_CUTOFF1_REST = 0.98637563f;
    private static final float PINK_FILTER_LEVEL1 = 98288.65f;
    private static final float PINK_FILTER_CUTOFF2 = 0.09994521f;
    private static final float PINK_FILTER_CUTOFF2_REST = 0.9000548f;
    private static final float PINK_FILTER_LEVEL2 = 24603.434f;
    private static final float PINK_FILTER_CUTOFF3 = 0.61524105f;
    private static final float PINK_FILTER_CUTOFF3_REST = 0.38475895f;
    private static final float PINK_FILTER_LEVEL3 = 11834.68f;

    private static final float BROWNIAN_FILTER_CUTOFF = 0.005f;
    private static final float BROWNIAN_FILTER_CUTOFF_REST = 0.98637563f;

    private final Random _random;
    private boolean _pink = false;
    private boolean _brownian = false;

    private final Object _lockObject = new Object();
}
