package belvaTra.bridge;

import galderio.arp.Arp;
import galderio.arp.ArpStep;

/**
 * <p>Title: BridgeToArp.java</p>
 *
 * <p>Description: This class collects all the commands that addresses
 * Arp.</p>
 *
 */

public class BridgeToArp {

  /**
   * Every setter below is synchronized on this object, changes the live Arp and then calls
   * setChanged, so the shared Bridge learns of each change after it is made.
   */
  private final Bridge _bridge;
  private final Arp _arp;

  /**
   * Creates a new BridgeToArp.
   *
   * @param bridge This Bridge.
   * @param arp This Arp.
   */
  public BridgeToArp(final Bridge bridge,
                     final Arp arp) {
    _bridge = bridge;
    _arp = arp;
  }

  /**
   * Selects the pattern to be used.
   *
   * @param pattern The chosen pattern.
   */
  public synchronized void setArpPattern(final int pattern) {
    // The pattern methods below all act on getCurrentPattern(), so they change whichever pattern
    // was selected last here.
    _arp.getPatternPlayer().setPattern(pattern);

    setChanged();
  }

  /**
   * Sets the mode of the pattern.
   *
   * @param mode The mode of the pattern.
   */
  public synchronized void setArpPatternMode(final byte mode) {
    // Applies to the current pattern only; selecting another pattern later does not carry this
    // mode over.
    _arp.getPatternPlayer().getCurrentPattern().setMode(mode);

    setChanged();
  }

  /**
   * Sets the repeating manner of the pattern.
   *
   * @param repeating The repeating manner of the pattern.
   */
  public synchronized void setArpPatternRepeating(final byte repeating) {
    _arp.getPatternPlayer().getCurrentPattern().setRepeating(repeating);

    setChanged();
  }

  /**
   * Sets the shifting steps of the pattern.
   *
   * @param shifting How big is the shift.
   */
  public synchronized void setArpPatternShifting(final int shifting) {
    _arp.getPatternPlayer().getCurrentPattern().setShiftingStep(shifting);

    setChanged();
  }

  /**
   * Sets the characteristics of one of the ArpSteps of the
   * ArpSequencer of the pattern.
   *
   * @param step The number of the step to be set.
   * @param noteType Type of the note.
   * @param relativeTone The tone of the note related to the played note.
   * @param relativeLength The length of the note related to the played
   *                       note.
   * @param relativeVelocity The velocity of the note related to the
   *                       played note.
   */
  public synchronized void setArpStep(final int step,
                                      final int noteType,
                                      final int relativeTone,
                                      final float relativeLength,
                                      final float relativeVelocity) {
    // Get the step.
    final ArpStep aStep = _arp.
                                    getPatternPlayer().
                                    getCurrentPattern().
                                    getArpStep(step);
    // Read the type before it is overwritten, because tie counts need recomputing only when a step
    // enters or leaves the tie type (2).
    byte oldType = aStep.getType();

    // Set the new note type (type 2 is a tie).
    switch (noteType) {
      case 0 : {
        aStep.setTypeNothing();

        // Only a step that was a tie changes the tie counts when it becomes empty.
        if (oldType == 2) {
          _arp.
                  getPatternPlayer().
                  getCurrentPattern().
                  calculateTieCounts();
        }

        break;
      }
      case 1 : {
        aStep.setTypeTone();

        // Same as for an empty step: only leaving the tie type changes the counts.
        if (oldType == 2) {
          _arp.
                  getPatternPlayer().
                  getCurrentPattern().
                  calculateTieCounts();
        }

        break;
      }
      case 2 : {
        aStep.setTypeTie();

        // Tie to tie keeps the counts as they are, so skip the recalculation.
        if (oldType != 2) {
          _arp.
                  getPatternPlayer().
                  getCurrentPattern().
                  calculateTieCounts();
        }

        break;
      }
    }

    // Set its characteristics.
    aStep.setRelativeTone(relativeTone);
    // Tone, length and velocity are stored whatever the type, even when noteType is not 0, 1 or 2
    // and the type was left unchanged.
    aStep.setRelativeLength(relativeLength);
    aStep.setRelativeVelocity(relativeVelocity);

    setChanged();
  }

  /**
   * Sets the length of the pattern.
   *
   * @param patternLength The new length of the pattern.
   */
  public synchronized void setArpPatternLength(final int patternLength) {
    // Recompute tie counts only when the length really changes. setChanged is signalled either
    // way.
    if (_arp.
                    getPatternPlayer().
                    getCurrentPattern().
                    getLength() != patternLength) {
      _arp.
                      getPatternPlayer().
                      getCurrentPattern().
                      setLength(patternLength);

      _arp.
                      getPatternPlayer().
                      getCurrentPattern().
                      calculateTieCounts();
    }

    setChanged();
  }

  /**
   * Sets the the general parameters of the Arp.
   *
   * @param keySync    Defines if the first note to be played is
   *                   determined from the current key pressed on the
   *                   keyboard or from the calculated value.
   * @param patternSync    Defines if the first note to be played is the
   *                    first step of the pattern or the calculated.
   * @param velocity The fixed velocity to be used with arp.
   * @param noteLen    The fixed relative note length to be used with
   *                   arp.
   * @param resetTiming    Defines if the timing of the arpeggiator should
   *                    be reset on the first note after no keys are
   *                    pressed.
   */
  public synchronized void setArp(final boolean keySync,
                                  final boolean patternSync,
                                  final float velocity,
                                  final float noteLen,
                                  final boolean resetTiming ) {
    _arp.
            getPatternPlayer().
            setKeyToPatternSync(keySync);

    _arp.
            getPatternPlayer().
            setPatternToPatternSync(patternSync);

    _arp.setVelocity(velocity);

    _arp.setNoteLength(noteLen);

    _arp.setResetTimingOnKey(resetTiming);

    setChanged();
  }

  /**
   * Sets the speed of the Arp.
   *
   * @param tempo The tempo of the Arp.
   */
  public synchronized void setArpTempo(final float tempo) {
    _arp.
            getTempoGenerator().
            setTempo(tempo);

    setChanged();
  }

  /**
   * Sets the Arp to be clocked from the supplied MIDI clock or not
   * (from MIDI key pressing and the tempo generator of the Arp).
   *
   * @param midiSync The Arp to be clocked from the supplied MIDI clock.
   */
  public synchronized void setArpTimingFromMidi(final boolean midiSync) {
    _arp.
            getTempoGenerator().
            setFromMidi(midiSync);

    setChanged();
  }

  /**
   * Enables/disables the arpeggiator.
   *
   * @param isArpEnabled true for enabling.
   */
  public synchronized void setArpEnabled(final boolean isArpEnabled) {
    _arp.setArpEnabled(isArpEnabled);

    setChanged();
  }

  /**
   * Gets this Arp.
   *
   * @return This Arp.
   */
  public Arp getArp() {
    // Not synchronized. Changes made directly on the returned Arp do not go through setChanged.
    return _arp;
  }

  /**
   * Signals that all the commands of the BridgeToArp have been set
   * (all the changes are consistent and can be applied).
   */
  private void setChanged() {
    // All the bridges share one Bridge, so this forwards to it.
    _bridge.setChanged();
  }
}
