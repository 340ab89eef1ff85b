/*
 * Supplies the relative frequency of each partial to AdditiveOscillator in one of two modes. In
 * shifted mode, each ratio is bent away from the integer series by a shift summed from manual,
 * velocity, key, stepped-random and envelope sources, applied either linearly or through a
 * piecewise-linear power of two. In custom mode, a multi-envelope built from the CustomHarmonics
 * tables provides the ratios. tickPhase1 and tickPhase2 advance the random generator and the
 * envelopes and report changes. start and startEnvelopes latch per-note values and trigger the
 * envelopes. getRelativeFrequencies recomputes only when an input differs from its cached copy,
 * and save and load persist the settings.
 */
package belvaTra.oscillator.additive;

import java.io.IOException;

import galderio.polyphonyManager.Hit;
import galderio.synthesizer.EnvelopeBei;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.CommonRandomGenerator;
import belvaTra.MultiEnvelopeBei;
import belvaTra.StepRandomGenerator;

/**
 * Wspolrzedne harmonicznych
 */
public class Harmonics
{
  public Harmonics(float sampleRate, int maxHarmonicCount,
      CustomHarmonics customHarmonics,
      CommonRandomGenerator commonRandomGenerator,
      int layerIndex)
  {
    _commonRandomGenerator = commonRandomGenerator;
    _layerIndex = layerIndex;
    _harmonicShiftEnvelope = new EnvelopeBei(sampleRate);
    // Sized by maxHarmonicCount, so getRelativeFrequencies must never be asked for more harmonics
    // than this.
    _shifedRelativeFrequencies = new float[maxHarmonicCount];
    // Specialne harmoniczne
    _customHarmonicsEnvelope = new MultiEnvelopeBei(sampleRate,
        customHarmonics._initialRelativeFrequencies, customHarmonics._finalRelativeFrequencies);
  }

  /**
   * Uaktualnia losowe przesuniecie harmonicznych
   */
  public boolean[] tickPhase1()
  {
    // res[0] is true when a new random shift was taken in this tick; res[1] is also true when
    // random sync is on. Both stay false in custom mode.
    boolean[] res = new boolean[2];
    res[0] = false;
    res[1] = false;

    if (_mode == MODE_SHIFTED)
    {
      if (_randomHarmonicShift.tick())
      {
        _harmonicShiftRandomValue = _randomHarmonicShift.getValue();
        res[0] = true;
        if (_randomHarmonicShiftSync)
        {
          res[1] = true;
        }
      }
    }

    return res;
  }

  /**
   * Uaktualnia obwiednie harmonicznych
   */
  public boolean tickPhase2()
  {
    // In shifted mode, returns true only when the envelope value actually changed, which tells the
    // caller to recompute frequencies. In custom mode, returns true as long as the multi-envelope
    // does not report itself finished.
    if (_mode == MODE_SHIFTED)
    {
      boolean changedFrequency = false;
      // Harmonic shift envelope
      _harmonicShiftEnvelope.tick();
      float value = _harmonicShiftEnvelope.getValue();
      if (_harmonicShiftEnvelopeValue != value)
      {
        _harmonicShiftEnvelopeValue = value;
        changedFrequency = true;
      }

      return changedFrequency;
    }
    else // Custom harmonics
    {
      // Custom harmonics envelope
      _customHarmonicsEnvelope.tick();
      return !_customHarmonicsEnvelope.isFinished();
    }
  }

