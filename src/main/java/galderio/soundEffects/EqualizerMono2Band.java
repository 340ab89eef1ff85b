/*
 * Adjusts bass and treble of a mono signal by running each sample through a low-shelf filter at
 * 240 Hz and then a high-shelf filter at 2300 Hz. Setters, processing and persistence are
 * synchronized on the instance, and processing is skipped while both gains are 0.
 */
package galderio.soundEffects;

import java.io.IOException;

import galderio.digitalFilter.DigitalFilter;
import galderio.digitalFilter.FilterParameters;

import utils.ConfigWriter;
import utils.StreamReader;

public class EqualizerMono2Band {

    public EqualizerMono2Band(float sampleRate){
        _lowShelfFilter = new DigitalFilter(sampleRate,false);
        _highShelfFilter = new DigitalFilter(sampleRate,false);
        _lowShelfFilter.setParameters(FilterParameters.Type.EQ_LOW_SHELF, 240f,1f,0f);
        _highShelfFilter.setParameters(FilterParameters.Type.EQ_HIGH_SHELF, 2300f,1f,0f);
        init();
    }

    public synchronized float process(float sample){
        if (_enabled) {
            return _highShelfFilter.process(_lowShelfFilter.process(sample));
        }else{
            return sample;
        }
    }

    public synchronized void setBass(float bass){
        if (_bass != bass){
            _bass = bass;
            _lowShelfFilter.setShelf(_bass);
            refreshEnable();
        }
    }

    public float getBass() {
        return _bass;
    }

    public synchronized void setTreble(float treble){
        if (_treble != treble ) {
            _treble = treble;
            _highShelfFilter.setShelf(_treble);
            refreshEnable();
        }
    }

    public float getTreble() {
        return _treble;
    }

    private void refreshEnable(){
        _enabled = (_bass !=0) | (_treble !=0);
    }

    public final synchronized void init(){
        setBass(0);
        setTreble(0);
        // The filters are reset after the gains are applied, which clears history left from
        // earlier processing.
        _lowShelfFilter.reset();
        _highShelfFilter.reset();
    }

    public void reset(){
        _lowShelfFilter.reset();
        _highShelfFilter.reset();
    }

    public synchronized void save(String prefix, ConfigWriter out) throws IOException {
        // An empty prefix or one ending in '.' keeps the keys dot-separated.
        if (!"".equals(prefix) && !prefix.endsWith("."))
            throw new IllegalArgumentException("Prefix must end with '.'");
        out.writeFloat(prefix + "bass", _bass);
        out.writeFloat(prefix + "treble", _treble);
    }

    public synchronized void load(StreamReader in, int format, boolean set) throws IOException {
        float f;
        // Formats below 85 consume nothing and yield 0. With set false the values are still read,
        // which keeps the stream position, but they are discarded.
        f= (format>=85) ? in.readFloat() : 0;
        if (set) setBass(f);
        f= (format>=85) ? in.readFloat() : 0;
        if (set) setTreble(f);
    }

    // -------------------- private fields --------------------

    private final DigitalFilter _lowShelfFilter;
    private final DigitalFilter _highShelfFilter;

    private boolean _enabled=false;
    /**
     * Starts at Float.MAX_VALUE so that init's setBass(0) and setTreble(0) differ from it and
     * really configure the shelves and _enabled.
     */
    private float _bass =Float.MAX_VALUE;
    private float _treble =Float.MAX_VALUE;

}
