/*
 * Generates each output sample by summing up to 150 sine partials read from
 * Synthesizer.SINE_TABLE. Each partial has its own phase, per-sample phase step, on/off flag and
 * magnitude. setFrequency and recalculateHarmonics turn the base frequency and the ratios from
 * Harmonics into phase steps. setWaveform picks a spectrum, and
 * calculateWaveformSpectrumMagnitudes copies it, or shapes it through the layer's filters, into
 * the per-partial magnitudes that getSample reads. A separate phase that follows partial 0 alone
 * lets callers detect cycle wraps and read or set the phase in samples. getSample and the methods
 * that rewrite phases, steps or magnitudes are synchronized on the instance, so these updates
 * never interleave with sample generation.
 */
package belvaTra.oscillator.additive;

import galderio.polyphonyManager.Hit;

import belvaTra.CommonRandomGenerator;
import belvaTra.Layer;
import belvaTra.Synthesizer;
import belvaTra.TablesMaker;

/**
 * Wysokiej jakosci oscylator oparty na 150 sinusoidach
 */
public class AdditiveOscillator
{
  /**
   * Nothing here sets _harmonicCount or a spectrum. getSample returns 0 until _harmonicCount is
   * set, and setWaveform must run before magnitudes are computed or exact-shape phases are used.
   */
  public AdditiveOscillator(Layer layer, float sampleRate,
      WaveformSpectrum customSpectrum,
      CustomHarmonics customHarmonics,
      CommonRandomGenerator commonRandomGenerator,
      int layerIndex)
  {
    _layer = layer;
    _customSpectrum = customSpectrum;
    _customHarmonics = customHarmonics;
    _harmonics = new Harmonics(sampleRate, MAX_HARMONIC_COUNT, customHarmonics, commonRandomGenerator, layerIndex);

    for (int h = 0; h < MAX_HARMONIC_COUNT; h++)
    {
      _angle[h] = 0f;
    }
    _theoreticalAngle = 0f;
    _isZeroPhase = true;
    
    // Table entries advanced per sample for each hertz. At 44100 Hz this is 8192 / 44100 ≈ 0.1858,
    // so a 440 Hz partial moves about 81.7 entries per sample.
    _angleSpeedConst = (float)SIN_TABLE_SIZE / (float)sampleRate;
  }

  /**
   * Oblicza kolejna probke
   */
  synchronized public float getSample()
  {
    float sum = 0f;
    for (int h = 0; h < _harmonicCount; h++)
    {
      if (_enable[h])
      {
        // The cast truncates the phase to a table index; the wrap below keeps the phase inside [0,
        // SIN_TABLE_SIZE). A disabled partial adds nothing and keeps its phase frozen.
        sum += _magnitude[h] * Synthesizer.SINE_TABLE[(int)_angle[h]];
        _angle[h] += _deltaAngle[h];
        while (_angle[h] >= SIN_TABLE_SIZE)
        {
          _angle[h] -= SIN_TABLE_SIZE;
        }
      }
    }
    
    _isZeroPhase = false;
    
    // The reference phase advances by partial 0's step even when that partial is disabled or
    // _harmonicCount is 0. _isZeroPhase is true only on the sample where it wraps: with a step of
    // 81.7, a phase of 8150 becomes 8231.7, wraps to 39.7 and sets the flag.
    _theoreticalAngle += _deltaAngle[0];
    while (_theoreticalAngle >= SIN_TABLE_SIZE)
    {
      _theoreticalAngle -= SIN_TABLE_SIZE;
      _isZeroPhase = true;
    }
    
    return sum;
  }

  /**
   * Resetuje fazy wszystkich harmonicznych
   */
  synchronized public void resetPhases()
  {
    // In exact-shape mode, partials restart from the spectrum's stored phases (already in table
    // units), so the summed wave keeps its shape. Otherwise every sine restarts at 0. The
    // reference phase always restarts at 0.
    if (_exactWaveformShape)
    {
      System.arraycopy(_waveformSpectrum._phase, 0, _angle, 0, _harmonicCount);
    }
    else
    {
      for (int h = 0; h < _harmonicCount; h++)
      {
        _angle[h] = 0f;
      }
    }
    _theoreticalAngle = 0f;
    _isZeroPhase = true;
  }

  /**
   * Startuje obwiednie harmonicznych
   */
  synchronized public void startEnvelopes(Hit hit, boolean commonTrigger)
  {
    _harmonics.startEnvelopes(commonTrigger);

    // Refills the same _randomSpectrum object that setWaveform assigned by reference, then
    // recomputes magnitudes, so each envelope start draws a new spectrum.
    if (_waveform == 8) // Random spectrum
    {
      TablesMaker.fillRandomSpectrum(_randomSpectrum);
      calculateWaveformSpectrumMagnitudes();
    }
  }

