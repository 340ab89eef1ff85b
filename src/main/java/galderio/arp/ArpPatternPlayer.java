/*
 * Plays arpeggio patterns one step per call to performStep, turning each step into note starts and
 * stops on the given PolyphonyManager. The step counter, the current key and the index of the
 * playing pattern persist between calls, and the sync flags decide whether a new key or a newly
 * selected pattern applies at once or only when the counter is back at step 0. pressedKey and
 * setPattern only record requests, and performStep applies them. save and load write and read the
 * selection and the sync flags.
 */
package galderio.arp;

import java.io.IOException;

import galderio.polyphonyManager.Hit;
import galderio.polyphonyManager.PolyphonyManager;

import utils.ConfigWriter;
import utils.StreamReader;

public class ArpPatternPlayer {

	private final Arp _arp;
	private final ArpPattern[] _patterns;

	private int _counter;
	private int _pressedKey;
	private int _key;
	private int _lastTone;
	
	private boolean _isPlayingNote;
	private float _lastRelativeLength;

	/**
	 * _playingPatternIndex is the pattern actually stepped through, and _patternIndex is the one
	 * requested by setPattern. They differ only until performStep applies the switch.
	 */
	private int _playingPatternIndex;
	private int _patternIndex;
	private boolean _keyToPatternSync;
	private boolean _patternToPatternSync;

	public ArpPatternPlayer(Arp arp, ArpPattern[] patterns) {
		_arp = arp;
		_patterns = patterns;
	}

	/**
	 * Plays the step at _counter and returns its metadata. Afterwards _counter points at the next
	 * step.
	 */
	public ArpStepMetaData performStep(PolyphonyManager polyphonyManager, boolean firstStep) {
		ArpPattern pattern = _patterns[_playingPatternIndex];

		// Wraps against the pattern that was playing before any switch, so for a length of 8 a
		// counter of 8 goes back to 0.
		if (_counter >= pattern.getLength()) {
			_counter = 0;
		}

		// A first step always restarts the pattern from step 0, even in mid-cycle.
		if (firstStep) {
			_counter = 0;
			pattern.start();
		}

		// With key sync, a key pressed mid-pattern takes effect only when the next cycle starts at
		// step 0. Without it, every step picks up the latest key.
		if (_keyToPatternSync) {
			if (_counter == 0) {
				_key = _pressedKey;
			}
		} else {
			_key = _pressedKey;
		}

		// With pattern sync, a switch waits for step 0. Otherwise it happens on this step without
		// resetting _counter, so the new pattern carries on from the current position.
		if (_patternIndex != _playingPatternIndex) {
			if (_patternToPatternSync) {
				if (_counter == 0) {
					_playingPatternIndex = _patternIndex;
					pattern = _patterns[_playingPatternIndex];
					pattern.start();
				}
			} else {
				_playingPatternIndex = _patternIndex;
				pattern = _patterns[_playingPatternIndex];
				pattern.start();
			}
		}

		ArpStepMetaData playStepMetaData = pattern.getArpStepForPlaying(_counter);
		ArpStep playStep = playStepMetaData.getArpStep();

		final boolean integral = playStepMetaData.isIntegral();
		
		// A tie step has no case, so the sounding note keeps playing and _lastRelativeLength is
		// left unchanged.
		switch (playStep.getType()) {
		case ArpStep.TYPE_NOTHING:
			if (_isPlayingNote) {
				stopLastNote(polyphonyManager);
			}
			break;
		case ArpStep.TYPE_TONE:
			if (_isPlayingNote) {
				stopLastNote(polyphonyManager);
			}
			
			// When the step is integral, its own relative tone is ignored and only the shifting is
			// added to the key. Otherwise, key 60 with a relative tone of 7 and a shifting of 12
			// gives tone 79.
			if (integral) {
				_lastTone = _key + playStepMetaData.getShifting();
			} else {
				_lastTone = _key + playStep.getRelativeTone() + playStepMetaData.getShifting();
			}

			// Only the upper bound is clamped, so 0.8 * 1.5 = 1.2 is played as 1.0.
			float velocity = _arp.getVelocity() * playStep.getRelativeVelocity();
			if (velocity > 1.0f) {
				velocity = 1.0f;
			}
			Hit hit = new Hit(_lastTone, velocity);

			if (!hit.isKeyOutOfRange()) {
				polyphonyManager.startNote(0, 0, hit, PolyphonyManager.HoldModes.HOLD_OFF, -1, -1);
			}
					
			// Set even when an out-of-range key started no note. The later stop rebuilds the same
			// out-of-range Hit and sends nothing.
			_isPlayingNote = true;
			_lastRelativeLength = playStep.getRelativeLength(); 

			break;
		}

		_counter++;
		
		return playStepMetaData;
	}
	
