/*
 * Wraps a set of waveform cores, built once in the constructor, and routes sample, frequency and
 * phase calls to whichever core the selected type points at. A single lock guards the active-core
 * reference and the stored frequency, so a type switch cannot interleave with sample generation.
 * Cores that were not requested stay null, and selecting their type makes the oscillator output
 * silence.
 */
package galderio.oscillator;

public class Oscillator {
	public static enum Types {SINE, TRIANGLE, SQUARE, PULSE, SAW, SUPERSAW, DOUBLE_SUPERSAW, DOUBLE_SAW, DIRAC_COMB};
	
	/**
	 * Each flag decides whether a core is built and initialised; a false flag leaves that field
	 * null, which the methods below check before use.
	 */
	public Oscillator(float sampleRate, 
			boolean useSineOscillatorCore, 
			boolean useSawOscillatorCore,
			boolean useTriangleOscillatorCore,
			boolean useSquareOscillatorCore,
			boolean usePulseOscillatorCore,
			boolean useDiracCombOscillatorCore,
			boolean useDoubleSawOscillatorCore,
			boolean useSupersawOscillatorCore,
			boolean useDoubleSupersawOscillatorCore) {
		if(useSineOscillatorCore) {
			_sineOscillatorCore = new SineOscillatorCore(sampleRate);
			_sineOscillatorCore.init();
		} else {
			_sineOscillatorCore = null;
		}
	
		if(useSawOscillatorCore) {
			_sawOscillatorCore = new SawOscillatorCore(sampleRate);
			_sawOscillatorCore.init();
		} else { 
			_sawOscillatorCore = null;
		}

		if(useTriangleOscillatorCore) {
			_triangleOscillatorCore = new TriangleOscillatorCore(sampleRate);
			_triangleOscillatorCore.init();
		} else { 
			_triangleOscillatorCore = null;
		}

		if(useSquareOscillatorCore) {
			_squareOscillatorCore = new SquareOscillatorCore(sampleRate);
			_squareOscillatorCore.init();
		} else {
			_squareOscillatorCore = null;
		}

		if(usePulseOscillatorCore) {
			_pulseOscillatorCore = new PulseOscillatorCore2(sampleRate);
			_pulseOscillatorCore.init();
		} else {
			_pulseOscillatorCore = null;
		}

		if(useDiracCombOscillatorCore) {
			_diracCombOscillatorCore = new DiracCombOscillatorCore(sampleRate);
			_diracCombOscillatorCore.init();
		} else {
			_diracCombOscillatorCore = null;
		}
		
		if(useDoubleSawOscillatorCore) {
			_doubleSawOscillatorCore = new DoubleSawOscillatorCore(sampleRate);
			_doubleSawOscillatorCore.init();
		} else {
			_doubleSawOscillatorCore = null;
		}
		
		if(useSupersawOscillatorCore) {
			_supersawOscillatorCore = new SupersawOscillatorCore(sampleRate);
			_supersawOscillatorCore.init();
		} else {
			_supersawOscillatorCore = null;
		}
		
		if(useDoubleSupersawOscillatorCore) {
			_doubleSupersawOscillatorCore = new DoubleSupersawOscillatorCore(sampleRate);
			_doubleSupersawOscillatorCore.init();
		} else {
			_doubleSupersawOscillatorCore = null;
		}
		
		// These run after all cores exist, so detune and pulse width reach every built core, and
		// the sine type stays active until changed.
		setDetune(0.008f);
		setPulseWidth(0.5f);
		setOscillatorType(Types.SINE);
	}
	
	/**
	 * Builds every core type.
	 */
	public Oscillator(float sampleFrequency) {
		this(sampleFrequency, true, true, true, true, true, true, true, true, true);
	}
	
	public float getSample() {
		final float sample;
		
		// The lock keeps a concurrent type switch from swapping the core mid-call.
		synchronized(_lock) {
			if(_oscillatorCore != null)
				sample = _oscillatorCore.getInterpolatedValue();
			else
				sample = 0;
		}
		
		return sample;
	}
	
	public void setFrequency(float frequency) {
		synchronized(_lock) {
			// Kept so that setOscillatorType can hand the current frequency to a newly chosen
			// core.
			_frequency = frequency;
			if(_oscillatorCore != null)
				_oscillatorCore.setFrequency(frequency);
		}
	}
	
