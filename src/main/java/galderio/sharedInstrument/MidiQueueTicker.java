package galderio.sharedInstrument;

/**Class that holds all MIDI queues that belong to the same instrument, but for various users.<br>
 * This class is used by the generator for ticking of all queues.
 */
class MidiQueueTicker {
	
	private static final int DEFAULT_QUEUE_COUNT = 5;
	
	/**Crates new MIDI queue ticker
	 */
	public MidiQueueTicker() {
	}
	
	/**Ticks every queue. Can be called only between generator calls
	 */
	public void tick() {
		// Holding the lock while ticking stops the array from changing mid-loop. A locked queue
		// blocks here with the lock held, so register and unregister wait as well.
		synchronized (_syncObject) {
			for (int i = 0; i < _queueCount; i++) {
				_queues[i].tick();
			}
		}
	}
	
	/**Registers new MIDI queue to this manager
	 * @param midiQueue New MIDI queue that should be ticked
	 */
	public void registerMidiQueue(MidiQueue midiQueue) {
		if (midiQueue == null) {
			throw new NullPointerException();
		}
		synchronized (_syncObject) {
			if (_queueCount >= _queues.length) {
				// Grows by DEFAULT_QUEUE_COUNT slots whenever the array is full, e.g. 5 to 10.
				MidiQueue[] temp = new MidiQueue[_queues.length + DEFAULT_QUEUE_COUNT];
				System.arraycopy(_queues, 0, temp, 0, _queues.length);
				_queues = temp;
			}
			_queues[_queueCount] = midiQueue;
			_queueCount++;
		}
	}
	
	/**Unregisters some already registered MIDI queue from this manager
	 * @param midiQueue Previously registered MIDI queue
	 * @throws InstrumentUserNotFoundException If the MIDI queue wasn't registered
	 */
	public void unregisterMidiQueue(MidiQueue midiQueue) throws InstrumentUserNotFoundException {
		if (midiQueue == null) {
			throw new NullPointerException();
		}
		synchronized (_syncObject) {
			int j = 0;
			// Compacts the array in place and keeps the order. Every entry that is this same queue
			// object is removed, not just the first.
			for (int i = 0; i < _queueCount; i++) {
				if (_queues[i] != midiQueue) {
					_queues[j++] = _queues[i];
				}
			}
			// If nothing was removed, the count stays unchanged.
			if (j == _queueCount) {
				throw new InstrumentUserNotFoundException(
				  "Unregistering MIDI Queue was not found in the list of registered MIDI queues");
			}
			_queueCount = j;
		}
	}

	//fields
	
	private final Object _syncObject = new Object();
	private MidiQueue[] _queues = new MidiQueue[DEFAULT_QUEUE_COUNT];
	private int _queueCount = 0;
}
