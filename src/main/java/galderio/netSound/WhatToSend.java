package galderio.netSound;

//** Helper class. Tells us, which data we want to include in the packet
	//** You may use these objects instead of constructors
	//** For example,
	//**		whatToSend = WhatToSend.SEND_MIDI;
	//** This will send midi only, and all data, relative to audio samples will be ignored
	public class WhatToSend {
		/**
		 * Each flag selects one item that DataForSending.packetToSend takes and clears. No preset
		 * combines audio with MIDI, so that needs the constructor.
		 */
		public WhatToSend(boolean sendAudioData, boolean sendMidi, boolean sendProperties, boolean sendAudioDataRequest) {
			_sendAudioData = sendAudioData;
			_sendMidi = sendMidi;
			_sendProperties = sendProperties;
			_sendAudioDataRequest = sendAudioDataRequest;
		}
		////MIDI-related packets
		public static final WhatToSend SEND_MIDI =
				new WhatToSend(false, true, false, false);
		public static final WhatToSend SEND_MIDI_PROPERTIES =
				new WhatToSend(false, true, true, false);
		public static final WhatToSend SEND_MIDI_PROPERTIES_AUDIOREQUEST =
				new WhatToSend(false, true, true, true);
		
		////Player state and settings
		public static final WhatToSend SEND_PROPERTIES =
				new WhatToSend(false, false, true, false);
		public static final WhatToSend SEND_AUDIOREQUEST =
				new WhatToSend(false, false, false, true);
		
		/////Audio data, just audio data
		public static final WhatToSend SEND_AUDIO =
				new WhatToSend(true, false, false, false);
		public static final WhatToSend SEND_AUDIO_AUDIOREQUEST =
				new WhatToSend(true, false, false, true);
		public static final WhatToSend SEND_AUDIO_PROPERTIES_AUDIOREQUEST =
				new WhatToSend(true, false, true, true);
		
		/**
		 * Read directly by packetToSend.
		 */
		public final boolean _sendAudioData;
		public final boolean _sendMidi;
		public final boolean _sendProperties;
		public final boolean _sendAudioDataRequest;
	}
