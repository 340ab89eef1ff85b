/*
 * Connects voice counters to the polyphony manager. A registered counter gets a back-reference so
 * it can pull totals from the current voice states and live counts. The manager's peak values and
 * low-polyphony events are passed to every registered counter.
 */
package galderio.polyphonyManager;

import java.util.LinkedList;
import java.util.List;

public class VoiceCounterManager implements IVoiceCounterManager {
	public VoiceCounterManager(PolyphonyManager polyphonyManager) {
		_polyphonyManager = polyphonyManager;
	}
	
	@Override
    public void addVoiceCounter(VoiceCounter voiceCounter) {
		// The back-reference lets the counter refresh itself and fall back to live counts when it
		// has no pushed peak.
		voiceCounter.setVoiceCounterManager(this);
		_voiceCounters.add(voiceCounter);
	}
	
	@Override
    public void removeVoiceCounter(VoiceCounter voiceCounter) {
		_voiceCounters.remove(voiceCounter);
	}
	
	@Override
    public void obtainActualVoiceStatistics(VoiceCounter voiceCounter) {
		int[] voiceStates = _polyphonyManager.getVoiceStates();
		// The total counts every state entry, while only codes 0 and 1 are split out, so states
		// [0,1,2,0] give total 4, playing 2 and releasing 1.
		int count = voiceStates.length;
		int playingVoiceCount = 0;
		int releasingVoiceCount = 0;
		
		// stav 0 = hraje, 1 = doznívá
		for (int i = 0; i < count; i++)
			if (voiceStates[i] == 0)
				playingVoiceCount++;
			else if (voiceStates[i] == 1)
				releasingVoiceCount++;
		
		voiceCounter.setActualVoiceStatistics(count, playingVoiceCount, releasingVoiceCount);
	}
	
	@Override
    public int getTotalVoiceCount() {
		return _polyphonyManager.getVoiceCount();
	}
	
	@Override
    public int getPlayingVoiceCount() {
		return _polyphonyManager.getPlayingVoiceCount();
	}

	void setMaxTotalVoiceCount(int maxTotalVoiceCount) {
		for (VoiceCounter voiceCounter : _voiceCounters)
			voiceCounter.setMaxTotalVoiceCount(maxTotalVoiceCount);
	}
	
	void setMaxUsedVoiceCount(int maxUsedVoiceCount) {
		for (VoiceCounter voiceCounter : _voiceCounters)
			voiceCounter.setMaxUsedVoiceCount(maxUsedVoiceCount);
	}
	
	/**
	 * Raises the low-polyphony flag on every registered counter, and each counter clears its own
	 * flag when it is read.
	 */
	void wasLowPolyphony() {
		for (VoiceCounter voiceCounter : _voiceCounters)
			voiceCounter.setLowPolyphony();
	}
	
	private final PolyphonyManager _polyphonyManager;
	private final List<VoiceCounter> _voiceCounters = new LinkedList<VoiceCounter>();
}
