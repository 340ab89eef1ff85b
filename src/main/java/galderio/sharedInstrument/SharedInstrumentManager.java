package galderio.sharedInstrument;

import java.util.LinkedList;
import java.util.List;

import galderio.midi.IMidiInstrument;
import galderio.polyphonyManager.IVoiceCounterManager;
import galderio.realTimeAudio.IGeneratorSimple;
import galderio.realTimeAudio.ITurnableAudioPlayer;

/**A class that is used for reserving and releasing reservation for using a single instrument object.<br>
 * To reserve and release the usage of this instrument from some code, the user just needs to use the methods of this class. After reserving,
 * the instrument can be used and the other users of this object are now blocked. After releasing from that user, the instrument will be available.
 * The user must check if the reservation was granted.
 */
public class SharedInstrumentManager {

	/**Creates new shared instrument manager.
	 * @param applicationName Name of the application
	 * @param sharedMidiInstrument MIDI instrument that will be shared
	 * @param sharedInstrumentGenerator Audio generator that will be shared 
	 * @param voiceCounterManager Instrument's voice counter manager
	 * @param verbose Command line mode - prints additional information to System.out about events
	 */
	public SharedInstrumentManager(String applicationName, IMidiInstrument sharedMidiInstrument, IGeneratorSimple sharedInstrumentGenerator,
	  IVoiceCounterManager voiceCounterManager, boolean verbose) {
		_applicationName = applicationName;
		_sharedMidiInstrument = sharedMidiInstrument;
		_sharedInstrumentGenerator = sharedInstrumentGenerator;
		_voiceCounterManager = voiceCounterManager;
		_verbose = verbose;
	}
	
	/**Register an instrument's user
	 * @param usersName Name of some play mode
	 * @param createMidiQueue Should the queue for MIDI events be created within the MIDI instrument? This queue can hold the events for later time.
	 * @return Instrument's user object, created within this manager
	 */
	public InstrumentUser registerInstrumentsUser(String usersName, boolean createMidiQueue) {
		synchronized (_syncObject) {
			// The new ID is one above the highest ID in use, starting at 1 when no users exist. An
			// ID freed by removing the highest user is given out again.
			int max = 0;
			for (int i = 0; i < _userCount; i++) {
				if (_users[i]._usersId > max) max = _users[i]._usersId;
			}
			final int usersId = max + 1;
			final TurnableMidiInstrument turnableMidiInstrument = new TurnableMidiInstrument(this, usersId, _sharedMidiInstrument);
			// The queue ticks at the shared generator's sample rate and delivers its messages
			// through this user's turnable instrument, so they are dropped while the user is
			// disabled.
			final MidiQueue midiQueue = createMidiQueue ? new MidiQueue(turnableMidiInstrument, _sharedInstrumentGenerator.getGeneratorSampleRate()) : 
			  null;
      if (midiQueue != null) {
      	_midiQueueTicker.registerMidiQueue(midiQueue);
      }
			// Every user's generator shares one ticker, so each tick advances all users' queues.
			final TurnableGenerator turnableGenerator = new TurnableGenerator(_sharedInstrumentGenerator, _midiQueueTicker);
			// A user added while another holds the reservation starts disabled.
			final boolean enabled = !isAnyReserved();
			// The application name and audio player start as null and are set later through the
			// InstrumentUser setters.
			final InstrumentUser instrumentUser = new InstrumentUser(usersId, usersName, null, turnableMidiInstrument, turnableGenerator, null, midiQueue,
			  enabled);
			addToList(instrumentUser);
			return instrumentUser;
		}
	}
	