  /**
   * Oblicza czestotliwosci wzgledne przesunietych harmonicznych
   *
   * @param harmonicCount - ilosc harmonicznych
   */
  public float[] getRelativeFrequencies(int harmonicCount)
  {
    if (_mode == MODE_SHIFTED)
    {
      // init seeds every cached value with a sentinel (Float.MAX_VALUE, −1, the negated
      // exponential flag), so the first call after init always recomputes.
      if (_lastManualHarmonicShift != _manualHarmonicShift
          || _lastVelSensHarmonicShiftValue != _velSensHarmonicShiftValue
          || _lastKeySensHarmonicShiftValue != _keySensHarmonicShiftValue
          || _lastHarmonicShiftEnvelopeValue != _harmonicShiftEnvelopeValue
          || _lastHarmonicShiftRandom != _harmonicShiftRandomValue
          || _lastExponentialHarmonicShift != _exponentialHarmonicShift
          || _lastHarmonicCount != harmonicCount)
      {
        calculateShiftedRelativeFrequencies(harmonicCount);

        _lastManualHarmonicShift = _manualHarmonicShift;
        _lastVelSensHarmonicShiftValue = _velSensHarmonicShiftValue;
        _lastKeySensHarmonicShiftValue = _keySensHarmonicShiftValue;
        _lastHarmonicShiftEnvelopeValue = _harmonicShiftEnvelopeValue;
        _lastHarmonicShiftRandom = _harmonicShiftRandomValue;
        _lastExponentialHarmonicShift = _exponentialHarmonicShift;
        _lastHarmonicCount = harmonicCount;
      }
      // Returns the internal buffer, which is overwritten on the next recompute; only the first
      // harmonicCount entries are valid.
      return _shifedRelativeFrequencies;
    }
    else
    {
      // Custom mode has no caching and ignores harmonicCount.
      return _customHarmonicsEnvelope.getValues();
    }
  }

  private void calculateShiftedRelativeFrequencies(int harmonicCount)
  {
    // The shift is scaled by 0.1 in exponential mode and 0.08264 in linear mode. Partial h
    // (0-based) gets (1 + s·h)·(h+1) or pow2(s·h)·(h+1), so partial 0 always stays at ratio 1. A
    // total shift of 1 gives 3.496 for h = 2 linearly, and pow2(0.2) × 3 ≈ 3.497 exponentially.
    float harmonicShift = _manualHarmonicShift
        + _velSensHarmonicShiftValue
        + _keySensHarmonicShiftValue
        + _harmonicShiftRandomValue
        + _harmonicShiftEnvelopeValue;

    if (_exponentialHarmonicShift)
    {
      harmonicShift *= 0.1f;
    }
    else
    {
      harmonicShift *= 0.08264f;
    }

    int harmonicNumber = 1;
    if (harmonicShift == 0f)
    {
      // A zero shift yields exact integers without calling pow2.
      for (int h = 0; h < harmonicCount; h++)
      {
        _shifedRelativeFrequencies[h] = harmonicNumber;
        harmonicNumber++;
      }
    }
    else
    {
      for (int h = 0; h < harmonicCount; h++)
      {
        if (_exponentialHarmonicShift)
        {
          _shifedRelativeFrequencies[h] = pow2(harmonicShift * h) * harmonicNumber;
        }
        else
        {
          _shifedRelativeFrequencies[h] = (1f + harmonicShift * h) * harmonicNumber;
        }
        harmonicNumber++;
      }
    }
  }

  /**
   * Resetuje od nowa wszystkie harmoniczne
   */
  public void start(Hit hit)
  {
    // Velocity and key contributions are fixed at note start and held until the next start.
    _velSensHarmonicShiftValue = _velSensHarmonicShiftLevel * hit.getVelocity();
    _keySensHarmonicShiftValue = _keySensHarmonicShiftLevel * hit.getRelativeKey();
    _customHarmonicsEnvelope.start();
  }
  
  /**
   * Begin and end random numbers come from the shared generator keyed by this layer's index, and
   * are set before the envelope starts.
   */
  public void startEnvelopes(boolean commonTrigger)
  {
    // Generate common random numbers for envelope begin and end
    float beginRandomNumber = _commonRandomGenerator.getRandomForHarmonicShiftEnvelopeBegin(commonTrigger, _layerIndex);
    float endRandomNumber = _commonRandomGenerator.getRandomForHarmonicShiftEnvelopeEnd(commonTrigger, _layerIndex);
    
    _harmonicShiftEnvelope.setRandomNumbers(beginRandomNumber, endRandomNumber);
    _harmonicShiftEnvelope.start();
  }

