/*
 * Collects outgoing data in pending slots (audio buffer, MIDI message list, properties and an
 * audio request), and packetToSend moves the slots chosen by a WhatToSend into one NetSoundPacket.
 * Each slot taken is emptied, so the same data never goes into two packets, while slots not chosen
 * stay pending for a later call. The list and properties slots are created on the first add, and
 * audio data must be initialised before getAudioData.
 */
package galderio.netSound;

import javax.sound.midi.MidiMessage;

import galderio.netSound.structures.AudioData;
import galderio.netSound.structures.AudioDataRequest;
import galderio.netSound.structures.EntryOfProperties;
import galderio.netSound.structures.MidiMessageList;
import galderio.netSound.structures.NetSoundPacket;
import galderio.netSound.structures.OtherDataList;
import galderio.netSound.structures.PropertiesAsData;

public class DataForSending {
	
	public DataForSending(boolean fromSender) {
		_fromSender = fromSender;
	}
	
	public void initializeAudioData(int sampleRate, int bitCount, int channelCount) throws NetSoundException {
		_audioData = new AudioData(sampleRate, bitCount, channelCount);
	}
	
	public AudioData getAudioData() throws NetSoundException {
		if (_audioData==null) {
			throw new NetSoundException("Audio data not initialized yet");
		}
		return _audioData;
	}
	
	public void addMidiMessage(MidiMessage message, long timeOffset) {
		if (_midiMessages==null) {
			_midiMessages = new MidiMessageList();
		}
		_midiMessages.addMidiMessage(message, timeOffset);
	}
	
	public void addProperty(EntryOfProperties property) {
		if (_properties==null) {
			_properties = new PropertiesAsData();
		}
		_properties.addProperty(property);
	}
	
	public void setAudioRequest(int sampleCount, int sampleRate, int bitCount, int channelCount) {
		_audioDataRequest = new AudioDataRequest(sampleCount, sampleRate, bitCount, channelCount);
	}
	
	//** Generates a new packet for sending, in which the previously added data selected by whatToSend is included
	//** @param whatToSend - See WhatToSend, its constants and comments
	public NetSoundPacket packetToSend(NetSoundPacket packetSrc, boolean answerIsRequired, WhatToSend whatToSend) throws NetSoundException {
		AudioData audioData;
		MidiMessageList midiMessages;
		OtherDataList other;
		AudioDataRequest audioDataRequest;
		
		NetSoundPacket packet = packetSrc;
		// A packet supplied by the caller is reused and overwritten by create; null gets a fresh
		// one.
		if (packet==null) packet = new NetSoundPacket();
		
		if (whatToSend._sendAudioData) {
			audioData = _audioData;
			_audioData = null;
		} else  {
			audioData = null;
		}
		
		if (whatToSend._sendMidi) {
			midiMessages = _midiMessages;
			_midiMessages = null;
		} else {
			midiMessages = null;
		}
		
		// Properties go wrapped in a new OtherDataList, and only when some were added; otherwise
		// the other-data section is null.
		if (whatToSend._sendProperties
			&& _properties!=null) {
			other = new OtherDataList();
			other.addOtherData(_properties);
			_properties = null;
		} else {
			other = null;
		}
		
		if (whatToSend._sendAudioDataRequest) {
			audioDataRequest = _audioDataRequest;
			// The request slot resets to the no-request marker rather than null, and that marker
			// is sent whenever requests are not selected.
			_audioDataRequest = AudioDataRequest.NO_AUDIO_DATA_REQUEST;
		} else {
			audioDataRequest = AudioDataRequest.NO_AUDIO_DATA_REQUEST;
		}
		
		packet.create(_fromSender, NetSoundPacket.generateNewPacketId(),
				answerIsRequired,
				audioData,
				midiMessages,
				other,
				audioDataRequest,
				0, 0
		);
		
		return packet;
	}
	
	///private part
	
	private AudioData _audioData = null;
	private MidiMessageList _midiMessages = null;
	private PropertiesAsData _properties = null;
	private AudioDataRequest _audioDataRequest = AudioDataRequest.NO_AUDIO_DATA_REQUEST;
	/**
	 * Passed as the first argument of every created packet, marking which side built it.
	 */
	private final boolean _fromSender;
}