  /**
   * Ustawia rodzaj przebiegu
   */
  public void setWaveform(int waveform)
  {
    // Only swaps the spectrum reference. Magnitudes change after
    // calculateWaveformSpectrumMagnitudes runs. Values outside 0–9 update _waveform but leave the
    // previous spectrum in place.
    _waveform = waveform;
    switch (waveform)
    {
      case WAVEFORM_SAW:
        _waveformSpectrum = SAW_WAVEFORM_SPECTRUM;
        break;

      case WAVEFORM_SQUARE:
        _waveformSpectrum = SQUARE_WAVEFORM_SPECTRUM;
        break;

      case WAVEFORM_TRIANGLE:
        _waveformSpectrum = TRIANGLE_WAVEFORM_SPECTRUM;
        break;

      case WAVEFORM_PULSE10:
        _waveformSpectrum = PULSE10_WAVEFORM_SPECTRUM;
        break;

      case WAVEFORM_PULSE15:
        _waveformSpectrum = PULSE15_WAVEFORM_SPECTRUM;
        break;

      case WAVEFORM_PULSE20:
        _waveformSpectrum = PULSE20_WAVEFORM_SPECTRUM;
        break;

      case WAVEFORM_PULSE30:
        _waveformSpectrum = PULSE30_WAVEFORM_SPECTRUM;
        break;

      case WAVEFORM_FLAT_SPECTRUM:
        _waveformSpectrum = FLAT_SPECTRUM;
        break;

      case WAVEFORM_RANDOM_SPECTRUM:
        _waveformSpectrum = _randomSpectrum;
        break;

      case WAVEFORM_CUSTOM_SPECTRUM:
        _waveformSpectrum = _customSpectrum;
        break;
    }
  }

  /**
   * Odczytuje rodzaj przebiegu
   */
  public int getWaveform()
  {
    return _waveform;
  }

  public boolean isZeroPhase()
  {
    return _isZeroPhase;
  }
  
  public float getPhaseInSamples()
  {
    // A zero step (frequency 0 or not yet set) returns 0 rather than dividing by zero.
    if (_deltaAngle[0] == 0f)
    {
      return 0f;
    }
    
    // Samples elapsed since the reference phase last wrapped, for example 4096 / 81.7 ≈ 50.1
    // samples.
    return _theoreticalAngle / _deltaAngle[0];
  }

  synchronized public void setPhaseInSamples(float phaseInSamples)
  {
    // Inverse of getPhaseInSamples: each partial gets the phase it would reach after
    // phaseInSamples samples from a reset, plus the spectrum phase in exact-shape mode. With a
    // step of 81.7, 100 samples gives 8170, which stays; partial 2 at 163.4 gives 16340, which
    // wraps to 8148.
    if (_exactWaveformShape)
    {
      for (int h = 0; h < _harmonicCount; h++)
      {
        float angle = phaseInSamples * _deltaAngle[h] + _waveformSpectrum._phase[h];
        // The while loops also bring negative sample offsets back into [0, SIN_TABLE_SIZE).
        while (angle < 0f)
        {
          angle += SIN_TABLE_SIZE;
        }
        
        while (angle >= SIN_TABLE_SIZE)
        {
          angle -= SIN_TABLE_SIZE;
        }

        _angle[h] = angle;
      }
    }
    else
    {
      for (int h = 0; h < _harmonicCount; h++)
      {
        float angle = phaseInSamples * _deltaAngle[h];
        while (angle < 0f)
        {
          angle += SIN_TABLE_SIZE;
        }
        
        while (angle >= SIN_TABLE_SIZE)
        {
          angle -= SIN_TABLE_SIZE;
        }

        _angle[h] = angle;
      }
    }
    
    _theoreticalAngle = phaseInSamples * _deltaAngle[0];
  }

  /**
   * Ustawia czestotliwosc
   */
  synchronized public void setFrequency(float frequency)
  {
    // Exact float comparison. If the frequency is unchanged, a change in ratios or harmonic count
    // needs a direct call to recalculateHarmonics.
    if (_frequency != frequency)
    {
      _frequency = frequency;
      recalculateHarmonics();
    }
  }

  synchronized public void recalculateHarmonics()
  {
    // The returned array is read only up to _harmonicCount, which must not exceed
    // MAX_HARMONIC_COUNT.
    float[] relativeFrequencies = _harmonics.getRelativeFrequencies(_harmonicCount);
    float baseFrequencyDeltaAngle = _frequency * _angleSpeedConst;
    for (int h = 0; h < _harmonicCount; h++)
    {
      _deltaAngle[h] = baseFrequencyDeltaAngle * relativeFrequencies[h];
      // ANGLE_TRESHOLD is round(8192 × 0.45) = 3686 entries, about 19843 Hz at 44100 Hz. At 440 Hz
      // (step 81.7), ratio 45 gives 3677 and plays, while ratio 46 is switched off. Zero or
      // negative steps are switched off too.
      _enable[h] = _deltaAngle[h] < ANGLE_TRESHOLD && _deltaAngle[h] > 0f;
    }
  }

