package galderio.sharedInstrument;

import java.util.TreeSet;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;

/**A class that holds queque for timed MIDI messages that are send later than they are received.<br>
 * The time is advanced when calling tick() method, once per generator's sample, so the time stamp is in milliseconds, although the real time
 * resolution is based on the audio generator's sample rate. Each tick adds the duration of one sample (1000.f / generator's sample rate) to a
 * counter and every whole millisecond in that counter increases the time in milliseconds.
 */
public class MidiQueue {
	
  /**Creates a new MIDI queue object that handles queque for one MIDI receiver.
	 * @param receiver MIDI receiver used for timed MIDI messages
	 * @param generatorSampleRate Audio generator's sample rate
	 */
	public MidiQueue(Receiver receiver, float generatorSampleRate) {
		_receiver = receiver;
		// Milliseconds per sample. At 44100 Hz this is about 0.0227 ms, so roughly 44 ticks
		// advance the time by 1 ms.
		_oneSampleDuration = 1000.f / generatorSampleRate;
	}
	
	/**Adds timed MIDI message to the queque.<br>
	 * If event's absolute time stamp is set to a past time, it will be send in next call of tick().
	 * @param midiMessage MIDI event to be send later
	 * @param eventTimeInMillis Absolute time in milliseconds, when the event should be send, compared with getTimeInMillis()
	 */
	public void addTimedMidiMessage(MidiMessage midiMessage, long eventTimeInMillis) {
		// The queue is shared between the thread adding messages and the generator thread calling
		// tick().
		synchronized (_queueLock) {
			_queue.add(new TimedMidiMessage(midiMessage, eventTimeInMillis));
		}
	}

	/**Function that tries to send all events that haven't been already send and should be send at least now (it's time value is lower than the current
	 * instrument's time). Should be called every time a generator's sample updates.
	 */
	public void tick() {
		//wait while the queue is locked
		try {
			// Only sets of the flag are waited on here. lock() does not wait for a tick() that is
			// already running.
			synchronized (_lockedLock) {
				while (_locked) {
					_lockedLock.wait();
				}
			}
		} catch (InterruptedException e) {
		}
		// Whole milliseconds move from the fractional counter into _timeInMillis. The counter
		// stays in [0, 1) and keeps the remainder between ticks.
		_timeCounter += _oneSampleDuration;
		while (_timeCounter >= 1.f) {
			_timeCounter -= 1.f;
			_timeInMillis++;
		}
		
    // Sends every message due by now, earliest first, until the head of the queue lies in the
    // future.
    while(true) {
    	//checking if there are any events with lower time, than current time
    	final TimedMidiMessage event;
    	final long eventTime;
    	synchronized (_queueLock) {
    		if (_queue.isEmpty()) {
    			break;
    		}
            // A message is due when its time is at or before the current time. It is taken out
            // under the lock and sent after the lock is released, so a slow receiver never blocks
            // addTimedMidiMessage.
            event = _queue.first();
            eventTime = event._time;
            if (_timeInMillis < eventTime) {
            	break;
            }
            //remove the event and send it outside of the lock
            _queue.pollFirst();
    	}
      //time stamp is passed in microseconds
      _receiver.send(event._message, eventTime * 1000l);
    } 
	}
	
  /**Locks this instument's MIDI queue. While locked, tick() waits until the queue is unlocked.
   */
  public void lock() {
  	synchronized (_lockedLock) {
  		_locked = true;
  	}
  }
  
  /**Unlocks this instument's MIDI queue. Waiting tick() calls are released to work as normal.
   */
  public void unlock() {
  	synchronized (_lockedLock) {
  		_locked = false;
  		_lockedLock.notifyAll();
  	}
  }
	  
	/**Gets the time of this class for the correct time and for MIDI messages given to this queue
	 * @return Absolute value in milliseconds
	 */
	public long getTimeInMillis() {
		// Read without a lock. It only advances inside tick().
		return _timeInMillis;
	}
	
	/**Gets the number of timed events that still exist in the queque and waiting for being send
	 * @return Values of 0 and above
	 */
	public int getEventCount() {
		synchronized (_queueLock) {
			return _queue.size();
		}
	}
	
	/**Completely empties queue and discards all non-played MIDI messages.
	 */
	public void empty() {
		// Only pending messages are dropped. The current time keeps counting.
		synchronized (_queueLock) {
			_queue.clear();
		}
	}
	
	/**Resets the current milliseconds (generator's time converter) to start counting from 0. This method must be synchronized with the generator's thread
	 * to prevent using of the previous value.
	 */
	public void resetMillisDivider() {
		// Only the fractional remainder is cleared. _timeInMillis keeps its value.
		_timeCounter = 0.f;
	}
	
	/**Closes the depending MIDI receiver
	 */
	public void close() {
		_receiver.close();
	}

	/**MIDI message with its time in milliseconds. Never compares as equal, so messages with the same time are all kept.
	 */
	public class TimedMidiMessage implements Comparable<TimedMidiMessage> {
		
		private final long _time;
		private final MidiMessage _message;
		
		private TimedMidiMessage(MidiMessage message, long time) {
			_message = message;
			_time = time;
		}

		@Override
  	public int compareTo(TimedMidiMessage other) {
	    // Never returns 0, so the TreeSet keeps every message. A message with the same time as
	    // queued ones goes after them, which keeps insertion order. Because of this, the set's
	    // contains() and remove() cannot find an element, so messages leave only through
	    // pollFirst() or clear().
	    if (_time >= other._time) {
	    	return 1;
	    } else {
	    	return -1;
	    }
  	}
	}
	
	//fields
	
	private final Object _queueLock = new Object();
	private final TreeSet<TimedMidiMessage> _queue = new TreeSet<TimedMidiMessage>();
	private final Receiver _receiver;
	
	private final float _oneSampleDuration;
	private long _timeInMillis = 0;
	private float _timeCounter = 0.f;
	
	private boolean _locked = false;
	private final Object _lockedLock = new Object();
}