  /**
   * Podnosi 2 do potegi wykladnika. Odcinkowo liniowa aproksymacja potegi
   * w przedzialach co 0.5.
   */
  private float pow2(float x)
  {
    // Each segment is the straight chord between 2^a and 2^b at half-integer knots. It is exact at
    // multiples of 0.5, for example 0.5 → 1.41421 and 8 → 256, and slightly above 2^x between
    // knots: 0.2 gives 1.1657 against 1.1487. Inputs outside [−8, 8) extend the outermost chords
    // linearly.
    if (x < 0)
    {
      if (x < -4)
      {
        if (x < -6)
        {
          if (x < -7)
          {
            if (x < -7.5f)
            {
              return x * 0.003236044f + 0.0297946f;
            }

            return x * 0.004576456f + 0.03984769f;
          }

          if (x < -6.5f)
          {
            return x * 0.006472079f + 0.05311705f;
          }

          return x * 0.009152921f + 0.07054253f;
        }

        if (x < -5)
        {
          if (x < -5.5f)
          {
            return x * 0.01294418f + 0.09329008f;
          }

          return x * 0.01830582f + 0.1227791f;
        }

        if (x < -4.5f)
        {
          return x * 0.02588834f + 0.1606917f;
        }

        return x * 0.03661166f + 0.2089466f;
      }

      if (x < -2)
      {
        if (x < -3)
        {
          if (x < -3.5f)
          {
            return x * 0.05177671f + 0.2696068f;
          }

          return x * 0.07322329f + 0.3446699f;
        }

        if (x < -2.5f)
        {
          return x * 0.1035534f + 0.4356602f;
        }

        return x * 0.1464466f + 0.5428932f;
      }

      if (x < -1)
      {
        if (x < -1.5f)
        {
          return x * 0.2071068f + 0.6642137f;
        }

        return x * 0.2928932f + 0.7928932f;
      }

      if (x < -0.5f)
      {
        return x * 0.4142137f + 0.9142137f;
      }

      return x * 0.5857863f + 1.0f;
    }
    else
    {
      if (x < 4)
      {
        if (x < 2)
        {
          if (x < 1)
          {
            if (x < 0.5f)
            {
              return x * 0.828428f + 1.0f;
            }

            return x * 1.171572f + 0.828428f;
          }

          if (x < 1.5f)
          {
            return x * 1.656854f + 0.3431458f;
          }

          return x * 2.343146f - 0.6862917f;
        }

        if (x < 3)
        {
          if (x < 2.5f)
          {
            return x * 3.313708f - 2.627417f;
          }

          return x * 4.686292f - 6.058875f;
        }

        if (x < 3.5f)
        {
          return x * 6.62742f - 11.88226f;
        }

        return x * 9.37258f - 21.49032f;
      }

      if (x < 6)
      {
        if (x < 5)
        {
          if (x < 4.5f)
          {
            return x * 13.25484f - 37.01936f;
          }

          return x * 18.74516f - 61.7258f;
        }

        if (x < 5.5f)
        {
          return x * 26.50966f - 100.5483f;
        }

        return x * 37.49034f - 160.942f;
      }

      if (x < 7)
      {
        if (x < 6.5f)
        {
          return x * 53.01933f - 254.116f;
        }

        return x * 74.98067f - 396.8647f;
      }

      if (x < 7.5f)
      {
        return x * 106.0386f - 614.2703f;
      }

      return x * 149.9614f - 943.6912f;
    }
  }

  public void init()
  {
    // Mode 0 is MODE_SHIFTED; per-note values and the last computed ratios are not cleared here.
    _mode = 0;

    _manualHarmonicShift = 0f;
    _velSensHarmonicShiftLevel = 0f;
    _keySensHarmonicShiftLevel = 0f;
    _exponentialHarmonicShift = false;

    _randomHarmonicShift.init();
    _randomHarmonicShiftSync = false;
    _harmonicShiftEnvelope.init();
    _customHarmonicsEnvelope.init();

    _lastManualHarmonicShift = Float.MAX_VALUE;
    _lastVelSensHarmonicShiftValue = Float.MAX_VALUE;
    _lastKeySensHarmonicShiftValue = Float.MAX_VALUE;
    _lastHarmonicShiftEnvelopeValue = Float.MAX_VALUE;
    _lastHarmonicShiftRandom = Float.MAX_VALUE;
    _lastExponentialHarmonicShift = !_exponentialHarmonicShift;
    _lastHarmonicCount = -1;
  }