  /**
   * Przelicza magnitudy wszystkich harmonicznych, tzn. ich badanych przebiegow
   * zmienionych przez filtry
   */
  synchronized public void calculateWaveformSpectrumMagnitudes()
  {
    if (_layer.isAdditiveFilteringAndAdditiveOscillator())
    {
      calculateMagnitudesOnAdditiveFiltering();
    }
    else
    {
      calculateMagnitudesOnSubtractiveFiltering();
    }
  }

  synchronized public void calculateMagnitudesOnAdditiveFiltering()
  {
    // Three per-harmonic gain arrays, one per filter. The combination value selects how they are
    // mixed and weighted by the filter levels.
    float[][] filters = _layer._filters.calculateAdditiveFilters(_harmonicCount);
    float[] filter1 = filters[0];
    float[] filter2 = filters[1];
    float[] filter3 = filters[2];

    float filter1Level, filter2Level, filter3Level, mag;
    // Custom spectrum magnitudes are multiplied by 5000, the same factor passed when building the
    // saw spectrum.
    boolean customSpectrum = _waveform == WAVEFORM_CUSTOM_SPECTRUM;
    switch (_layer._filters._filtersCombination)
    {
      // Combination 0: the three filters in parallel, each weighted by its level.
      case 0:

        filter1Level = _layer._filters._filterLevel[0];
        filter2Level = _layer._filters._filterLevel[1];
        filter3Level = _layer._filters._filterLevel[2];

        for (int h = 0; h < _harmonicCount; h++)
        {
          if (customSpectrum)
          {
            mag = 5000f * _waveformSpectrum._magnitude[h];
          }
          else
          {
            mag = _waveformSpectrum._magnitude[h];
          }
          _magnitude[h] = mag * (filter1[h] * filter1Level
              + filter2[h] * filter2Level
              + filter3[h] * filter3Level);
        }
        break;

      // Combination 1: the filters in series; levels are not used.
      case 1:
        for (int h = 0; h < _harmonicCount; h++)
        {
          if (customSpectrum)
          {
            mag = 5000f * _waveformSpectrum._magnitude[h];
          }
          else
          {
            mag = _waveformSpectrum._magnitude[h];
          }
          _magnitude[h] = mag * (filter1[h]
              * filter2[h]
              * filter3[h]);
        }
        break;

      // Combination 2: filters 1 and 2 in parallel, then filter 3 in series. Gains 0.5, 1 and 0.8
      // with levels 1 give (0.5 + 1) × 0.8 = 1.2 × mag. Combination values other than 0–3 leave
      // _magnitude unchanged.
      case 2:
        filter1Level = _layer._filters._filterLevel[0];
        filter2Level = _layer._filters._filterLevel[1];

        for (int h = 0; h < _harmonicCount; h++)
        {
          if (customSpectrum)
          {
            mag = 5000f * _waveformSpectrum._magnitude[h];
          }
          else
          {
            mag = _waveformSpectrum._magnitude[h];
          }
          _magnitude[h] = mag * (filter1[h] * filter1Level
              + filter2[h] * filter2Level)
              * filter3[h];
        }
        break;

      // Combination 3: filters 1 and 2 in series, weighted by level 2, in parallel with filter 3
      // weighted by level 3.
      case 3:
        filter2Level = _layer._filters._filterLevel[1];
        filter3Level = _layer._filters._filterLevel[2];

        for (int h = 0; h < _harmonicCount; h++)
        {
          if (customSpectrum)
          {
            mag = 5000f * _waveformSpectrum._magnitude[h];
          }
          else
          {
            mag = _waveformSpectrum._magnitude[h];
          }
          _magnitude[h] = mag * (filter1[h] * filter2[h] * filter2Level
              + filter3[h] * filter3Level);
        }
        break;
    }
  }

  synchronized public void calculateMagnitudesOnSubtractiveFiltering()
  {
    // No per-harmonic filter gains are applied on this path; only the custom-spectrum scaling.
    if (_waveform == WAVEFORM_CUSTOM_SPECTRUM)
    {
      for (int h = 0; h < _harmonicCount; h++)
      {
        _magnitude[h] = 5000f * _waveformSpectrum._magnitude[h];
      }
    }
    else
    {
      System.arraycopy(_waveformSpectrum._magnitude, 0, _magnitude, 0, _harmonicCount);
    }
  }

