/*
 * Runs the wrapped player only while two independent switches are both on: one is driven through
 * the turn-on/off interface and one is set by the user. Every change, including swapping the
 * player, re-evaluates and calls the base start or finish again, even when nothing changed.
 */
package galderio.realTimeAudio;

public class DoubleTurnableAudioPlayer extends TurnableAudioPlayer {
	@Override
    public void changeAudioPlayer(IRealTimeAudioPlayer audioPlayer) {
		super.changeAudioPlayer(audioPlayer);
		evaluate();
	}

	@Override
    public void turnOnAudioPlayer() {
		_enabledByNetSound = true;
		evaluate();
	}

	@Override
    public void turnOffAudioPlayer() {
		_enabledByNetSound = false;
		evaluate();
	}

	public void setEnabledByUser(boolean enabledByUser) {
		_enabledByUser = enabledByUser;
		evaluate();
	}

	public boolean isEnabledByUser() {
		return _enabledByUser;
	}

	public DoubleTurnableAudioPlayer(IRealTimeAudioPlayer audioPlayer) {
		super(audioPlayer);
	}

	private void evaluate() {
		if (_enabledByNetSound && _enabledByUser)
			super.turnOnAudioPlayer();
		else
			super.turnOffAudioPlayer();
	}

	private boolean _enabledByNetSound = true;
	private boolean _enabledByUser = true;
}
