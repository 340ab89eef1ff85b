package belvaTra;

/**
 * Arpeggiator and mod matrix influence on tone weight before sending it to
 * engine.
 */
public class ToneInfluencer {
	public static final float DEFAULT_TONE_INFLUENCE = 1.0f;

	/**
	 * Scales the distance from tone 60 by the influence. An influence of 1 leaves the tone
	 * unchanged, and 0.5 turns 72 into 66.
	 */
	public float getToneWeight(float tone) {
		// influenced tone weight
		float distanceFromMiddle = tone - 60;
		tone = distanceFromMiddle * _toneInfluence + 60;
		return tone;
	}

	public float getToneInfluence() {
		return _toneInfluence;
	}

	public void setToneInfluence(float toneInfluence) {
		_toneInfluence = toneInfluence;
	}

	public void init() {
		_toneInfluence = DEFAULT_TONE_INFLUENCE;
	}

	private float _toneInfluence = DEFAULT_TONE_INFLUENCE;
}