  synchronized public void save(String prefix, ConfigWriter configWriter) throws IOException
  {
    // Keys are built by plain concatenation, so a non-empty prefix must end with '.'; "osc." gives
    // "osc.mode", and the nested components get "random." and "envelope." sub-prefixes.
    if (!"".equals(prefix) && !prefix.endsWith("."))
    {
      throw new IllegalArgumentException("Prefix must end with '.'");
    }

    configWriter.writeShortInt(prefix + "mode", _mode);

    configWriter.writeFloat(prefix + "manualLevel", _manualHarmonicShift);
    configWriter.writeFloat(prefix + "velSensLevel", _velSensHarmonicShiftLevel);
    configWriter.writeFloat(prefix + "keySensLevel", _keySensHarmonicShiftLevel);
    configWriter.writeBoolean(prefix + "exponential", _exponentialHarmonicShift);
    _randomHarmonicShift.save(prefix + "random.", configWriter);
    configWriter.writeBoolean(prefix + "randomSync", _randomHarmonicShiftSync);
    _harmonicShiftEnvelope.save(prefix + "envelope.", configWriter, true);
  }

  synchronized public void load(StreamReader bi, int version, boolean set) throws IOException
  {
    boolean b;
    float f;
    int i;

    // Fields missing from older versions default to 0: mode before 69, velocity level before 62,
    // key level before 63. When set is false, values are still read, so the stream position
    // advances, but state is left unchanged. Reads follow the order in which save writes.
    if (version >= 69)
    {
      i = bi.readShortInt();
    }
    else
    {
      i = 0;
    }
    if (set)
    {
      _mode = i;
    }

    f = bi.readFloat();
    if (set)
    {
      _manualHarmonicShift = f;
    }

    if (version >= 62)
    {
      f = bi.readFloat();
    }
    else
    {
      f = 0;
    }
    if (set)
    {
      _velSensHarmonicShiftLevel = f;
    }

    if (version >= 63)
    {
      f = bi.readFloat();
    }
    else
    {
      f = 0;
    }
    if (set)
    {
      _keySensHarmonicShiftLevel = f;
    }

    b = bi.readBoolean();
    if (set)
    {
      _exponentialHarmonicShift = b;
    }

    _randomHarmonicShift.load(bi, set);
    b = bi.readBoolean();
    if (set)
    {
      _randomHarmonicShiftSync = b;
    }
    _harmonicShiftEnvelope.load(bi, version, true, set);
  }

  // mode
  public int _mode;
  /**
   * Values of _mode; any value other than MODE_SHIFTED is treated as custom.
   */
  public static final int MODE_SHIFTED = 0;
  public static final int MODE_CUSTOM = 1;
  // shiftowana
  public float _manualHarmonicShift;
  public float _velSensHarmonicShiftLevel;
  public float _keySensHarmonicShiftLevel;
  public boolean _exponentialHarmonicShift;
  /**
   * Stepped random source; each new step sets _harmonicShiftRandomValue in tickPhase1.
   */
  public final StepRandomGenerator _randomHarmonicShift = new StepRandomGenerator();
  public boolean _randomHarmonicShiftSync;
  /**
   * Its value is sampled in tickPhase2 and added to the shift in shifted mode.
   */
  public final EnvelopeBei _harmonicShiftEnvelope;
  // specjalna
  public final MultiEnvelopeBei _customHarmonicsEnvelope;
  // nie trzeba zapisywac
  private final int _layerIndex;
  private final CommonRandomGenerator _commonRandomGenerator;
  // poprzednie wartosci, aby przyspieszyc liczenie
  private float _lastManualHarmonicShift;
  private float _lastVelSensHarmonicShiftValue;
  private float _lastKeySensHarmonicShiftValue;
  private float _lastHarmonicShiftEnvelopeValue;
  private float _lastHarmonicShiftRandom;
  private boolean _lastExponentialHarmonicShift;
  /**
   * Last count used, so a different count forces a recompute even when no shift input changed.
   */
  private int _lastHarmonicCount;
  // Wszystkie harmoniczne rozstrojone o dane parametry (wzgledne)
  private final float[] _shifedRelativeFrequencies;
  // pomocnicze wartosci przy obliczeniach
  private float _velSensHarmonicShiftValue = 0f;
  private float _keySensHarmonicShiftValue = 0f;
  /**
   * Latest random step, added to the shift until the generator produces the next one.
   */
  private float _harmonicShiftRandomValue = 0f;
  /**
   * Envelope value from the latest tickPhase2, compared with the cached copy to detect a change.
   */
  private float _harmonicShiftEnvelopeValue = 0f;
}
