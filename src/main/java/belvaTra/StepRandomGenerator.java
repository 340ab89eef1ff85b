/*
 * Produces a stepped random signal. Each tick counts one time unit, and once the running interval
 * has elapsed a new value is drawn: level times a uniform number in [−0.5, 0.5). getValue then
 * holds that value until the next step. With random speed on, each interval is stretched by a
 * random amount. A zero level stops the counter, except that init or setLevel(0) allow one more
 * step so the held value becomes zero; prepareValue zeroes it immediately instead.
 */
package belvaTra;

import java.io.IOException;
import java.util.Random;

import utils.ConfigWriter;
import utils.StreamReader;

public class StepRandomGenerator {

    /**
     * A single generator shared by all instances.
     */
    private static final Random RANDOM = new Random();
    private float _level;
    private int _time;
    private int _timeIntervalSetting;
    /**
     * Length of the current step. It can exceed the setting under random speed and is recomputed
     * after every step.
     */
    private int _timeIntervalRunning;
    private boolean _isRandomSpeed;
    private float _generatedValue;
    private boolean _generateOnceOnZeroLevel;

    /**
     * Creates a generator with default settings.
     */
    public StepRandomGenerator() {
        init();
    }

    public StepRandomGenerator(final float level,
                               final int timeIntervalSetting,
                               final boolean isRandomSpeed) {
        this();
        _level = level;
        _timeIntervalSetting = timeIntervalSetting;
        _timeIntervalRunning = _timeIntervalSetting;
        _isRandomSpeed = isRandomSpeed;
    }

    /**
     * Emit change.
     *
     * @return true if new value was generated otherwise false
     */
    public boolean tick() {
        if (_level == 0.0f && !_generateOnceOnZeroLevel) {
            return false;
        }
        // The counter rises before the comparison. With an interval of 3000, the first value
        // therefore appears on the 3000th tick, and an interval of 0 or 1 produces a value on
        // every tick.
        _time++;
        if (_time < _timeIntervalRunning) {
            return false;
        }
        _time = 0;
        _timeIntervalRunning = _timeIntervalSetting;
        if (_isRandomSpeed) {
            // The interval ranges from the setting up to almost twice it. For example, a setting
            // of 3000 with a draw of 0.4 gives 4200 ticks.
            _timeIntervalRunning += (int) (RANDOM.nextFloat() * _timeIntervalSetting);
        }
        _generateOnceOnZeroLevel = false;
        _generatedValue = _level * (RANDOM.nextFloat() - 0.5f);
        return true;
    }

    public void prepareValue() {
        if (_level == 0.0f) {
            _generatedValue = 0.0f;
        }
    }

    public float getValue() {
        return _generatedValue;
    }

    public float getLevel() {
        return _level;
    }

    public void setLevel(final float level) {
        _level = level;
        if (_level == 0.0f) {
            _generateOnceOnZeroLevel = true;
        }
    }

    public int getTimeInterval() {
        return _timeIntervalSetting;
    }

    public void setTimeInterval(final int timeIntervalSetting) {
        // The running interval is left unchanged, so a new setting applies only from the step
        // after the current one.
        _timeIntervalSetting = timeIntervalSetting;
    }

    public void setRandomSpeed(boolean isRandomSpeed) {
        _isRandomSpeed = isRandomSpeed;
    }

    public boolean isRandomSpeed() {
        return _isRandomSpeed;
    }

    public final void init() {
        _level = 0.0f;
        _time = 0;
        _timeIntervalSetting = 3000;
        _timeIntervalRunning = _timeIntervalSetting;
        _isRandomSpeed = false;
        _generatedValue = 0.0f;
        _generateOnceOnZeroLevel = true;
    }

    public void save(final String prefix, final ConfigWriter out) throws IOException {
        // A null prefix throws NullPointerException here. With "osc." the keys become "osc.level",
        // "osc.timeInterval" and "osc.randomSpeed".
        if (!"".equals(prefix) && !prefix.endsWith(".")) {
            throw new IllegalArgumentException("Prefix must end with '.'");
        }
        out.writeFloat(prefix + "level", _level);
        out.writeInt(prefix + "timeInterval", _timeIntervalSetting);
        out.writeBoolean(prefix + "randomSpeed", _isRandomSpeed);
    }

    public void load(final StreamReader in,
                     final boolean set) throws IOException {
        // All three values are read in this fixed order whether or not set is true; set only
        // decides whether they are stored.
        final float level = in.readFloat();
        if (set) {
            _level = level;
        }
        final int timeInterval = in.readInt();
        if (set) {
            _timeIntervalSetting = timeInterval;
        }
        final boolean randomSpeed = in.readBoolean();
        if (set) {
            _isRandomSpeed = randomSpeed;
        }
    }

}
