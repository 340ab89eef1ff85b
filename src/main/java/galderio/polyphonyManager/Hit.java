/*
 * Describes one note as a key and a velocity. The constructor clamps the key to 0–127 and the
 * velocity to 0–1, and it records whether the key had to be clamped. For such hits the key and
 * velocity getters throw.
 */
package galderio.polyphonyManager;

import java.io.Serializable;

/**
 * Class for specifying tones.
 */
public class Hit implements Serializable
{
    public Hit(int key, float velocity)
    {
        if (key < 0) {
            _key = 0;
            _keyOutOfRange = true;
        } else if (key > 127) {
            _key = 127;
            _keyOutOfRange = true;
        } else {
            _key = key;
            _keyOutOfRange = false;
        }

        if (velocity < 0.0f)
            _velocity = 0.0f;
        else if (velocity > 1.0f)
            _velocity = 1.0f;
        else
            _velocity = velocity;
    }

    public Hit(Hit other)
    {
        _key = other._key;
        _velocity = other._velocity;
        _keyOutOfRange = other._keyOutOfRange;
    }

    public int getKey()
    {
        // Clamped keys are stored but never returned; callers can check isKeyOutOfRange first.
        if (_keyOutOfRange)
            throw new IllegalArgumentException("Key is out of range");
        return _key;
    }

    public float getVelocity()
    {
        if (_keyOutOfRange)
            throw new IllegalArgumentException("Key is out of range");
        return _velocity;
    }

    public void setVelocity(float velocity)
    {
        // Unlike the constructor, this does not clamp, so values outside 0–1 are stored as given.
        _velocity = velocity;
    }

    public boolean isKeyOutOfRange()
    {
        return _keyOutOfRange;
    }

    public float getRelativeKey()
    {
        // Reads the stored key directly, so it also works for clamped hits; key 60 maps to 0, 127
        // to 1, and 0 to about -0.896.
        return (_key - 60) / 67.0f;
    }

    @Override
    public String toString()
    {
        return "" + _key + " @" + _velocity;
    }

    private final int _key;
    private float _velocity;
    private final boolean _keyOutOfRange;

    private static final long serialVersionUID = 7834587924589766575L;
}
