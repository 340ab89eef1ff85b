package belvaTra;

import java.util.Random;

/**
 * Class that is responsible for creating one (the same) "random" number for all
 * the tones of a layer, or a separate one for each tone.
 * <p>
 * Enabling/disabling common generating rule is controlled via three attributes.
 *
 */
public class CommonRandomGenerator
{
        /**
	* Creates random generator object.
	*/
	public CommonRandomGenerator()
	{
	}

        /**
	* Returns random value either for the first tone of a layer or for all the
	* tones of the layer (i.e. each tone of a layer has the same "random" value).
	*
	* @param	commonTrigger		If common random is being generated
	* @param	layerIndex		Index of tone within layer
	* @return			Random value
	*/
	public float getRandomForConstantCutoff(boolean commonTrigger, int layerIndex)
	{
	    // In common mode, index 0 draws a new value and stores it, and every other index reuses
	    // it. Callers must request index 0 first for each layer. Otherwise a tone gets the
	    // previous layer's value, or 0.0 before any draw. Values lie in [-0.5, 0.5).
	    if (commonTrigger){
			if (_sameRandomForConstantCutoff){
	    	    if (layerIndex == 0)
		    	_valueForConstantCutoff = RANDOM.nextFloat() - 0.5f;
			    return _valueForConstantCutoff;
			}
			else
		    	return RANDOM.nextFloat() - 0.5f;
	    }
		else
    	    return RANDOM.nextFloat() - 0.5f;
	}

        /**
	* Returns random value either for the first tone of a layer or for all the
	* tones of the layer (i.e. each tone of a layer has the same "random" value).
	*
	* @param	commonTrigger		If common random is being generated
	* @param	layerIndex		Index of tone within layer
	* @return			Random value
	*/
	public float getRandomForPitchEnvelopeBegin(boolean commonTrigger, int layerIndex)
	{
	    // The begin and end values share one flag, _sameRandomForPitchEnvelope, but are stored
	    // separately. The end value is refreshed only when getRandomForPitchEnvelopeEnd is called
	    // with index 0.
	    if (commonTrigger){
			if (_sameRandomForPitchEnvelope){
	    	    if (layerIndex == 0)
		    	_valueForPitchEnvelopeBegin = RANDOM.nextFloat() - 0.5f;
			    return _valueForPitchEnvelopeBegin;
			}
			else
		    	return RANDOM.nextFloat() - 0.5f;
	    }
		else
    	    return RANDOM.nextFloat() - 0.5f;
	}

        /**
	* Returns random value either for the first tone of a layer or for all the
	* tones of the layer (i.e. each tone of a layer has the same "random" value).
	*
	* @param	commonTrigger		If common random is being generated
	* @param	layerIndex		Index of tone within layer
	* @return			Random value
	*/
	public float getRandomForPitchEnvelopeEnd(boolean commonTrigger, int layerIndex)
	{
	    // Same rule as the begin value. Index 0 must be requested before the other tones of the
	    // layer.
	    if (commonTrigger){
			if (_sameRandomForPitchEnvelope){
	    	    if (layerIndex == 0)
		    	_valueForPitchEnvelopeEnd = RANDOM.nextFloat() - 0.5f;
			    return _valueForPitchEnvelopeEnd;
			}
			else
		    	return RANDOM.nextFloat() - 0.5f;
	    }
		else
    	    return RANDOM.nextFloat() - 0.5f;
	}

        /**
	* Returns random value either for the first tone of a layer or for all the
	* tones of the layer (i.e. each tone of a layer has the same "random" value).
	*
	* @param	commonTrigger		If common random is being generated
	* @param	layerIndex		Index of tone within layer
	* @return			Random value
	*/
	public float getRandomForHarmonicShiftEnvelopeBegin(boolean commonTrigger, int layerIndex)
	{
	    // Controlled by _sameRandomForHarmonicShiftEnvelope, which is shared with the end value.
	    // The stored begin value changes only on a call with index 0.
	    if (commonTrigger){
			if (_sameRandomForHarmonicShiftEnvelope){
	    	    if (layerIndex == 0)
		    	_valueForHarmonicShiftEnvelopeBegin = RANDOM.nextFloat() - 0.5f;
			    return _valueForHarmonicShiftEnvelopeBegin;
			}
			else
		    	return RANDOM.nextFloat() - 0.5f;
	    }
		else
    	    return RANDOM.nextFloat() - 0.5f;
	}

