/*
 * Contract for an output player: start and finish playback, record to a WAV file and report
 * stereo.
 */
package galderio.realTimeAudio;

public interface IRealTimeAudioPlayer {
	public void start();
	public void finish();
	public void startWavFileGenerating(String wavPathFileName);
	public void stopWavFileGenerating();

	public boolean isStereo();
}
