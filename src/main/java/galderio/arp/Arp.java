/*
 * Drives an arpeggiator on each tick: a TempoGenerator reports step and note-end flags, an
 * ArpPatternPlayer turns each step into notes on the PolyphonyManager, and the drum machine is
 * stepped alongside when it syncs from the arp. Four ArpPattern objects are created once and
 * shared with the player, and init() must run before use to set defaults. save writes keys under a
 * dotted prefix. load reads values in stream order, gated by a format number, and assigns them
 * only when set is true.
 */
package galderio.arp;

import java.io.IOException;

import galderio.drums.DrumMachine;
import galderio.polyphonyManager.Hit;
import galderio.polyphonyManager.PolyphonyManager;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.TempoGenerator;

public class Arp {
	private static final int       PATTERN_COUNT         = 4;

	private final PolyphonyManager _polyphonyManager;
	private final DrumMachine      _drumMachine;
	private boolean                _isRunning;

	private final ArpPattern[]     _patterns;
	private final ArpPatternPlayer _patternPlayer;
	private final float            _sampleRate;
	private final TempoGenerator   _tempoGenerator;
	private float                  _velocity;
	private float                  _noteLength;
	private boolean                _isArpEnabled;
	private boolean                _syncFromMidi;
	private boolean                _resetTimingOnKey;


	public Arp(PolyphonyManager polyphonyManager, float sampleRate, DrumMachine drumMachine) {
		_polyphonyManager= polyphonyManager;
		_sampleRate= sampleRate;
		_drumMachine= drumMachine;

		_patterns= new ArpPattern[PATTERN_COUNT];
		for (int i= 0; i < PATTERN_COUNT; i++)
			_patterns[i]= new ArpPattern(i);

		_patternPlayer= new ArpPatternPlayer(this, _patterns);
		_tempoGenerator= new TempoGenerator(sampleRate, true);
	}

	public void tick() {
		if (_isRunning) {
			//step the arp
			boolean[] res= _tempoGenerator.tick();

			// The sounding note is stopped on the note-end flag before a new step may start one,
			// so a note ending and one starting on the same tick do not overlap.
			if (_patternPlayer.isPlayingNote() && res[1])
				_patternPlayer.stopLastNote(_polyphonyManager);

			if (res[0]) {

				ArpStepMetaData stepMetaData= _patternPlayer.performStep(_polyphonyManager, res[2]);
				ArpStep step= stepMetaData.getArpStep();

				//adapt the tempo generator
				if (step.isTypeTone()) {
					boolean down= _patternPlayer.getCurrentPattern().isGoingDown();
					// The next note length scales the base note length by the step's relative
					// length and by its tie count in the current direction. For example, note
					// length 1, relative length 0.5 and two ties give 0.5 * 3 = 1.5.
					_tempoGenerator.resetLength(_noteLength * _patternPlayer.getLastRelativeLength()
							* (1 + step.getTieCount(down)));
				}

				//step the drum machine
				if (_drumMachine.isSyncFromArp()) {
					_drumMachine.performStep(stepMetaData.isFirst(), stepMetaData.getPlayingLength());
				}
			}
		}
	}

	public void pressedKey(Hit hit) {
		_patternPlayer.pressedKey(hit);
		// Restarting realigns the pattern player and tempo generator to the moment of the key
		// press.
		if (_resetTimingOnKey)
			start();
	}

	/**
	 * Start the arp looper
	 */
	public void start() {
		_patternPlayer.start();
		_tempoGenerator.start();
		_isRunning= true;

		if (_drumMachine.isSyncFromArp())
			_drumMachine.start();
	}

	/**
	 * Stop the arp looper
	 */
	public void stop() {
		_tempoGenerator.stop();

		if (_patternPlayer.isPlayingNote())
			_patternPlayer.stopLastNote(_polyphonyManager);

		if (_drumMachine.isSyncFromArp())
			_drumMachine.stop();

		_isRunning= false;
	}

	public boolean isRunning() {
		return _isRunning;
	}

	public TempoGenerator getTempoGenerator() {
		return _tempoGenerator;
	}

