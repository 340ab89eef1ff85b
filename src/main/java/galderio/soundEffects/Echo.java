/*
 * Produces an echo per channel from a circular buffer whose length equals that channel's delay in
 * samples. Each frame reads the oldest stored value, smooths it with a one-pole damping filter,
 * writes the input plus the fed-back output in its place, and mixes dry and wet. After a delay
 * change, a shared startup counter silences the wet path until the lengthened buffer has been
 * refilled.
 */
package galderio.soundEffects;

public class Echo implements IEffect {

    public static final float DEFAULT_FEEDBACK = 0.6f;
    public static final float DEFAULT_DELAY = 0.375f;
    public static final float DEFAULT_HIGHDAMP = 0;

    private final boolean _mayBeStereo;
    private final float _sampleRate;
    private final float[] _bufferL;
    private final float[] _bufferR;
    private final int _bufferSize;

    private boolean _bypass;
    private int _delayL;
    private int _delayR;
    private float _dryLevel;
    private float _effLevel;
    private float _feedback;
    private int _pointerL;
    private int _pointerR;
    private int _startup;

    private float _lastReadValueL, _lastReadValueR;
    private float _highDampNew, _highDampLast;

    // ------------------------------ c'tors ------------------------------

    /**
     * <p>Sampling rate is specified in samples per second. For example, 44100
     * for 44.1 kHz, 48000 for 48 kHz etc.</p>
     *
     * @param sampleRate specified in samples per second. For example, 44100
     *                   for 44.1 kHz, 48000 for 48 kHz.
     */
    public Echo(float maxDelaySec, float sampleRate, boolean mayBeStereo) {
        // The buffer must hold the default delay that init sets on both channels, or construction
        // fails.
        if (maxDelaySec<DEFAULT_DELAY)
            throw new IllegalArgumentException();
        _sampleRate = sampleRate;
        _mayBeStereo=mayBeStereo;
        _bufferSize = (int) (maxDelaySec * sampleRate);
        _bufferL = new float[_bufferSize];
        if (mayBeStereo)
            _bufferR = new float[_bufferSize];
        else
            _bufferR=null;
        // Sets the defaults, which also arms the startup counter for the first delay.
        init();
        _pointerL =0;
        _pointerR =0;
    }

    // ------------------------------ implementation of IEffect ------------------------------

    @Override
    public void process(float[] sample) {
        if (_bypass) return;
        boolean decreaseStartup=false;
        float res;
        if (_delayL !=0) {
            // While startup runs, the stale buffer contents are not read, so the wet output is 0
            // and only the plain input is stored.
            if (_startup==0) {
                res=_bufferL[_pointerL];
                // One-pole filter: with high damp 0.5, each output lies halfway between the buffer
                // value and the previous output, which smooths fast changes.
                res = _highDampNew *res+ _highDampLast *_lastReadValueL;
                _lastReadValueL =res;
            }
            else{
                res=0;
                decreaseStartup=true;
                _lastReadValueL =0;
            }
            _bufferL[_pointerL] = sample[0] + _feedback * res;
            _pointerL++;
            // Wraps at the delay length, not at the allocation, so the slot read next was written
            // exactly _delayL frames ago.
            if (_pointerL == _delayL) _pointerL = 0;
            sample[0] = _dryLevel * sample[0] + _effLevel * res;
        }

        if (sample.length==2 && _delayR !=0){
            if (_startup==0) {
                res=_bufferR[_pointerR];
                res = _highDampNew *res+ _highDampLast *_lastReadValueR;
                _lastReadValueR =res;
            }
            else{
                res=0;
                decreaseStartup=true;
                _lastReadValueR =0;
            }
            _bufferR[_pointerR] = sample[1] + _feedback * res;
            _pointerR++;
            if (_pointerR == _delayR) _pointerR = 0;
            sample[1] = _dryLevel * sample[1] + _effLevel * res;
        }

        // Counted once per frame, not once per channel, so both channels share one startup count.
        if (decreaseStartup) _startup--;
    }

