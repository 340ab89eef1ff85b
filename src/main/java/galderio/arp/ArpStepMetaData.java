/*
 * Immutable result of one pattern step: the step itself plus whether it is the first step, its
 * playing length, its tone shifting, and an integral flag.
 */
package galderio.arp;

public class ArpStepMetaData {

	private final ArpStep _step;
	private final boolean _isFirst;
	private final int _playingLength;
	private final int _shifting;
	/**
	 * When true, ArpPatternPlayer ignores the step's relative tone and adds only the shifting to
	 * the key.
	 */
	private final boolean _integral;
	
	public ArpStepMetaData(ArpStep step, boolean isFirst, int playingLength, int shifting, boolean integral) {
		_step = step;
		_isFirst = isFirst;
		_playingLength = playingLength;
		_shifting = shifting;
		_integral = integral;
	}
	
	public ArpStep getArpStep() {
		return _step;
	}

	public boolean isFirst() {
		return _isFirst;
	}

	public int getPlayingLength() {
		return _playingLength;
	}

	public int getShifting() {
		return _shifting;
	}

	public boolean isIntegral() {
		return _integral;
	}

}
