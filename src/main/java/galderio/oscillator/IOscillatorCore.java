/*
 * Contract for a waveform source that yields one sample per call and lets callers read, set or
 * reset its phase.
 */
package galderio.oscillator;

public interface IOscillatorCore {
	public void init();
	
	public float getInterpolatedValue();
	
	public void setFrequency(float frequency);
	
	public void resetPhase();
	
	public float getPhaseInSamples();
	
	public void setPhaseInSamples(float phaseInSamples, float phaseInPeriods);
	
	public boolean isZeroPhase();
}
