/*
 * Distorts each channel with a fixed odd-symmetric, piecewise-linear curve that passes small
 * values unchanged and flattens larger ones. The rate sets how far inputs are scaled into the
 * curve, and the output is rescaled so that an input of 32700 still maps to 32700.
 */
package galderio.soundEffects;

public class TubeDistortion implements IEffect {

    public TubeDistortion(){
        calculateRate();
    }

    /** Valid values: [0, ...), 0 = no distortion; negative values are ignored. */
    public void setRate(float rate){
        if (rate<0)
            return;
        this._rate=rate;
        calculateRate();
    }

    public float getRate(){
        return _rate;
    }

    private void calculateRate(){
        // E.g. at rate 1 the input scale is 1000 / 32767, about 0.0305, so 32700 reaches 998 on
        // the curve. The curve returns about 207 there, giving an output scale near 158 and a
        // small-signal gain near 4.8. At rate 0, 32700 stays in the linear part.
        _xZoom = (100f + 900f*_rate)/32767.0f;
        _yZoom = 32700f / tubeCurveHalf (32700f * _xZoom);
    }

    @Override
    public void process(float[] sample) {
        // Rate 0 leaves the frame unchanged.
        if (_rate ==0)
            return;

        sample[0]= _yZoom *tubeCurve( sample[0]*_xZoom);
        if (sample.length==2)
            sample[1]= _yZoom *tubeCurve( sample[1]*_xZoom);
    }

    /**
     * Keeps no per-sample state, so there is nothing to clear.
     */
    public void reset(){
    }

    // ---------- private methods ----------

    private float tubeCurve(float x) {
        if (x < 0f)
            return -tubeCurveHalf(-x);
        else
            return tubeCurveHalf(x);
    }

    private float tubeCurveHalf(float x) {
        // Identity below 100, then twelve segments with falling positive slopes that join end to
        // end, so the curve is continuous and keeps rising.
        if (x < 207.8105f) {
            if (x < 127.7232f) {
                if (x < 100f)
                    return x;
                else {
                    if (x < 112.3027f)
                        return x * 0.8109602f + 18.90398f;
                    else
                        return x * 0.6455109f + 37.48439f;
                }
            } else {
                if (x < 147.4488f)
                    return x * 0.5034676f + 55.62661f;
                else if (x < 173.2465f)
                    return x * 0.3840844f + 73.22952f;
                else
                    return x * 0.2860114f + 90.22032f;
            }
        }
        else{
            if (x < 569.5182f) {
                if (x < 322.6588f) {
                    if (x < 255.3551f) return x * 0.2074516f + 106.5459f;
                    else return x * 0.146212f + 122.1837f;
                } else {
                    if (x < 420.961f) return x * 0.09987672f + 137.1342f;
                    else return x * 0.06593891f + 151.4207f;
                }
            } else {
                if (x < 802.5228f) return x * 0.04194505f + 165.0856f;
                else {
                    if (x < 1183.086f) return x * 0.02562281f + 178.1846f;
                    else return x * 0.01497623f + 190.7804f;
                }
            }
        }
    }

    // ---------- fields ----------

    private float _rate = 1.0f;
    private float _xZoom;
    private float _yZoom;

}