  /**
   * Zaokragla do najblizszej liczby calkowitej
   */
  private static int round(float value)
  {
    // Rounds halves away from zero: 3686.4 → 3686, 2.5 → 3, −2.5 → −3.
    if (value >= 0)
    {
      return (int)(value + .5f);
    }
    else
    {
      return (int)(value - .5f);
    }
  }

  /**
   * Rodzaje przebiegow
   */
  // <editor-fold defaultstate="collapsed" desc="Define WAVEFORM_XXX">
  public final static int WAVEFORM_SAW = 0;
  public final static int WAVEFORM_SQUARE = 1;
  public final static int WAVEFORM_TRIANGLE = 2;
  public final static int WAVEFORM_PULSE10 = 3;
  public final static int WAVEFORM_PULSE15 = 4;
  public final static int WAVEFORM_PULSE20 = 5;
  public final static int WAVEFORM_PULSE30 = 6;
  public final static int WAVEFORM_FLAT_SPECTRUM = 7;
  public final static int WAVEFORM_RANDOM_SPECTRUM = 8;
  public final static int WAVEFORM_CUSTOM_SPECTRUM = 9;
  // </editor-fold>
  public final static int MAX_HARMONIC_COUNT = 150;
  // Rozmiar tablicy sinusa
  private final static int SIN_TABLE_SIZE = 8192;

  /**
   * Spektra podstawowych przebiegow
   */
  // <editor-fold defaultstate="collapsed" desc="Standard waveform spectra">
  public final static WaveformSpectrum SAW_WAVEFORM_SPECTRUM = (new TablesMaker()).createSawWaveformSpectrum(MAX_HARMONIC_COUNT, 5000f);
  public final static WaveformSpectrum SQUARE_WAVEFORM_SPECTRUM = (new TablesMaker()).createSquareWaveformSpectrum(MAX_HARMONIC_COUNT, 6000f);
  public final static WaveformSpectrum TRIANGLE_WAVEFORM_SPECTRUM = (new TablesMaker()).createTriangleWaveformSpectrum(MAX_HARMONIC_COUNT, 7000f);
  public final static WaveformSpectrum PULSE10_WAVEFORM_SPECTRUM = (new TablesMaker()).createPulseSpectrumTable(MAX_HARMONIC_COUNT, .1f, 10000f);
  public final static WaveformSpectrum PULSE15_WAVEFORM_SPECTRUM = (new TablesMaker()).createPulseSpectrumTable(MAX_HARMONIC_COUNT, .15f, 10000f);
  public final static WaveformSpectrum PULSE20_WAVEFORM_SPECTRUM = (new TablesMaker()).createPulseSpectrumTable(MAX_HARMONIC_COUNT, .2f, 10000f);
  public final static WaveformSpectrum PULSE30_WAVEFORM_SPECTRUM = (new TablesMaker()).createPulseSpectrumTable(MAX_HARMONIC_COUNT, .3f, 10000f);
  public final static WaveformSpectrum FLAT_SPECTRUM = (new TablesMaker()).createFlatSpectrum(MAX_HARMONIC_COUNT);
  // </editor-fold>
  public final static int ANGLE_TRESHOLD = round((float)SIN_TABLE_SIZE * 0.45f);
  private final Layer _layer;
  public final Harmonics _harmonics;
  private float _frequency = 0f;
  private final WaveformSpectrum _randomSpectrum = (new TablesMaker()).createRandomSpectrum(MAX_HARMONIC_COUNT); // losowane od nowa przy kazdym starcie obwiedni
  public int _waveform;
  private final float[] _magnitude = new float[MAX_HARMONIC_COUNT];
  /**
   * Number of partials that every loop processes; must stay within 0–MAX_HARMONIC_COUNT because
   * all arrays have that size.
   */
  public int _harmonicCount;

  // Waveform spectrum
  private WaveformSpectrum _waveformSpectrum;
  public final WaveformSpectrum _customSpectrum;
  public final CustomHarmonics _customHarmonics;
  /**
   * Chooses whether resetPhases and setPhaseInSamples use the spectrum's stored phases or zero.
   */
  public boolean _exactWaveformShape;

  /**
   * Fazy harmonicznych
   */
  private final float[] _angle = new float[MAX_HARMONIC_COUNT];
  
  /**
   * Phase of an ideal partial 0 that always advances, used for wrap detection and phase in
   * samples.
   */
  private float _theoreticalAngle = 0f;
  
  /**
   * Phase step per sample for each partial, in table entries.
   */
  private final float[] _deltaAngle = new float[MAX_HARMONIC_COUNT];

  /**
   * True only for partials whose step is in (0, ANGLE_TRESHOLD), as set by recalculateHarmonics.
   */
  private final boolean[] _enable = new boolean[MAX_HARMONIC_COUNT];

  private final float _angleSpeedConst;
  private boolean _isZeroPhase = true;
}