    public float processSimple(float sample){
        // Mono path through the left delay only. It returns the input unchanged when bypassed or
        // when the left delay is 0.
        if (_bypass) return sample;
        float res=sample;
        boolean decreaseStartup=false;
        if (_delayL !=0) {
            if (_startup==0) {
                res=_bufferL[_pointerL];
                res = _highDampNew *res+ _highDampLast *_lastReadValueL;
                _lastReadValueL =res;
            }
            else{
                res=0;
                decreaseStartup=true;
                _lastReadValueL =0;
            }
            _bufferL[_pointerL] = sample + _feedback * res;
            _pointerL++;
            if (_pointerL == _delayL) _pointerL = 0;
            res = _dryLevel * sample + _effLevel * res;
        }
        if (decreaseStartup) _startup--;
        return res;
    }

    public void startup(){
        float[] sample;
        if (_mayBeStereo) sample=new float[]{0f, 0f};
        else sample = new float[]{0f};
        // Feeds zero frames, filling the active delay lines with zeros, until startup ends. It
        // stops early if a frame leaves the counter unchanged, as happens when bypassed or when no
        // processed channel has a delay.
        while(_startup>0) {
            int before=_startup;
            process(sample);
            if (_startup==before) break;
        }

    }

    // ------------------------------ custom methods ------------------------------

    public float getDelayL() {
        return _delayL / _sampleRate;
    }

    public float getDelayR() {
        return _delayR / _sampleRate;
    }

    public void setDelayL(float delaySec) {
        // Truncates to whole samples, e.g. 0.375 s at 44100 Hz gives 16537, and the result is then
        // clamped to [0, buffer size].
        int delay = (int) (delaySec * _sampleRate);
        if (this._delayL != delay){
            this._delayL =delay;
            if (_delayL <0) _delayL =0;
            if (_delayL >_bufferSize) _delayL =_bufferSize;
            if (_pointerL >= _delayL) _pointerL =0;
            // A longer delay exposes stale slots, so startup is raised to cover the whole new
            // length.
            if (_delayL >_startup) _startup=_delayL;
            calculateBypass();
        }
    }

    public void setDelayR(float delaySec) {
        int delay = (int) (delaySec * _sampleRate);
        if (this._delayR != delay) {
            this._delayR=delay;
            if (_delayR <0) _delayR =0;
            if (_delayR >_bufferSize) _delayR =_bufferSize;
            if (_pointerR >= _delayR) _pointerR =0;
            if (_delayR >_startup) _startup=_delayR;

            calculateBypass();
        }
    }

    public float getEffRatio() {
        return _effLevel;
    }

    public void setEffRatio(float effRatio) {
        this._effLevel=effRatio;
        this._dryLevel =1-_effLevel;
        calculateBypass();
    }

    public float getFeedback() {
        return _feedback;
    }

    public void setFeedback(float feedback) {
        this._feedback = feedback;
    }

    /** 1 = high damp, 0 = no damp, negative = amplification*/
    public float getHighDamp(){
        return _highDampLast;
    }

    /** 1 = high damp, 0 = no damp, negative = amplification*/
    public void setHighDamp(float highDamp){
        // Both branches keep the weight on the previous output equal to highDamp. For negative
        // values the two weights differ in sign, e.g. -0.3 gives 0.7 and -0.3.
        if (highDamp>=0) {
            _highDampLast = highDamp;
            _highDampNew = 1 - highDamp;
        }else{
            _highDampLast = highDamp;
            _highDampNew = 1 + highDamp;
        }
    }

    public final void init(){
        _effLevel =0.1f;
        _dryLevel =1.0f -_effLevel;
        _feedback = DEFAULT_FEEDBACK;
        // Forces the setter to see a change, so clamping, startup and bypass run even when the
        // delay already equals the default.
        _delayL=-1;
        setDelayL(DEFAULT_DELAY);
        _delayR=-1;
        setDelayR(DEFAULT_DELAY);
        _lastReadValueL =0f;
        _lastReadValueR =0f;
        setHighDamp(DEFAULT_HIGHDAMP);
    }

    public void reset(){
        for (int i =0; i<_bufferSize; i++) _bufferL[i]=0;
        if (_bufferR!=null)
            for (int i =0; i<_bufferSize; i++) _bufferR[i]=0;
        _pointerL =0;
        _pointerR =0;
        _lastReadValueL =0;
        _lastReadValueR =0;
    }

    private void calculateBypass(){
        // Bypassed when both delays are 0 or when the effect level is 0.
        this._bypass =(_delayL==0 && _delayR==0) || _effLevel ==0.0f;
    }

}