	public void resetPhase() {
		synchronized(_lock) {
			if(_oscillatorCore != null)
				_oscillatorCore.resetPhase();
		}
	}
	
	/**
	 * Forwarded to each detuning core that exists, whether or not it is the active one.
	 */
	public final void setDetune(float detune) {
		synchronized(_lock) {
			if(_doubleSawOscillatorCore != null)
				_doubleSawOscillatorCore.setDetune(detune);
			
			if(_supersawOscillatorCore != null)
				_supersawOscillatorCore.setDetune(detune);
			
			if(_doubleSupersawOscillatorCore != null)
				_doubleSupersawOscillatorCore.setDetune(detune);
		}
	}
	
	/**
	 * Reads only the supersaw core, so with that core absent it returns 0 even when the other
	 * detuned cores exist.
	 */
	public float getDetune() {
		if(_supersawOscillatorCore != null)
			return _supersawOscillatorCore.getDetune();
		else
			return 0;
	}

	/**
	 * Only the pulse core takes a width; the other types are not affected.
	 */
	public final void setPulseWidth(float pulseWidth) {
		synchronized(_lock) {
			if(_pulseOscillatorCore != null) {
				_pulseOscillatorCore.setPulseWidth(pulseWidth);
			}
		}
	}
	
	public float getPulseWidth() {
		if(_pulseOscillatorCore != null)
			return _pulseOscillatorCore.getPulseWidth();
		else
			return 0;
	}
	
	/**
	 * Choosing a type whose core was not built leaves the active core null, so getSample returns 0
	 * until another type is chosen.
	 */
	public final void setOscillatorType(Types type) {
		synchronized(_lock) {
			_type = type;
			
			switch(type) {
			case SINE:
				_oscillatorCore = _sineOscillatorCore;
				break;
			case SAW:
				_oscillatorCore = _sawOscillatorCore;
				break;
			case TRIANGLE:
				_oscillatorCore = _triangleOscillatorCore;
				break;
			case SQUARE:
				_oscillatorCore = _squareOscillatorCore;
				break;
			case PULSE:
				_oscillatorCore = _pulseOscillatorCore;
				break;
			case DIRAC_COMB:
				_oscillatorCore = _diracCombOscillatorCore;
				break;
			case DOUBLE_SAW:
				_oscillatorCore = _doubleSawOscillatorCore;
				break;
			case SUPERSAW:
				_oscillatorCore = _supersawOscillatorCore;
				break;
			case DOUBLE_SUPERSAW:
				_oscillatorCore = _doubleSupersawOscillatorCore;
				break;
			}
			// A newly selected core may hold an old frequency, so the stored one is reapplied.
			if(_oscillatorCore != null)
				_oscillatorCore.setFrequency(_frequency);
		}
	}
	
	public Types getOscillatorType() {
		return _type;
	}
	
	public boolean isZeroPhase() {
		if(_oscillatorCore != null)
			return _oscillatorCore.isZeroPhase();
		else
			return false;
	}
	
	public float getPhaseInSamples() {
		synchronized(_lock) {
			if(_oscillatorCore != null)
				return _oscillatorCore.getPhaseInSamples();
			else
				return 0;
		}
	}
	
	public void setPhaseInSamples(float phaseInSamples, float phaseInPeriods) {
		synchronized(_lock) {
			if(_oscillatorCore != null)
				_oscillatorCore.setPhaseInSamples(phaseInSamples, phaseInPeriods);
		}
	}
		
	/**
	 * Guards _oscillatorCore, _frequency and the core calls made through them.
	 */
	private final Object _lock = new Object();
	private float _frequency = 0;
	/**
	 * Points at one of the core fields below, or is null when no core is selected or the selected
	 * one was not built.
	 */
	private IOscillatorCore _oscillatorCore = null;
	private final SineOscillatorCore _sineOscillatorCore;
	private SawOscillatorCore _sawOscillatorCore;
	private final TriangleOscillatorCore _triangleOscillatorCore;
	private final SquareOscillatorCore _squareOscillatorCore;
	private final PulseOscillatorCore2 _pulseOscillatorCore;
	private final DiracCombOscillatorCore _diracCombOscillatorCore;
	private final DoubleSawOscillatorCore _doubleSawOscillatorCore;
	private final SupersawOscillatorCore _supersawOscillatorCore;
	private final DoubleSupersawOscillatorCore _doubleSupersawOscillatorCore;
	private Types _type;
}
