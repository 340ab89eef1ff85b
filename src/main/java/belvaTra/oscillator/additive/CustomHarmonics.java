/*
 * Holds start and end relative-frequency tables for a fixed number of partials, plus a time value;
 * init resets both tables to the series 1, 2, 3, … and the time to zero.
 */
package belvaTra.oscillator.additive;

public class CustomHarmonics
{
  public CustomHarmonics(int maxHarmonicCount)
  {
    _size = maxHarmonicCount;
    _initialRelativeFrequencies = new float[_size];
    _finalRelativeFrequencies = new float[_size];
  }

  public void init()
  {
    int rf = 1;
    for (int i = 0; i < _size; i++)
    {
      _initialRelativeFrequencies[i] = rf;
      _finalRelativeFrequencies[i] = rf;
      rf++;
    }

    _timeInterval = 0f;
  }

  private final int _size;
  public final float[] _initialRelativeFrequencies;
  public final float[] _finalRelativeFrequencies;
  public float _timeInterval;
}