	/**Unregisters some previously created instrument's user
	 * @param instrumentUser Previously created instrument's user
	 * @throws NullPointerException If argument is null
	 * @throws InstrumentUserNotFoundException If the user's MIDI queue wasn't registered
	 */
	public void unregisterInstrumentsUser(InstrumentUser instrumentUser) throws InstrumentUserNotFoundException {
		synchronized (_syncObject) {
      // The user's queue is unregistered before the user is removed from the list. If that throws,
      // the user stays in the list.
      if (instrumentUser._midiQueue != null) {
      	_midiQueueTicker.unregisterMidiQueue(instrumentUser._midiQueue);
      }
			if (((TurnableGenerator)instrumentUser._generator).isReserved()) {
				releaseInstrumentFromUser(instrumentUser._usersId);
			}
			// Removes every entry that is this user object. An unknown user is ignored without an
			// exception.
			int j = 0;
			for (int i = 0; i < _userCount; i++) {
				if (_users[i] != instrumentUser) _users[j++] = _users[i];
			}
			_userCount = j;
		}
	}
	
	/**Gets the instrument's voice counter manager.
	 * @return Instrument's voice counter manager
	 */
	public IVoiceCounterManager getVoiceCounterManager() {
		return _voiceCounterManager;
	}
	
	public void addSharedInstrumentListener(ISharedInstrumentListener sharedInstrumentListener) {
		_sharedInstrumentListeners.add(sharedInstrumentListener);
	}
	
	void reserveInstrumentForUser(int usersId) {
		synchronized (_syncObject) {
			//Find the user with this ID and make all instrument's elements (audio player especially) disabled and make the current instrument enabled
			boolean found = false;
			for (int i = 0; i < _userCount; i++) {
				if (_users[i]._usersId == usersId) {
					found = true;
					// The generator and instrument flags of every user are set from the same
					// value, so isReserved() on the generator reflects both. A reservation held by
					// another user is moved to this one.
					for (int j = 0; j < _userCount; j++) {
						final boolean isThat = (_users[j]._usersId == usersId);
						((TurnableGenerator)_users[j]._generator).setEnabled(isThat);
						((TurnableGenerator)_users[j]._generator).setReserved(isThat);
						((TurnableMidiInstrument)_users[j]._midiInstrument).setEnabled(isThat);
						((TurnableMidiInstrument)_users[j]._midiInstrument).setReserved(isThat);
						if (_users[j]._turnableAudioPlayer != null) {
							if (isThat) {
								_users[j]._turnableAudioPlayer.turnOnAudioPlayer();
							} else {
								_users[j]._turnableAudioPlayer.turnOffAudioPlayer();
							}
						}
						if (_verbose && isThat) System.out.println("Reserving instrument for '" + _users[j].getNameAndApplicationName() + "'");
						if (isThat) {
							// Listeners run while _syncObject is held.
							for (ISharedInstrumentListener listener : _sharedInstrumentListeners) {
								listener.instrumentReserved(_users[j]._usersName, _users[j]._applicationName);
							}
						}
					}
					break;
				}
			}
			// An unknown ID is an unchecked exception here, while releasing throws
			// InstrumentUserNotFoundException.
			if (!found) {
				throw new IllegalArgumentException("Non-existing instrument user with ID " + usersId);
			}
		}
	}

	void releaseInstrumentFromUser(int usersId) throws InstrumentUserNotFoundException {
		synchronized (_syncObject) {
			//Find the user with this ID and if it holds the reservation, release it and enable all users again
			boolean found = false;
			for (int i = 0; i < _userCount; i++) {
				if (_users[i]._usersId == usersId) {
					found = true;
					// Releasing a user that holds no reservation does nothing and does not throw.
					if (((TurnableGenerator)_users[i]._generator).isReserved()) {
						if (_verbose) System.out.println("Releasing instrument from '" + _users[i].getNameAndApplicationName() + "'");
						// Listeners are told before the flags are cleared and every user is
						// enabled again.
						for (ISharedInstrumentListener listener : _sharedInstrumentListeners) {
							listener.instrumentReleased(_users[i]._usersName, _users[i]._applicationName);
						}
						((TurnableGenerator)_users[i]._generator).setReserved(false);
						((TurnableMidiInstrument)_users[i]._midiInstrument).setReserved(false);
						for (int j = 0; j < _userCount; j++) {
							((TurnableGenerator)_users[j]._generator).setEnabled(true);
							((TurnableMidiInstrument)_users[j]._midiInstrument).setEnabled(true);
							if (_users[j]._turnableAudioPlayer != null) {
								_users[j]._turnableAudioPlayer.turnOnAudioPlayer();
							}
						}
					}
					break;
				}
			}
			if (!found) {
				throw new InstrumentUserNotFoundException("Non-existing instrument user with ID " + usersId);
			}
		}
	}
	
