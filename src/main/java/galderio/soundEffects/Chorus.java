/*
 * Applies a chorus to each frame. Samples go into a circular buffer per channel, and the output
 * mixes a read at a fixed delay with an interpolated read whose delay a shared sine table sweeps.
 * The setters prepare the sizes and steps that process uses. process advances the sweep phase and
 * notifies listeners when the phase passes the table midpoint or wraps below it.
 */
package galderio.soundEffects;

import java.util.ArrayList;
import java.util.List;

public class Chorus implements IEffect {

    private static final double PI2 = 2. * Math.PI;

    public interface ModulationListener{
        public void modulationChanged(boolean modulationUp);
    }

    /**
     * Shared by all instances. Only the first constructor call stores its table, so tables passed
     * to later instances are ignored.
     */
    private static float[] _sinTable = null;
    private static int _sinTableSize = 0;

    private final float[] _bufferL;
    private final float[] _bufferR;
    private final int _maxBufferSize;
    private int _usedBufferSize;
    /**
     * Half-span of the sweep: the moving read sits 1 to 2 * _depthSize + 1 slots ahead of the
     * write pointer.
     */
    private int _depthSize;
    private int _writePointer=0;

    private float _angle =0;
    private float _deltaAngle;

    private float _depth;
    private float _speed;
    private float _dryLevel;
    private float _effLevel;
    private boolean _bypass;
    private boolean _isStereoChorus;

    private final float _sampleRate;

    private static final int INTERNAL_SIN_TABLE_SIZE = 2048;

    // -------------------- c'tors --------------------

    public Chorus(float maximalDelay, float sampleRate, boolean mayBeStereo){
        this(maximalDelay,makeSineTable(INTERNAL_SIN_TABLE_SIZE),sampleRate, mayBeStereo);
    }

    public Chorus(float maximalDelay, float[] sinTable, float sampleRate, boolean mayBeStereo){
        _maxBufferSize = (int)(sampleRate * maximalDelay);
        _sampleRate = sampleRate;
        if (_sinTable==null){
            _sinTableSize = sinTable.length;
            _sinTable=sinTable;
        }
        _bufferL = new float[_maxBufferSize];
        // Two-channel frames need an instance built with mayBeStereo true, because only then is a
        // right buffer allocated.
        if (mayBeStereo)
            _bufferR = new float[_maxBufferSize];
        else
            _bufferR = null;
        // Runs after the table is stored because init derives the phase step from the table's
        // length.
        init();
    }

    // -------------------- public methods --------------------

    public void setEffRatio(float level){
        _dryLevel=1.f -level;
        _effLevel=level;
        _bypass=(level==0);
    }

    public float getEffRatio(){
        return _effLevel;
    }

    public void setModulationSpeed(float speed){
        _speed=speed;
        calculateDeltaAngle();
    }

    public float getModulationSpeed(){
        return _speed;
    }

    public void setModulationDepth(float depth){
        this._depth =depth;
        // E.g. depth 0.1 of a 2205-sample allocation uses 220 slots with a half-span of 109; at
        // least 2 slots are always cycled.
        _usedBufferSize = (int) (depth * _maxBufferSize);
        if (_usedBufferSize<2)
            _usedBufferSize=2;
        _depthSize = _usedBufferSize /2 -1;
    }

    public float getModulationDepth(){
        return _depth;
    }

    private void calculateDeltaAngle(){
        // Speed is in sweeps per second: 2048 / 44100 * 2 is about 0.093 table entries per frame,
        // which gives one sweep every 22050 frames.
        _deltaAngle = _sinTableSize /_sampleRate * _speed;
    }

    public boolean isStereoChorus() {
        return _isStereoChorus;
    }

    public void setStereoChorus(boolean isStereoChorus) {
        this._isStereoChorus = isStereoChorus;
    }

