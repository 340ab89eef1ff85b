/*
 * Switch that turns an audio player on or off.
 */
package galderio.realTimeAudio;

public interface ITurnableAudioPlayer {
	public void turnOnAudioPlayer();
	public void turnOffAudioPlayer();
}
