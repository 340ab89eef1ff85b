/*
 * Keeps one consumer's view of voice usage: current total, playing and releasing counts that a
 * refresh pulls through the attached manager, plus peak values and a low-polyphony flag that the
 * manager pushes in. Peaks and the flag are cleared on each read. Until a manager is attached,
 * refreshes do nothing and the peak getters fall back to 0.
 */
package galderio.polyphonyManager;

public class VoiceCounter {
	private IVoiceCounterManager _voiceCounterManager = null;
	private int _totalVoiceCount = 0;
	private int _playingVoiceCount = 0;
	private int _releasingVoiceCount = 0;
	private int _maxTotalVoiceCount = UNKNOWN;
	private int _maxUsedVoiceCount = UNKNOWN;
	private boolean _lowPolyphony = false;
	
	/**
	 * Marks a peak as not pushed since the last read; because it is -1, any pushed count of 0 or
	 * more replaces it in the setters.
	 */
	private static final int UNKNOWN = -1;
	
	public void obtainActualVoiceStatistics() {
		if (_voiceCounterManager != null)
			_voiceCounterManager.obtainActualVoiceStatistics(this);
	}
	
	public int getTotalVoiceCount() {
		return _totalVoiceCount;
	}
	
	public int getPlayingVoiceCount() {
		return _playingVoiceCount;
	}
	
	public int getReleasingVoiceCount() {
		return _releasingVoiceCount;
	}
	
	public int getMaxTotalVoiceCount() {
		// Returns the highest value pushed since the last call, or the manager's live total if
		// none was pushed, then resets; pushes of 8 then 12 return 12, and the next call falls
		// back again.
		int res = _maxTotalVoiceCount;

		if (res == UNKNOWN)
			if (_voiceCounterManager != null)
				res = _voiceCounterManager.getTotalVoiceCount();
			else
				res = 0;

		_maxTotalVoiceCount = UNKNOWN;
		return res;
	}
	
	void setMaxTotalVoiceCount(int maxTotalVoiceCount) {
		if (maxTotalVoiceCount > _maxTotalVoiceCount)
			_maxTotalVoiceCount = maxTotalVoiceCount;
	}
	
	public int getMaxUsedVoiceCount() {
		int res = _maxUsedVoiceCount;

		if (res == UNKNOWN)
			if (_voiceCounterManager != null)
				res = _voiceCounterManager.getPlayingVoiceCount();
			else
				res = 0;

		_maxUsedVoiceCount = UNKNOWN;
		return res;
	}
	
	void setMaxUsedVoiceCount(int maxUsedVoiceCount) {
		if (maxUsedVoiceCount > _maxUsedVoiceCount)
			_maxUsedVoiceCount = maxUsedVoiceCount;
	}
	
	/**
	 * The flag is cleared on read, so each raise is reported once.
	 */
	public boolean wasLowPolyphony() {
		boolean res = _lowPolyphony;
		_lowPolyphony = false;
		return res;
	}
	
	void setLowPolyphony() {
		_lowPolyphony = true;
	}
	
	void setActualVoiceStatistics(int totalVoiceCount, int playingVoiceCount, int releasingVoiceCount) {
		_totalVoiceCount = totalVoiceCount;
		_playingVoiceCount = playingVoiceCount;
		_releasingVoiceCount = releasingVoiceCount;
	}
	
	void setVoiceCounterManager(IVoiceCounterManager voiceCounterManager) {
		_voiceCounterManager = voiceCounterManager;
	}
}
