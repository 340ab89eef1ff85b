package belvaTra.bridge;

import galderio.soundEffects.Chorus;
import galderio.soundEffects.Echo;
import galderio.soundEffects.EqualizerMono2Band;
import galderio.soundEffects.Flanger;

import belvaTra.Synthesizer;

/**
 * <p>Title: BridgeToEffects.java</p>
 *
 * <p>Description: This class collects all the commands that addresses
 * SoundEffects.</p>
 *
 */

public class BridgeToEffects {

  private final Bridge _bridge;
  /**
   * These setters write the Synthesizer's fields and effects directly, under this object's lock,
   * then signal the Bridge.
   */
  private final Synthesizer _synthesizer;

  /**
   * Creates a new BridgeToEffects.
   *
   * @param bridge This Bridge.
   * @param synthesizer This Synthesizer.
   */
  public BridgeToEffects(final Bridge bridge,
                         final Synthesizer synthesizer) {
    _bridge = bridge;
    _synthesizer = synthesizer;
  }

  /**
   * Sets the Distortion.
   *
   * @param rate The synth's distortion.
   */
  public synchronized void setDistortionRate(final float rate) {
    _synthesizer._distortion.setRate(rate);

    setChanged();
  }

  /**
   * Gets the Distortion rate.
   *
   * @return The Distortion rate.
   */
  public float getDistortionRate() {
    // Getters here are not synchronized and read without the lock.
    return _synthesizer._distortion.getRate();
  }

  /**
   * Sets the order of some of the Sound Effects.
   *
   * @param effectsOrder The order of the Sound Effects.
   */
  public synchronized void setEffectsOrder(final int effectsOrder) {
    // Stored as given, with no range check at this point.
    _synthesizer._effectsOrder = effectsOrder;

    setChanged();
  }

  /**
   * Gets the order of some of the Sound Effects.
   *
   * @return The order of the Sound Effects.
   */
  public int getEffectsOrder() {
    return _synthesizer._effectsOrder;
  }

  /**
   * Gets the internal equalizer so that it can be visualised.
   *
   * @return The internal equalizer.
   */
  public EqualizerMono2Band getEqualizer() {
    // Returns the live equalizer. Changes made through it do not call setChanged.
    return _synthesizer._equalizer;
  }

  /**
   * Sets the Bass for the Synthesizer.
   *
   * @param bass The bass for the Synthesizer.
   */
  public synchronized void setEqualizerBass(final float bass) {
    _synthesizer._equalizer.setBass(bass);

    setChanged();
  }

  /**
   * Sets the Treble for the Synthesizer.
   *
   * @param treble The treble for the Synthesizer.
   */
  public synchronized void setEqualizerTreble(final float treble) {
    _synthesizer._equalizer.setTreble(treble);

    setChanged();
  }

  /**
   * Sets the Echo of the Synthesizer.
   *
   * @param effRatio The Volume of the delayed wave relative to the original wave.
   * @param feedback The rate of the feedback relatively to the delayed wave.
   * @param delayL The left delay in seconds.
   * @param delayR The right delay in seconds.
   * @param highDamp The degree of the high damp.
   */
  public synchronized void setEchoSetting(final float effRatio,
                                          final float feedback,
                                          final float delayL,
                                          final float delayR,
                                          final float highDamp) {
    // All five Echo parameters are set before setChanged, so the Bridge is signalled once for the
    // whole set.
    _synthesizer._echo.setEffRatio(effRatio);
    _synthesizer._echo.setFeedback(feedback);
    _synthesizer._echo.setDelayL(delayL);
    _synthesizer._echo.setDelayR(delayR);
    _synthesizer._echo.setHighDamp(highDamp);

    setChanged();
  }

  /**
   * Gets the internal Effect for Echo.
   *
   * @return The Echo of the Synthesizer.
   */
  public Echo getEcho() {
    return _synthesizer._echo;
  }

  /**
   * Sets the Chorus Level.
   *
   * @param chorusLevel The Chorus Level.
   */
  public synchronized void setChorusLevel(final float chorusLevel) {
    // The chorus level is the chorus's effect ratio.
    _synthesizer._chorus.setEffRatio(chorusLevel);

    setChanged();
  }

  /**
   * Sets the Chorus's depth.
   *
   * @param depth The delay's depth of the modulating wave.
   */
  public synchronized void setChorusDepth(final float depth) {
    _synthesizer._chorus.setModulationDepth(depth);

    setChanged();
  }

  /**
   * Sets the Chorus's speed.
   *
   * @param speed The modulating wave's speed.
   */
  public synchronized void setChorusSpeed(final float speed) {
    _synthesizer._chorus.setModulationSpeed(speed);

    setChanged();
  }

  /**
   * Sets Chorus mono/stereo.
   *
   * @param isStereoChorus true for stereo Chorus.
   */
  public synchronized void setChorusStereo(
                                    final boolean isStereoChorus) {
    _synthesizer._chorus.setStereoChorus(isStereoChorus);

    setChanged();
  }

  /**
   * Sets the Flanger Level.
   *
   * @param flangerLevel The Flanger Level.
   */
  public synchronized void setFlangerLevel(final float flangerLevel) {
    _synthesizer._flanger.setEffRatio(flangerLevel);

    setChanged();
  }

  /**
   * Sets the Flanger's depth.
   *
   * @param depth The delay's depth of the modulating wave.
   */
  public synchronized void setFlangerDepth(final float depth) {
    _synthesizer._flanger.setModulationDepth(depth);

    setChanged();
  }

  /**
   * Sets the Flanger's speed.
   *
   * @param speed The modulating wave's speed.
   */
  public synchronized void setFlangerSpeed(final float speed) {
    _synthesizer._flanger.setModulationSpeed(speed);

    setChanged();
  }

  /**
   * Sets the Flanger's feedback.
   *
   * @param feedback The feed back rate.
   */
  public synchronized void setFlangerFeedback(final float feedback) {
    _synthesizer._flanger.setFeedback(feedback);

    setChanged();
  }

  /**
   * Sets Flanger mono/stereo.
   *
   * @param isStereoFlanger true for stereo Flanger.
   */
  public synchronized void setFlangerStereo(
                                    final boolean isStereoFlanger) {
    _synthesizer._flanger.setStereoFlanger(isStereoFlanger);

    setChanged();
  }

  /**
   * Gets the internal Effect for Chorus.
   *
   * @return The Chorus of the Synthesizer.
   */
  public Chorus getChorus() {
    return _synthesizer._chorus;
  }

  /**
   * Gets the internal Effect for Flanger.
   *
   * @return The Flanger of the Synthesizer.
   */
  public Flanger getFlanger() {
    return _synthesizer._flanger;
  }

  /**
   * Sets the Synthesizer to use Flangers or Chorus.
   *
   * @param isFlanger true for Flangers.
   */
  public synchronized void setFlanger(final boolean isFlanger) {
    // This only chooses between Flanger and Chorus. The settings of both effects stay stored and
    // can be set whichever one is engaged.
    _synthesizer._isFlanger = isFlanger;

    setChanged();
  }

  /**
   * Is the Flanger or Chorus engaged.
   *
   * @return true for Flanger.
   */
  public boolean isFlanger() {
    return _synthesizer._isFlanger;
  }

  /**
   * Signals that all the commands of the BridgeToEffects have been set
   * (all the changes are consistent and can be applied).
   */
  private void setChanged() {
    _bridge.setChanged();
  }
}
