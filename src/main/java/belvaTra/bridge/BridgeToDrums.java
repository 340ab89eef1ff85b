package belvaTra.bridge;

import galderio.arp.Arp;
import galderio.drums.DrumMachine;

/**
 * <p>Title: BridgeToDrums.java</p>
 *
 * <p>Description: This class collects all the commands that addresses
 * DrumMachines.</p>
 *
 */

public class BridgeToDrums {

  private final Bridge _bridge;
  private final DrumMachine _drumMachine;
  private final Arp _arp;

  /**
   * Creates a new BridgeToDrums.
   *
   * @param bridge This Bridge.
   * @param drumMachine This DrumMachine.
   * @param arp This Arp.
   */
  public BridgeToDrums(final Bridge bridge,
                       final DrumMachine drumMachine,
                       final Arp arp) {
    _bridge = bridge;
    _drumMachine = drumMachine;
    _arp = arp;
  }

  /**
   * Starts/stops the drum machine.
   *
   * @param run true for running the drum machine.
   */
  public synchronized void drumsStartStop(final boolean run) {
    // Unlike the other setters, starting or stopping is not signalled through setChanged.
    if (run) {
      _drumMachine.start();
    } else {
      _drumMachine.stop();
    }
  }

  /**
   * Sets the drums to be clocked from the Arp or not
   * (from it's tempo generator).
   *
   * @param drumSync The drums to be clocked from the Arp.
   */
  public synchronized void setDrumsSync(
                                      final boolean drumSync) {
    if (_drumMachine.isSyncFromArp() != drumSync) {
      // The machine is always stopped while the clock source is switched.
      _drumMachine.stop();
      _drumMachine.setSyncFromArp(drumSync);

      // It restarts only when it now follows the Arp and the Arp is already running. Switching to
      // its own tempo leaves it stopped until drumsStartStop(true).
      if (drumSync && _arp.isRunning()) {
        _drumMachine.start();
      }
    }

    setChanged();
  }

  /**
   * Sets the Drum machine.
   *
   * @param patternSync Defines if the Drum machine is synced by the
   *                    pattern currently played.
   * @param volume The volume of the Drum machine.
   * @param tempo The speed of the Drum machine played alone.
   */
  public synchronized void setDrums(
                          final boolean patternSync,
                          final float volume,
                          final float tempo) {
    _drumMachine.setPatternToPatternSync(patternSync);

    _drumMachine.setVolume(volume);

    _drumMachine.
            getTempoGenerator().
            setTempo(tempo);

    setChanged();
  }

  /**
   * Selects the drum pattern to be used.
   *
   * @param pattern The chosen pattern.
   */
  public synchronized void setDrumPattern(
                          final int pattern) {
    _drumMachine.setPattern(pattern);

    setChanged();
  }

  /**
   * Sets a drum of one DrumStep of the DrumSequencer of the
   * pattern.
   *
   * @param step The number of the DrumStep.
   * @param drum The number of the drum to be set.
   * @param isPlaying Sets whether the given drum will be played
   *                  by the given step.
   */
  public synchronized void setDrumStepPoint(final int step,
                                            final int drum,
                                            final boolean isPlaying) {
    // Step -1 addresses _enabled instead of a step of the current pattern.
    if (step == -1) {
      _drumMachine.
              _enabled.
              setPlays(drum, isPlaying);

      // Drum 4 is the open hi-hat.
      if (!isPlaying &&
          (drum == 4)) {
        // Switching off drum 4 also cuts an open hi-hat that may still be sounding.
        _drumMachine.stopHiHatOpen();
      }
    } else {
      _drumMachine.
              getCurrentPattern().
              getDrumStep(step).
              setPlays(drum, isPlaying);
    }

    setChanged();
  }

  /**
   * Sets the length of the drum pattern.
   *
   * @param patternLength The new length of the pattern.
   */
  public synchronized void setDrumPatternLength(
                          final int patternLength) {
    if (_drumMachine.
                    getCurrentPattern().
                    getLength() != patternLength) {
      _drumMachine.
                      getCurrentPattern().
                      setLength(patternLength);
    }

    // The counter is reset even when the length did not change.
    _drumMachine.resetCounter();

    setChanged();
  }

  /**
   * Gets the drum machine.
   *
   * @return The internal drum machine.
   */
  public DrumMachine getDrumMachine() {
    return _drumMachine;
  }

  /**
   * Gets of the names of the drum sounds that are used.
   *
   * @return An array with all the drum names.
   */
  public String[] getDrumSoundNames() {
    // The array size follows getDrumSoundsCount(). A count of zero gives an empty array.
    final int drumSounds = _drumMachine.getDrumSoundsCount();
    final String[] toReturn = new String[drumSounds];

    for (int i = 0;
         i < drumSounds;
         ++i) {

      toReturn[i] = _drumMachine.getDrumSoundName(i);
    }

    return toReturn;
  }

  /**
   * Signals that all the commands of the BridgeToDrums have been set
   * (all the changes are consistent and can be applied).
   */
  private void setChanged() {
    _bridge.setChanged();
  }
}