	public float getLastRelativeLength() {
		return _lastRelativeLength;
	}

	/**
	 * Stops by rebuilding a Hit from _lastTone, so it must run before _lastTone is overwritten by
	 * the next tone.
	 */
	public void stopLastNote(PolyphonyManager polyphonyManager) {
		_isPlayingNote = false;
		Hit hit = new Hit(_lastTone, 0.5f);
		if (!hit.isKeyOutOfRange()) {
			polyphonyManager.stopNote(0, hit);
		}
	}

	public boolean isPlayingNote() {
		return _isPlayingNote;
	}

	public int getCounter() {
		return _counter;
	}

	/**
	 * Applies any pending pattern selection at once, not at a sync point.
	 */
	public void start() {
		_counter = 0;
		_playingPatternIndex = _patternIndex;
		_patterns[_patternIndex].start();
	}

	/**
	 * Resets shifting on the selected pattern, which can differ from the playing one while a
	 * synced switch is pending.
	 */
	public void pressedKey(Hit hit) {
		_pressedKey = hit.getKey();
		_patterns[_patternIndex].resetShifting();
	}
	
	public boolean isKeyToPatternSync() {
		return _keyToPatternSync;
	}

	public void setKeyToPatternSync(boolean keyToPatternSync) {
		_keyToPatternSync = keyToPatternSync;
	}

	public boolean isPatternToPatternSync() {
		return _patternToPatternSync;
	}

	public void setPatternToPatternSync(boolean patternToPatternSync) {
		_patternToPatternSync = patternToPatternSync;
	}

	
	public int getCurrentPatternIndex() {
		return _patternIndex;
	}

	public void setPattern(int patternIndex) {
		_patternIndex = patternIndex;
	}

	public ArpPattern getCurrentPattern() {
		return _patterns[_patternIndex];
	}

	public ArpPattern getPattern(int index) {
		return _patterns[index];
	}

	/**
	 * Does not touch _key, _lastTone or _lastRelativeLength.
	 */
	public void init() {
		_patternIndex = 0;
		_playingPatternIndex = _patternIndex;
		_keyToPatternSync = false;
		_patternToPatternSync = false;
		_counter = 0;
		_pressedKey = 60;
		_isPlayingNote = false;
	}

	/**
	 * The prefix must be empty or end with '.', so "arp." produces keys such as
	 * "arp.patternIndex". The pattern index is cast to a byte, so values above 127 wrap to
	 * negative numbers.
	 */
	public synchronized void save(String prefix, ConfigWriter out) throws IOException {
		if (!"".equals(prefix) && (!prefix.endsWith("."))) {
			throw new IllegalArgumentException("Prefix must end with '.'");
		}

		out.writeByte(prefix + "patternIndex", (byte) _patternIndex);
		out.writeBoolean(prefix + "keyToPatternSync", _keyToPatternSync);
		out.writeBoolean(prefix + "patternToPatternSync", _patternToPatternSync);
	}

	/**
	 * When set is false, the fields are still read so that the stream advances past them, but none
	 * are applied. Formats below 39 lack the index and key-sync fields, and formats below 41 lack
	 * pattern sync. These fields fall back to defaults, and the read order matches save.
	 */
	public void load(StreamReader in, int format, boolean set) throws IOException {
		if (format >= 39) {
			byte patternIndex = in.readByte();
			boolean keyToPatternSync = in.readBoolean();
			
			if (set) {
				_patternIndex = patternIndex;
				_keyToPatternSync = keyToPatternSync;
			}
		} else {
			if (set) {
				_patternIndex = 0;
				_keyToPatternSync = false;
			}
		}
		// Aligning the playing index with the loaded one stops performStep from treating the load
		// as a pending switch.
		if (set) {
			_playingPatternIndex = _patternIndex;
		}
		
		if (format >= 41) {
			boolean patternToPatternSync = in.readBoolean();
			if (set) {
				_patternToPatternSync = patternToPatternSync;
			}
		} else {
			if (set) {
				_patternToPatternSync = false;
			}
		}
	}

}
