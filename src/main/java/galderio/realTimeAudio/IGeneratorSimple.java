/*
 * Contract for a sound source: add output into a float sample array, report its rate and accept
 * the limiter gain.
 */
package galderio.realTimeAudio;

public interface IGeneratorSimple {
	public void addGeneratorToSample(float[] sample);
	public float getGeneratorSampleRate();
	public void setCurrentLimiterGain(float currentLimiterGain);
}