	/**Gets the name of the application.
	 * @return Name of the application
	 */
	public String getApplicationName() {
		return _applicationName;
	}
	
	/**
	 * The caller must hold _syncObject.
	 */
	private boolean isAnyReserved() {
		for (int i = 0; i < _userCount; i++) {
			if (((TurnableGenerator)_users[i]._generator).isReserved()) return true;
		}
		return false;
	}
	
	private void addToList(InstrumentUser instrumentUser) {
		if (_userCount >= _users.length) {
			// Grows by 5 slots when full. Called only while _syncObject is held.
			InstrumentUser[] temp = new InstrumentUser[_users.length + 5];
			System.arraycopy(_users, 0, temp, 0, _users.length);
			_users = temp;
		}
		_users[_userCount] = instrumentUser;
		_userCount++;
	}
	
	//public classes
	
	/**A class that represents one user of the shared instrument.
	 */
	public class InstrumentUser {
		
		private InstrumentUser(int usersId, String usersName, String applicationName, IMidiInstrument midiInstrument, TurnableGenerator generator,
		  ITurnableAudioPlayer turnableAudioPlayer, MidiQueue midiQueue, boolean enabled) {
			_usersId = usersId;
			_usersName = usersName;
			_applicationName = applicationName;
			_midiInstrument = midiInstrument;
			_generator = generator;
			_turnableAudioPlayer = turnableAudioPlayer;
			_midiQueue = midiQueue;
			((TurnableMidiInstrument)_midiInstrument).setEnabled(enabled);
			((TurnableGenerator)_generator).setEnabled(enabled);
		}
		
		/**Set new turnable audio player, which can be modified by the outer class.
		 * @param turnableAudioPlayer New turnable audio player
		 */
		public void setTurnableAudioPlayer(ITurnableAudioPlayer turnableAudioPlayer) {
			_turnableAudioPlayer = turnableAudioPlayer;
		}
		
		/**Set new application's name, which can be modified by the outer class.
		 * @param applicationName New application's name
		 */
		public void setApplicationName(String applicationName) {
			_applicationName = applicationName;
		}
		
		/**Gets the name of this instrument's user and application
		 * @return Name of the user and of the application or just user's name if there's no application set 
		 */
		public String getNameAndApplicationName() {
			if (_applicationName != null) {
				return _usersName + " - " + _applicationName;
			} else {
				return _usersName;
			}
		}

		//public fields
		
		public final int _usersId;
		public final String _usersName;
		/**
		 * Null means getNameAndApplicationName() returns only the user's name.
		 */
		public String _applicationName;
		public final IMidiInstrument _midiInstrument;
		public final IGeneratorSimple _generator;
		public final MidiQueue _midiQueue;
		public ITurnableAudioPlayer _turnableAudioPlayer = null;
	}
	
	//private fields

	private final Object _syncObject = new Object();
	private final String _applicationName;
	private final IMidiInstrument _sharedMidiInstrument;
	private final IGeneratorSimple _sharedInstrumentGenerator;
	private final List<ISharedInstrumentListener> _sharedInstrumentListeners = new LinkedList<ISharedInstrumentListener>();
	private final boolean _verbose;
	private InstrumentUser[] _users = new InstrumentUser[5];
	private final MidiQueueTicker _midiQueueTicker = new MidiQueueTicker();
	private int _userCount = 0;
	private final IVoiceCounterManager _voiceCounterManager;
}