        /**
	* Returns random value either for the first tone of a layer or for all the
	* tones of the layer (i.e. each tone of a layer has the same "random" value).
	*
	* @param	commonTrigger		If common random is being generated
	* @param	layerIndex		Index of tone within layer
	* @return			Random value
	*/
	public float getRandomForHarmonicShiftEnvelopeEnd(boolean commonTrigger, int layerIndex)
	{
	    // Index 0 refreshes the stored end value, and later indices of the same layer reuse it.
	    if (commonTrigger){
			if (_sameRandomForHarmonicShiftEnvelope){
	    	    if (layerIndex == 0)
		    	_valueForHarmonicShiftEnvelopeEnd = RANDOM.nextFloat() - 0.5f;
			    return _valueForHarmonicShiftEnvelopeEnd;
			}
			else
		    	return RANDOM.nextFloat() - 0.5f;
	    }
		else
    	    return RANDOM.nextFloat() - 0.5f;
	}

        /**
	* Tells if the same rule i.e. common rule is used for oscillator's constant cutoff
	* for each tone of a polyphone or each tone has a different one.
	*
	* @return	<TT>true</TT> if so
	*/
	public boolean isSameRandomForConstantCutoff()
	{
		return _sameRandomForConstantCutoff;
	}

        /**
	* Tells if the same rule i.e. common rule is used for oscillator's constant cutoff
	* for each tone of a polyphone or each tone has a different one.
	*
	* @param	sameRandomForConstantCutoff		<TT>true</TT> if so
	*/
	public void setSameRandomForConstantCutoff(boolean sameRandomForConstantCutoff)
	{
		// Switching the flag does not reset the stored value. Until the next index-0 call, a
		// common request returns the last stored value.
		_sameRandomForConstantCutoff = sameRandomForConstantCutoff;
	}

        /**
	* Tells if the same rule i.e. common rule is used for pitch envelope
	* for each tone of a polyphone or each tone has a different one.
	*
	* @return	<TT>true</TT> if so
	*/
	public boolean isSameRandomForPitchEnvelope()
	{
		return _sameRandomForPitchEnvelope;
	}

        /**
	* Tells if the same rule i.e. common rule is used for pitch envelope
	* for each tone of a polyphone or each tone has a different one.
	*
	* @param	sameRandomForPitchEnvelope	If so
	*/
	public void setSameRandomForPitchEnvelope(boolean sameRandomForPitchEnvelope)
	{
		_sameRandomForPitchEnvelope = sameRandomForPitchEnvelope;
	}

        /**
	* Tells if the same rule i.e. common rule is used for harmonic shift envelope
	* for each tone of a polyphone or each tone has a different one.
	*
	* @return	<TT>true</TT> if so
	*/
	public boolean isSameRandomForHarmonicShiftEnvelope()
	{
		return _sameRandomForHarmonicShiftEnvelope;
	}

        /**
	* Tells if the same rule i.e. common rule is used for harmonic shift envelope
	* for each tone of a polyphone or each tone has a different one.
	*
	* @param	sameRandomForHarmonicShiftEnvelope		<TT>true</TT> if so
	*/
	public void setSameRandomForHarmonicShiftEnvelope(boolean sameRandomForHarmonicShiftEnvelope)
	{
		_sameRandomForHarmonicShiftEnvelope = sameRandomForHarmonicShiftEnvelope;
	}

		/** Random number generator shared by all instances */
		private static final Random	RANDOM		=	new Random();
		/** Tells if the same rule i.e. common rule is used for oscillator's constant cutoff
	* for each tone of a polyphone or each tone has a different one.*/
		private boolean			_sameRandomForConstantCutoff		=	false;
		/** Common random value for oscillator's constant cutoff */
		private float			_valueForConstantCutoff			=	0.0f;
		/** Tells if the same rule i.e. common rule is used for pitch envelope
	* for each tone of a polyphone or each tone has a different one.*/
		private boolean			_sameRandomForPitchEnvelope		=	false;
		/** Common random value for pitch envelope begin */
		private float			_valueForPitchEnvelopeBegin			=	0.0f;
		/** Common random value for pitch envelope end */
		private float			_valueForPitchEnvelopeEnd			=	0.0f;
		/** Tells if the same rule i.e. common rule is used for harmonic shift envelope
	* for each tone of a polyphone or each tone has a different one.*/
		private boolean			_sameRandomForHarmonicShiftEnvelope			=	false;
		/** Common random value for harmonic shift envelope begin */
		private float			_valueForHarmonicShiftEnvelopeBegin		=	0.0f;
		/** Common random value for harmonic shift envelope end */
		private float			_valueForHarmonicShiftEnvelopeEnd		=	0.0f;
}