	public float getVelocity() {
		return _velocity;
	}

	public void setVelocity(float velocity) {
		_velocity= velocity;
	}

	public float getNoteLength() {
		return _noteLength;
	}

	public void setNoteLength(float noteLength) {
		_noteLength= noteLength;
	}


	public ArpPatternPlayer getPatternPlayer() {
		return _patternPlayer;
	}

	public boolean isArpEnabled() {
		return _isArpEnabled;
	}

	public void setArpEnabled(boolean isArpEnabled) {
		_isArpEnabled= isArpEnabled;
		// Disabling stops playback, but enabling does not start it. Playback begins only through
		// start(), or through pressedKey when reset timing on key is on.
		if (!_isArpEnabled)
			stop();
	}

	public boolean isResetTimingOnKey() {
		return _resetTimingOnKey;
	}

	public void setResetTimingOnKey(boolean resetTimingOnKey) {
		this._resetTimingOnKey= resetTimingOnKey;
	}

	public void init() {
		_tempoGenerator.init();
		_isRunning= false;
		for (int i= 0; i < PATTERN_COUNT; i++)
			_patterns[i].init();
		_patternPlayer.init();
		_velocity= 1.0f;
		_noteLength= 1.0f;
		_isArpEnabled= false;
		_syncFromMidi= false;
		_resetTimingOnKey= false;
	}

	public synchronized void save(String prefix, ConfigWriter out) throws IOException {
		// An empty prefix is allowed. Any other prefix must end with '.', so that composed keys
		// such as "patternPlayer.velocity" stay separated.
		if (!"".equals(prefix) && !prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix must end with '.'");

		//pattern player
		_patternPlayer.save(prefix + "patternPlayer.", out);

		//tempo generator
		_tempoGenerator.save(prefix + "tempoGenerator.", out);

		//arp global values
		out.writeFloat(prefix + "velocity", _velocity);
		out.writeFloat(prefix + "noteLength", _noteLength);
		out.writeBoolean(prefix + "arpEnabled", _isArpEnabled);
		out.writeBoolean(prefix + "resetTimingOnKey", _resetTimingOnKey);

		//patterns
		out.writeByte(prefix + "maxPatternCount", (byte)PATTERN_COUNT);
		for (int i= 0; i < PATTERN_COUNT; i++)
			_patterns[i].save(prefix + "pattern" + (i + 1) + ".", out);
	}

	public void load(StreamReader in, int format, boolean set) throws IOException {
		//pattern player
		_patternPlayer.load(in, format, set);

		//tempo generator
		_tempoGenerator.load(in, format, set);

		if (format >= 39) {
			//arp global values
			float f;
			boolean b;


			if (format >= 43) {
				f= in.readFloat();
				if (set)
					_velocity= f;
			} else {
				// Formats before 43 stored velocity as a byte, and dividing by 127 maps the byte
				// 127 to 1.0.
				f= in.readByte() / 127.0f; //hack derive float value
				if (set)
					_velocity= f;
			}

			f= in.readFloat();
			if (set)
				_noteLength= f;

			if (format >= 60) {
				b= in.readBoolean();
				if (set)
					_isArpEnabled= b;
			}

			// Formats before 65 carry no reset-timing flag, so it falls back to false when set is
			// true.
			if (format >= 65)
				b= in.readBoolean();
			else
				b= false;
			if (set)
				_resetTimingOnKey= b;

			//patterns
			int count= in.readByte();
			// The pattern count comes from the stream, and any patterns past that count keep their
			// current state.
			for (int i= 0; i < count; i++)
				_patterns[i].load(in, format, set);

		} else {
			// Formats before 39 carry no global arp values, so when set is true the defaults are
			// restored instead, including a tempo of 120.
			if (set) {
				//set default values
				_tempoGenerator.setTempo(120);
				_velocity= 1.0f;
				_noteLength= 1.0f;
				_isArpEnabled= false;
				//patterns
				for (int i= 0; i < PATTERN_COUNT; i++)
					_patterns[i].init();
			}
		}
	}
}