    @Override
    public void process(float[] sample) {
        if (_bypass)
            return;
        // Because the buffer is circular, reading k slots ahead of the write pointer returns the
        // sample stored _usedBufferSize - k frames ago, so the dry tap below is delayed as well.
        _bufferL[_writePointer]=sample[0];

        int readPointerFixed = _writePointer + _depthSize;
        if (readPointerFixed >=_usedBufferSize) readPointerFixed -=_usedBufferSize;

        // Sine values in [-1, 1] keep this read 1 to 2 * _depthSize + 1 slots ahead, at most
        // _usedBufferSize - 1, so one wrap suffices. micro weights the linear interpolation
        // between two neighbouring slots.
        float readPointerMoving = _writePointer + (1+_sinTable[(int)_angle])*_depthSize + 1;
        int readPointerMovingFixed0 = (int)readPointerMoving;
        float micro = readPointerMoving - readPointerMovingFixed0;
        if (readPointerMovingFixed0>=_usedBufferSize) readPointerMovingFixed0 -=_usedBufferSize;
        int readPointerMovingFixed1 = readPointerMovingFixed0 +1;
        if (readPointerMovingFixed1>=_usedBufferSize) readPointerMovingFixed1 -=_usedBufferSize;

        sample[0]= _dryLevel *_bufferL[readPointerFixed]
                + _effLevel *((1-micro)*_bufferL[readPointerMovingFixed0]+micro*_bufferL[readPointerMovingFixed1]);

        if (sample.length==2){
            _bufferR[_writePointer]=sample[1];
            // Sweeps the right channel in opposite phase; without stereo mode the right channel
            // reuses the left read positions and fraction.
            if (_isStereoChorus) {
                readPointerMoving = _writePointer + (1 - _sinTable[(int) _angle]) * _depthSize + 1;
                readPointerMovingFixed0 = (int) readPointerMoving;
                micro = readPointerMoving - readPointerMovingFixed0;
                if (readPointerMovingFixed0 >= _usedBufferSize) readPointerMovingFixed0 -= _usedBufferSize;
                readPointerMovingFixed1 = readPointerMovingFixed0 + 1;
                if (readPointerMovingFixed1 >= _usedBufferSize) readPointerMovingFixed1 -= _usedBufferSize;
            }
            sample[1]= _dryLevel *_bufferR[readPointerFixed]
                    + _effLevel *((1-micro)*_bufferR[readPointerMovingFixed0]+micro*_bufferR[readPointerMovingFixed1]);
        }

        float lastAngle = _angle;
        _angle +=_deltaAngle;
        while (_angle >= _sinTableSize)
            _angle -= _sinTableSize;
        if (_useListeners) {
            int middle = _sinTableSize / 2;
            // The phase falls below the midpoint only by wrapping, and a step landing exactly on
            // the midpoint reports nothing.
            if (lastAngle > middle && _angle < middle) {
                // modulation "finishes", depth goes down
                for (ModulationListener l : _modulationListeners)
                    l.modulationChanged(false);
            }else if (lastAngle < middle && _angle > middle){
                // modulation starts, depth goes up
                for (ModulationListener l : _modulationListeners)
                    l.modulationChanged(true);
            }
        }

        _writePointer++;
        if (_writePointer >= _usedBufferSize) _writePointer=0;
    }

    /**
     * Restores defaults with effect level 0, so the chorus stays bypassed, with its buffers
     * unchanged, until setEffRatio gets a nonzero level.
     */
    public final void init(){
        setModulationDepth(0.1f);
        _speed =2;
        setEffRatio(0);

        calculateDeltaAngle();
        _isStereoChorus =true;
    }

    /**
     * Clears the whole allocation and the phase but keeps all settings and listeners.
     */
    public void reset(){
        for (int i=0; i<_maxBufferSize; i++) _bufferL[i]=0;
        if (_bufferR!=null)
            for (int i=0; i<_maxBufferSize; i++) _bufferR[i]=0;
        _writePointer=0;
        _angle =0;
    }

    // -------------------- listener methods --------------------

    private final List<ModulationListener> _modulationListeners = new ArrayList<>();
    private boolean _useListeners=false;

    public void addModulationListener(ModulationListener l){
        _modulationListeners.add(l);
        _useListeners=true;
    }

    public void removeModulationListener(ModulationListener l){
        _modulationListeners.remove(l);
        _useListeners=!_modulationListeners.isEmpty();
    }

    public float getModulationPhase(){
        return _angle / _sinTableSize;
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
