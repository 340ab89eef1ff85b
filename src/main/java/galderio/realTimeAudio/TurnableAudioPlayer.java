/*
 * Wraps a replaceable real-time player with an on/off state. Turning on or off starts or finishes
 * the current player, records the state and notifies listeners, all under one lock. Replacing the
 * player only swaps the reference, so stopping the old one and starting the new one is left to
 * callers.
 */
package galderio.realTimeAudio;

import java.util.LinkedList;
import java.util.List;

public class TurnableAudioPlayer implements ITurnableAudioPlayer {
	public TurnableAudioPlayer(IRealTimeAudioPlayer audioPlayer) {
		_audioPlayer = audioPlayer;
	}

	public void changeAudioPlayer(IRealTimeAudioPlayer audioPlayer) {
		synchronized (_syncObject) {
			if (_audioPlayer != audioPlayer)
				_audioPlayer = audioPlayer;
		}
	}

	@Override
    public void turnOnAudioPlayer() {
		synchronized (_syncObject) {
			if (_audioPlayer != null)
				_audioPlayer.start();

			_turnedOn = true;

			for (ITurningListener turningListener : _turningListeners)
				turningListener.audioPlayerWasTurnedOn();
		}
	}

	@Override
    public void turnOffAudioPlayer() {
		synchronized (_syncObject) {
			if (_audioPlayer != null)
				_audioPlayer.finish();

			_turnedOn = false;

			for (ITurningListener turningListener : _turningListeners)
				turningListener.audioPlayerWasTurnedOff();
		}
	}

	public IRealTimeAudioPlayer getAudioPlayer() {
		return _audioPlayer;
	}

	/**
	 * Finishes the player without changing the recorded state or notifying listeners.
	 */
	public void finish() {
		synchronized (_syncObject) {
			if (_audioPlayer != null)
				_audioPlayer.finish();
		}
	}

	/**
	 * A new listener is told the current state at once, so it does not wait for the next switch.
	 */
	public void addTurningListener(ITurningListener turningListener) {
		_turningListeners.add(turningListener);

		if (_turnedOn)
			turningListener.audioPlayerWasTurnedOn();
		else
			turningListener.audioPlayerWasTurnedOff();
	}

	private IRealTimeAudioPlayer _audioPlayer = null;
	private final List<ITurningListener> _turningListeners = new LinkedList<ITurningListener>();
	private final Object _syncObject = new Object();
	private boolean _turnedOn = false;

	public interface ITurningListener {
		public void audioPlayerWasTurnedOn();
		public void audioPlayerWasTurnedOff();
	}
}
