/*
 * Applies a flanger to each frame. A swept, interpolated read from a circular buffer per channel
 * is fed back into the buffer together with the input and mixed with the undelayed input. The
 * sweep is kept above a minimal delay, and the sine table is shared by all instances, with only
 * the first table supplied ever stored.
 */
package galderio.soundEffects;

public class Flanger implements IEffect {

    private static final double PI2 = 2. * Math.PI;

    private static float[] _sinTable = null;
    private static int _sinTableSize = 0;

    private final float[] _bufferL;
    private final float[] _bufferR;
    private final int _maxBufferSize;
    private int _usedBufferSize;
    private int _depthSize;
    private int _writePointer=0;

    private float _angle =0;
    private float _deltaAngle;

    private float _feedback;
    private float _depth;
    private float _speed;
    private float _dryLevel;
    private float _effLevel;
    private boolean _bypass;
    /**
     * In seconds; converted to samples each time the depth is set.
     */
    private final float _minimalDelay;
    private final float _sampleRate;

    private boolean _isStereoFlanger;

    private static final int INTERNAL_SIN_TABLE_SIZE = 2048;

    // -------------------- c'tors --------------------

    public Flanger(float minimalDelay, float maximalDelay, float sampleRate, boolean mayBeStereo){
        this(minimalDelay, maximalDelay, makeSineTable(INTERNAL_SIN_TABLE_SIZE),sampleRate, mayBeStereo);
    }

    public Flanger(float minimalDelay, float maximalDelay, float[] sinTable, float sampleRate, boolean mayBeStereo){
        this._minimalDelay = minimalDelay;
        // Seconds times samples per second gives the allocation length per channel.
        _maxBufferSize = (int)(sampleRate * maximalDelay);
        _sampleRate = sampleRate;
        if (_sinTable==null){
            _sinTableSize = sinTable.length;
            _sinTable=sinTable;
        }
        _bufferL = new float[_maxBufferSize];
        if (mayBeStereo)
            _bufferR = new float[_maxBufferSize];
        else
            _bufferR = null;
        init();
    }

    // -------------------- public methods --------------------

    public void setEffRatio(float level){
        _dryLevel =1.f -level;
        _effLevel =level;
        _bypass =(level==0);
    }

    public float getEffRatio(){
        return _effLevel;
    }

    public void setModulationSpeed(float speed){
        _speed =speed;
        calculateDeltaAngle();
    }

    public float getModulationSpeed(){
        return _speed;
    }

    public void setModulationDepth(float depth){
        this._depth =depth;
        int minimalDelaySamples = (int)(_sampleRate * _minimalDelay);
        // Only the span above the minimal delay scales with depth. E.g. at 44100 Hz with a 0.001 s
        // minimum and a 0.01 s maximum, depth 0.1 gives 39 + 44 = 83 slots and a half-span of 18.
        // The moving read then lies 1 to 37 slots ahead, a delay of 82 down to 46 frames.
        _usedBufferSize = (int) (depth * (_maxBufferSize-minimalDelaySamples))+minimalDelaySamples;
        if (_usedBufferSize<2)
            _usedBufferSize=2;
        _depthSize = (_usedBufferSize-minimalDelaySamples) /2 -1;
        // A half-span of 0 pins the read one slot ahead of the write pointer.
        if (_depthSize<0)
            _depthSize=0;
    }

    public float getModulationDepth(){
        return _depth;
    }

    public float getFeedback() {
        return _feedback;
    }

    public void setFeedback(float feedback) {
        this._feedback = feedback;
    }

    private void calculateDeltaAngle(){
        // Speed is in sweeps per second, expressed as table entries advanced per frame.
        _deltaAngle = _sinTableSize /_sampleRate * _speed;
    }

    public boolean isStereoFlanger() {
        return _isStereoFlanger;
    }

    public void setStereoFlanger(boolean isStereoFlanger) {
        this._isStereoFlanger = isStereoFlanger;
    }

    @Override
    public void process(float[] sample) {
        if (_bypass)
            return;

        float readPointerMoving = _writePointer + (1+_sinTable[(int)_angle])*_depthSize + 1;
        int readPointerMovingFixed0 = (int)readPointerMoving;
        float micro = readPointerMoving - readPointerMovingFixed0;
        if (readPointerMovingFixed0>=_usedBufferSize) readPointerMovingFixed0 -=_usedBufferSize;
        int readPointerMovingFixed1 = readPointerMovingFixed0 +1;
        if (readPointerMovingFixed1>=_usedBufferSize) readPointerMovingFixed1 -=_usedBufferSize;

        // The delayed value is read before the input is stored, so feedback uses it. A negative
        // feedback inverts the recirculated signal.
        float readValueMoving = (1-micro)*_bufferL[readPointerMovingFixed0]+micro*_bufferL[readPointerMovingFixed1];
        _bufferL[_writePointer]=sample[0]+_feedback *readValueMoving;
        // The dry part is the undelayed input, unlike what is stored in the buffer.
        sample[0]= _dryLevel *sample[0]+ _effLevel * readValueMoving;

        // Two-channel frames need an instance built with mayBeStereo true. Stereo mode sweeps the
        // right channel in opposite phase; otherwise it reuses the left read positions.
        if (sample.length==2){
            if (_isStereoFlanger) {
                readPointerMoving = _writePointer + (1 - _sinTable[(int) _angle]) * _depthSize + 1;
                readPointerMovingFixed0 = (int) readPointerMoving;
                micro = readPointerMoving - readPointerMovingFixed0;
                if (readPointerMovingFixed0 >= _usedBufferSize) readPointerMovingFixed0 -= _usedBufferSize;
                readPointerMovingFixed1 = readPointerMovingFixed0 + 1;
                if (readPointerMovingFixed1 >= _usedBufferSize) readPointerMovingFixed1 -= _usedBufferSize;
            }
            readValueMoving = (1-micro)*_bufferR[readPointerMovingFixed0]+micro*_bufferR[readPointerMovingFixed1];
            _bufferR[_writePointer]=sample[1]+_feedback *readValueMoving;
            sample[1]= _dryLevel *sample[1]+ _effLevel * readValueMoving;
        }
        _angle +=_deltaAngle;
        while (_angle >= _sinTableSize)
            _angle -= _sinTableSize;

        _writePointer++;
        if (_writePointer >= _usedBufferSize) _writePointer=0;
    }

    /**
     * Defaults are feedback -0.7, depth 0.1, speed 0.5 sweeps per second, stereo sweep on, and
     * effect level 1. That level sets the dry level to 0, so only the delayed signal is heard.
     */
    public void init(){
        _feedback=-0.7f;
        setModulationDepth(0.1f);
        _speed =0.5f;
        setEffRatio(1);

        calculateDeltaAngle();
        _isStereoFlanger =true;
    }

    // -------------------- utilities --------------------

    private static float[] makeSineTable(int size){
        float[] shape = new float[size];
        double deltaAngle = PI2/size;
        double angle = 0;
        for (int i=0; i<size; i++){
            shape[i] = (float)Math.sin(angle);
            angle+=deltaAngle;
        }
        return shape;
    }

}
