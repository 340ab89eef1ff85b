package galderio.sharedInstrument;

import galderio.realTimeAudio.IGeneratorSimple;

/**
 * Wraps the shared generator for one user. The manager switches it on or off to match the
 * reservation state.
 */
class TurnableGenerator implements IGeneratorSimple {
	
  public TurnableGenerator(IGeneratorSimple sharedGenerator, MidiQueueTicker midiQueueTicker) {
  	if (midiQueueTicker == null) {
  		throw new NullPointerException();
  	}
  	_sharedGenerator = sharedGenerator;
  	_midiQueueTicker = midiQueueTicker;
  }

	@Override
  public void addGeneratorToSample(float[] floatSample) {
		//Ticks the MIDI queues and adds the generator result to the output only if this turnable generator is enabled
	  if (_enabled) {
	  	//MIDI events are send only between calls of the shared generator, so no further synchronization is needed
	  	_midiQueueTicker.tick();
	  	_sharedGenerator.addGeneratorToSample(floatSample);
	  }
  }

	@Override
  public float getGeneratorSampleRate() {
	  return _sharedGenerator.getGeneratorSampleRate();
  }
	
	@Override
  public void setCurrentLimiterGain(float currentLimiterGain) {
		_sharedGenerator.setCurrentLimiterGain(currentLimiterGain);
	}
	
	public void setEnabled(boolean isEnabled) {
		_enabled = isEnabled;
	}
	
	public boolean isEnabled() {
		return _enabled;
	}
	
	public void setReserved(boolean isReserved) {
		_isReserved = isReserved;
	}
	
	public boolean isReserved() {
		return _isReserved;
	}
	
	//private fields
	
	private final IGeneratorSimple _sharedGenerator;
	private final MidiQueueTicker _midiQueueTicker;
	private boolean _enabled = true;
	private boolean _isReserved = false;
}
