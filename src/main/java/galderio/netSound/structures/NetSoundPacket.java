/*
 * Encodes and decodes a network packet that can carry audio samples, MIDI messages and opaque data
 * blocks. A packet from a sender can also carry requests for how much of each the peer should send
 * back. A packet is either built from values with create(...) and written out with toBytes, or
 * parsed from a DataInArray with create(DataInArray); both follow the byte layout in the class
 * comment, where every byte except the tag bytes keeps its top bit clear. Numbers are written most
 * significant first as groups of 7 bits. Byte payloads use a data7 form in which each run of up to
 * seven bytes is preceded by one byte holding their high bits. Each instance reuses one output
 * buffer across toBytes calls, and generateNewPacketId draws from a counter shared by all
 * instances.
 */
package galderio.netSound.structures;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

import galderio.netSound.NetSoundException;

/**
    Packet structure:<br><br/>
    <ul>
      <li>
         byte = 1000xy+00 (x = fromSender ... 1=true, 0=false; y = requiresAnswer ... 1=true, 0=false)<br/>
      </li>
      <li>
         byte = (packet format version = 0)<br/>
      </li>
      <li>
         int = packetID [7bit]<br/>
      </li>
      <li>
          byte = 1001000+(sound packet start tag: 10010000=no sound, 10010001=has sound)<br/>
      </li>
      <li>
         (if sound) int = sample count [7bit]<br/>
      </li>
      <li>
         (if sound) int = sample rate [7bit]<br/>
      </li>
      <li>
         (if sound) byte = bit count (bits per sample) [7bit]<br/>
      </li>
      <li>
          (if sound) byte = channel count [7bit]<br/>
      </li>
      <li>
         (if sound) all samples [7bit]<br/>
      </li>
      <li>
         byte = 1001001+(midi packet start tag: 10010010=no midi, 10010011=has midi)<br/>
      </li>
      <li>
         (if midi) int = midi message count [7bit]<br/>
      </li>
      <li>
         (if midi) messages [7bit]<br/>
      </li>
      <li>
         byte = 1001010+(other data packet start tag: 10010100=no data, 10010101=has data)<br/>
      </li>
      <li>
         (if data) int = data element count [7bit]<br/>
      </li>
       <li>
          (if data) elements [7bit]<br/>
       </li>
      <li>
         [OPTIONAL]<br/>
      </li>
      <li>
         ([OPTIONAL] if fromSender) byte 10100000+(sound request start tag: 10100000=no sound, 10100001=has sound)<br/>
      </li>
      <li>
         ([OPTIONAL] if sound) int = sample count [7bit]<br/>
      </li>
      <li>
         ([OPTIONAL] if sound) int = sample rate [7bit]<br/>
      </li>
      <li>
          ([OPTIONAL] if sound) byte = bit count [7bit]<br/>
      </li>
      <li>
          ([OPTIONAL] if sound) byte = channel count [7bit]<br/>
      </li>
      <li>
         ([OPTIONAL] if fromSender) byte 10100010+(midi request start tag: 10100010=no midi, 10100011=has midi)<br/>
      </li>
      <li>
         ([OPTIONAL] if midi) int = midi message count [7bit]<br/>
      </li>
      <li>
         ([OPTIONAL] if fromSender) byte 10100100+(other data request start tag: 10100100=no data, 10100101=has data)<br/>
      </li>
      <li>
         ([OPTIONAL] if data) int = other data object count [7bit]<br/>
      </li>
      <li>
         10110000 end of data<br/>
      </li>
    </ul>
 */
public class NetSoundPacket {

    /**
     * Leaves every field at its default, with the audio request set to NO_AUDIO_DATA_REQUEST; call
     * one of the create methods before the packet is written or read.
     */
    public NetSoundPacket() {
    }

    /**
     * Builds a packet from values by delegating to create, so the same argument checks apply.
     */
    public NetSoundPacket(boolean isFromSender, int packetId, boolean requiresAnswer, AudioData audioData, MidiMessageList midiDataList, OtherDataList otherDataList,
                          AudioDataRequest audioDataRequest, int midiDataRequest, int otherDataRequest) {
        create(isFromSender, packetId, requiresAnswer, audioData, midiDataList, otherDataList, audioDataRequest, midiDataRequest, otherDataRequest);
    }

    /**
     * Stores the given parts as the packet content; a null audio, MIDI or other data list means
     * toBytes writes that section as absent. Requests are counts where zero means no request and
     * negative values are rejected, and a receiver packet (isFromSender false) may neither require
     * an answer nor carry a non-zero request. For sender packets toBytes reads
     * audioDataRequest._sampleCount, so pass NO_AUDIO_DATA_REQUEST rather than null when no audio
     * is requested.
     */
    public void create(boolean isFromSender, int packetId, boolean requiresAnswer, AudioData audioData, MidiMessageList midiDataList, OtherDataList otherDataList,
                       AudioDataRequest audioDataRequest, int midiDataRequest, int otherDataRequest) {
        if (midiDataRequest < 0) {
            throw new IllegalArgumentException();
        }
        if (otherDataRequest < 0) {
            throw new IllegalArgumentException();
        }
        if (!isFromSender && requiresAnswer) {
            throw new IllegalArgumentException("Cannot require answer for receiver");
        }
        // The content fields are assigned before the request check below, so a call rejected there
        // still leaves the new flags, id and data lists in place.
        this._isFromSender = isFromSender;
        this._packetId = packetId;
        this._requiresAnswer = requiresAnswer;
        this._audioData = audioData;
        this._midiDataList = midiDataList;
        this._otherDataList = otherDataList;
        // This check applies only to receiver packets; a sender packet may carry any non-negative
        // requests.
        if (!this._isFromSender && (audioDataRequest._sampleCount != 0 || midiDataRequest != 0 || otherDataRequest != 0)) {
            throw new IllegalArgumentException("Cannot set requests if packet is from sender");
        }
        this._audioDataRequest = audioDataRequest;
        this._midiDataRequest = midiDataRequest;
        this._otherDataRequest = otherDataRequest;
    }

    /**
     * Parses a packet starting at _indexOffset and replaces all content of this instance, reading
     * the sections in the fixed order of the class comment. A tag with the wrong bit pattern, a
     * 7-bit byte with its top bit set, a length that runs past the end, or bytes left after the
     * end tag all raise NetSoundException. _length is compared directly with the read position, so
     * it acts as the end index within _array.
     */
    public void create(DataInArray dataInArray) throws NetSoundException {
        byte[] data = dataInArray._array;
        int adr = dataInArray._indexOffset;
        // Variable-length payloads are checked against this bound through checkAvailable before
        // they are converted.
        int end = Math.min(dataInArray._length, data.length);
        // Java bytes are signed, so n is sign-extended and the masks below compare only the bits
        // they keep; for example 0x8C reads as -116, yet -116 & 240 gives 128.
        int n = data[adr++];
        // The top nibble must be 1000; bit 8 is isFromSender, bit 4 is requiresAnswer, and the low
        // two bits are the upper bits of the format version.
        if ((n & 240) != 128) {
            throw new NetSoundException("Invalid data structure (1)");
        }
        this._isFromSender = (n & 8) != 0;
        this._requiresAnswer = (n & 4) != 0;
        if (!this._isFromSender && this._requiresAnswer) {
            throw new NetSoundException("Cannot require answer for receiver");
        }
        //check packet format version
        int version = (n & 3) << 7;
        n = data[adr++];
        // Every data byte must have its top bit clear, and such a byte shows up here as a negative
        // value after sign extension.
        if (n < 0) {
            throw new NetSoundException("Invalid data structure (2)");
        }
        version |= n;
        if (version > FORMAT_VERSION) {
            throw new NetSoundException("Unsupported format. Use newer version of software");
        }

        //read packet id
        n = data[adr++];
        // The id is five 7-bit groups, most significant first; shifting the first group by 28
        // keeps only its low four bits in the int. So id 300 arrives as 0,0,0,2,44 (2*128 + 44),
        // and -1 arrives as 15,127,127,127,127.
        if (n < 0) {
            throw new NetSoundException("Invalid data structure (24.1)");
        }
        this._packetId = n << 28;
        n = data[adr++];
        if (n < 0) {
            throw new NetSoundException("Invalid data structure (24.2)");
        }
        this._packetId |= n << 21;
        n = data[adr++];
        if (n < 0) {
            throw new NetSoundException("Invalid data structure (24.3)");
        }
        this._packetId |= n << 14;
        n = data[adr++];
        if (n < 0) {
            throw new NetSoundException("Invalid data structure (24.4)");
        }
        this._packetId |= n << 7;
        n = data[adr++];
        if (n < 0) {
            throw new NetSoundException("Invalid data structure (24.5)");
        }
        this._packetId |= n;

        //read audio data:
        n = data[adr++];
        // The sound tag must be 1001000x, where bit 0 tells whether a sound section follows.
        if ((n & 254) != 144) {
            throw new NetSoundException("Invalid data structure (3)");
        }
        // Without sound the audio data is set to null below, so a parsed packet matches a built
        // one in which null means absent.
        if ((n & 1) != 0) {
            //has audio data:
            //read sample count:
            n = data[adr++];
            // The sample count uses the same five-group encoding as the packet id.
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (4.1)");
            }
            int sampleCount = n << 28;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (4.2)");
            }
            sampleCount |= n << 21;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (4.3)");
            }
            sampleCount |= n << 14;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (4.4)");
            }
            sampleCount |= n << 7;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (4.5)");
            }
            sampleCount |= n;
            //read sample rate:
            n = data[adr++];
            // The sample rate takes three groups, so it holds up to 21 bits; 44100 arrives as 2,
            // 88, 68 (2*16384 + 88*128 + 68).
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (5.1)");
            }
            int sampleRate = n << 14;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (5.2)");
            }
            sampleRate |= n << 7;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (5.3)");
            }
            sampleRate |= n;
            //read bit count:
            n = data[adr++];
            // Bit count and channel count are single 7-bit bytes, which limits each to 127.
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (6)");
            }
            int bitCount = n;
            //read channel count:
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (7)");
            }
            int channelCount = n;
            //create audio data
            this._audioData = new ReadOnlyAudioData(sampleRate, bitCount, channelCount);
            // The product is taken as a long so a large sample count cannot wrap. A negative
            // count, which occurs when the first group sets bit 31, is rejected, as is a byte
            // length above Integer.MAX_VALUE.
            long audioByteLength8Long = (long) sampleCount * this._audioData.getBytesPerSample();
            if (sampleCount < 0 || audioByteLength8Long < 0 || audioByteLength8Long > Integer.MAX_VALUE) {
                throw new NetSoundException("Invalid data structure (4.6)");
            }
            int audioByteLength8 = (int) audioByteLength8Long;
            // On the wire the payload takes the data7 length of the raw byte count; for example
            // 100 raw bytes take 14*8 + 3 = 115 bytes.
            int audioByteLength7 = getData7Length(audioByteLength8);
            checkAvailable(adr, audioByteLength7, end);
            // The bytes are decoded straight into the audio object, and the sample count is set
            // only after all of them have been added.
            convertFromData7(data, adr, audioByteLength7, this._audioData);
            this._audioData.setSampleCount(sampleCount);
            adr += audioByteLength7;
        } else {
            //no audio data:
            this._audioData = null;
        }

        //read midi data:
        n = data[adr++];
        // The MIDI tag must be 1001001x.
        if ((n & 254) != 146) {
            throw new NetSoundException("Invalid data structure (8)");
        }
        // Without MIDI data the list is set to null, the same meaning toBytes gives a null list.
        if ((n & 1) != 0) {
            //has midi data:
            //read message count:
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (8.1)");
            }
            int count = n << 28;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (8.2)");
            }
            count |= n << 21;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (8.3)");
            }
            count |= n << 14;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (8.4)");
            }
            count |= n << 7;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (8.5)");
            }
            count |= n;
            // Rejects a message count larger than the number of bytes left, which also rejects a
            // negative count; this bounds the count by the remaining bytes only, and each message
            // is checked again below.
            checkAvailable(adr, count, end);
            //create midi data list
            this._midiDataList = new ReadOnlyMidiMessageList();
            //read all messages
            for (int i = 0; i < count; i++) {
                //read time offset:
                n = data[adr++];
                // Each message starts with a 28-bit time offset in four groups, then its raw
                // length as 21 bits in three groups, then its bytes in data7 form.
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (9.1)");
                }
                int timeOffset = n << 21;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (9.2)");
                }
                timeOffset |= n << 14;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (9.3)");
                }
                timeOffset |= n << 7;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (9.4)");
                }
                timeOffset |= n;
                //read data byte count:
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (10.1)");
                }
                int messageLength = n << 14;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (10.2)");
                }
                messageLength |= n << 7;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (10.3)");
                }
                messageLength |= n;
                //read message data
                checkAvailable(adr, getData7Length(messageLength), end);
                byte[] messageData = convertFromData7(data, adr, messageLength);
                adr += getData7Length(messageLength);

                //create midi message and add it to list
                MidiMessage message;
                // The first byte picks the javax.sound.midi type: 0xF0 (240) starts a system
                // exclusive message, 0xFF (255) a meta message, and any other value is treated as
                // a short message.
                if (messageLength > 0) {
                    if ((messageData[0] & 0xFF) == 240) {
                        message = new MySysexMessage(messageData);
                    } else if ((messageData[0] & 0xFF) == 255) {
                        message = new MyMetaMessage(messageData);
                    } else {
                        message = new MyShortMessage(messageData);
                    }
                } else {
                    //abstract class - but in case of an empty message I cannot figure out if it is a sysex, meta or short message...
                    message = new MidiMessage(messageData) {
                        // MidiMessage is abstract and declares clone abstract, so this anonymous
                        // subclass supplies a clone that throws in order to hold an empty message.
                        @Override
                        public Object clone() {
                            throw new UnsupportedOperationException("Not implemented");
                        }
                    };
                }
                // Messages are added in wire order with their decoded time offsets to a list
                // created fresh for this parse.
                this._midiDataList.hardAddMidiMessage(message, timeOffset);
            }
        } else {
            //no midi data:
            this._midiDataList = null;
        }

        //read other data:
        n = data[adr++];
        // The other-data tag must be 1001010x.
        if ((n & 254) != 148) {
            throw new NetSoundException("Invalid data structure (11)");
        }
        if ((n & 1) != 0) {
            //has other data:
            //read element count:
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (12.1)");
            }
            int count = n << 28;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (12.2)");
            }
            count |= n << 21;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (12.3)");
            }
            count |= n << 14;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (12.4)");
            }
            count |= n << 7;
            n = data[adr++];
            if (n < 0) {
                throw new NetSoundException("Invalid data structure (12.5)");
            }
            count |= n;
            // The element count is bounded by the remaining bytes, in the same way as the MIDI
            // message count.
            checkAvailable(adr, count, end);
            //create other data list:
            this._otherDataList = new ReadOnlyOtherDataList();
            //read all elements:
            for (int i = 0; i < count; i++) {
                //read data byte count:
                n = data[adr++];
                // Each element starts with its raw length as 28 bits in four groups, followed by
                // its bytes in data7 form; elements are stored as plain byte arrays.
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (13.1)");
                }
                int messageLength = n << 21;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (13.2)");
                }
                messageLength |= n << 14;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (13.3)");
                }
                messageLength |= n << 7;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (13.4)");
                }
                messageLength |= n;
                //read message data:
                checkAvailable(adr, getData7Length(messageLength), end);
                byte[] messageData = convertFromData7(data, adr, messageLength);
                adr += getData7Length(messageLength);

                //add message data to list
                this._otherDataList.hardAddOtherData(messageData);
            }
        } else {
            //no other data:
            this._otherDataList = null;
        }

        // Request sections exist only in sender packets, matching the flag read from the start
        // byte.
        if (this._isFromSender) {
            n = data[adr++];
            // The audio request tag is 1010000x. When its low bit is set, a five-group sample
            // count, a three-group rate, and single bit-count and channel-count bytes follow, the
            // same layout as the audio header but without samples.
            if ((n & 254) != 160) {
                throw new NetSoundException("Invalid data structure (14)");
            }
            if ((n & 1) != 0) {
                //read audio request:
                //read sample count (for request):
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (15.1)");
                }
                int count = n << 28;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (15.2)");
                }
                count |= n << 21;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (15.3)");
                }
                count |= n << 14;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (15.4)");
                }
                count |= n << 7;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (15.5)");
                }
                count |= n;
                //read sample rate:
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (21.1)");
                }
                int sampleRate = n << 14;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (21.2)");
                }
                sampleRate |= n << 7;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (21.3)");
                }
                sampleRate |= n;
                //read bit count:
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (22)");
                }
                int bitCount = n;
                //read channel count:
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (23)");
                }
                int channelCount = n;
                // The request holds only a count and a format; no sample bytes follow it.
                this._audioDataRequest = new AudioDataRequest(count, sampleRate, bitCount, channelCount);
            } else {
                // The shared NO_AUDIO_DATA_REQUEST stands for no audio requested, matching
                // toBytes, which writes 0xA0 when the request's sample count is 0.
                this._audioDataRequest = AudioDataRequest.NO_AUDIO_DATA_REQUEST;
            }

            n = data[adr++];
            // The MIDI request tag is 1010001x, followed by a five-group count when its low bit is
            // set; without one the request is 0.
            if ((n & 254) != 162) {
                throw new NetSoundException("Invalid data structure (16)");
            }
            if ((n & 1) != 0) {
                //read midi request:
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (17.1)");
                }
                this._midiDataRequest = n << 28;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (17.2)");
                }
                this._midiDataRequest |= n << 21;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (17.3)");
                }
                this._midiDataRequest |= n << 14;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (17.4)");
                }
                this._midiDataRequest |= n << 7;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (17.5)");
                }
                this._midiDataRequest |= n;
            } else {
                this._midiDataRequest = 0;
            }

            n = data[adr++];
            // The other-data request tag is 1010010x, with the same layout as the MIDI request.
            if ((n & 254) != 164) {
                throw new NetSoundException("Invalid data structure (18)");
            }
            if ((n & 1) != 0) {
                //read other data request:
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (19.1)");
                }
                this._otherDataRequest = n << 28;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (19.2)");
                }
                this._otherDataRequest |= n << 21;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (19.3)");
                }
                this._otherDataRequest |= n << 14;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (19.4)");
                }
                this._otherDataRequest |= n << 7;
                n = data[adr++];
                if (n < 0) {
                    throw new NetSoundException("Invalid data structure (19.5)");
                }
                this._otherDataRequest |= n;
            } else {
                this._otherDataRequest = 0;
            }
        } else {
            //packet is from receiver - no request.
            this._audioDataRequest = AudioDataRequest.NO_AUDIO_DATA_REQUEST;
            // Receiver packets carry no request bytes, so the requests are reset to their empty
            // values so that nothing left from an earlier parse remains.
            this._midiDataRequest = 0;
            this._otherDataRequest = 0;
        }

        n = data[adr++];
        // The end tag must be exactly 0xB0, compared after masking to 8 bits.
        if ((n & 255) != 176) {
            throw new NetSoundException("Invalid data structure (20)");
        }
        //data completely read

        if (adr != dataInArray._length) {
            // The packet must fill its input exactly, so trailing bytes after the end tag are
            // rejected.
            throw new NetSoundException("Illegal data length");
        }
    }

    /**
     * Writes the packet in two passes. The first sums the exact byte count of every section, and
     * the second writes the sections and checks that the write position ends at that sum. The MIDI
     * and other-data lists are converted to data7 form once during sizing and copied in later. The
     * result wraps _outputBuffer from index 0.
     */
    public DataInArray toBytes() throws NetSoundException {
        //calculate how many bytes will be filled:
        int length = 2 + 5 + 3 + 1; //start byte + version byte + 5 packet id bytes + 3 data start bytes + end byte
        // The fixed part is 11 bytes, so a sender packet with no data and no requests takes 11 + 3
        // = 14 bytes.
        int audioData7Length = 0;
        if (_audioData != null) {
            // The audio payload takes the data7 length of the raw byte count from getDataLength.
            audioData7Length = getData7Length(_audioData.getDataLength());
            length += 5 + 3 + 2 + audioData7Length; //5 sample count bytes + 3 sample rate bytes + bit, channel + audio data
        }
        byte[] midiData7 = null;
        if (_midiDataList != null) {
            // The toData7 result is kept, so one array both sizes the section and is later copied
            // into the buffer.
            midiData7 = _midiDataList.toData7();
            length += 5 + midiData7.length; //5 message count bytes + messages
        }
        byte[] otherData7 = null;
        if (_otherDataList != null) {
            otherData7 = _otherDataList.toData7();
            length += 5 + otherData7.length; //5 object count bytes + data
        }
        if (_isFromSender) {
            length += 3; //3 start bytes
            // An audio request with sample count 0, like a MIDI or other request of 0, takes only
            // its tag byte.
            if (_audioDataRequest._sampleCount != 0) {
                length += 5 + 3 + 2; //5 samp count bytes + 3 rate + bit, channel
            }
            if (_midiDataRequest != 0) {
                length += 5; //5 req count bytes
            }
            if (_otherDataRequest != 0) {
                length += 5; //5 req count bytes
            }
        }
        //need to create data array:
        if (length > _outputBuffer.length) {
            // The buffer is reused across calls and replaced, with 1024 spare bytes, only when the
            // packet would not fit; a shorter packet leaves older bytes beyond length untouched.
            _outputBuffer = new byte[length + 1024];
        }
        int adr = 0;
        //has always start byte:
        _outputBuffer[adr++] = (byte) (0x80 | (this._isFromSender ? 8 : 0) | (this._requiresAnswer ? 4 : 0) | (0)); //1000xy00 (x=isFromSender, y=requiresAnswer)
        _outputBuffer[adr++] = 0; //format version
        int n = this._packetId;
        // Uses the five-group encoding that create(DataInArray) reverses; >>> shifts without sign,
        // so an id of -1 still gives the groups 15,127,127,127,127.
        _outputBuffer[adr++] = (byte) (n >>> 28 & 0x7F); //packet id in 5 dataCount bytes
        _outputBuffer[adr++] = (byte) (n >>> 21 & 0x7F);
        _outputBuffer[adr++] = (byte) (n >>> 14 & 0x7F);
        _outputBuffer[adr++] = (byte) (n >>> 7 & 0x7F);
        _outputBuffer[adr++] = (byte) (n & 0x7F);
        //sound part:
        if (_audioData != null) {
            //has sound:
            _outputBuffer[adr++] = (byte) 0x91; //start byte for sound data. 0x90=has no sound, 0x90+1 = 0x91 = has sound
            //5 sample count bytes
            n = _audioData.getSampleCount();
            // The sample count uses five groups, like the packet id.
            _outputBuffer[adr++] = (byte) (n >>> 28 & 0x7F);
            _outputBuffer[adr++] = (byte) (n >>> 21 & 0x7F);
            _outputBuffer[adr++] = (byte) (n >>> 14 & 0x7F);
            _outputBuffer[adr++] = (byte) (n >>> 7 & 0x7F);
            _outputBuffer[adr++] = (byte) (n & 0x7F);
            n = this._audioData.getSampleRate();
            // Only the low 21 bits of the rate are kept, as three groups of seven.
            _outputBuffer[adr++] = (byte) (n >>> 14 & 0x7F); //sample rate in 3 dataCount bytes
            _outputBuffer[adr++] = (byte) (n >>> 7 & 0x7F);
            _outputBuffer[adr++] = (byte) (n & 0x7F);
            //1 bit b
            n = this._audioData.getBitCount();
            // A bit count or channel count above 127 cannot fit a 7-bit byte and is rejected;
            // earlier bytes have already been written to the buffer when this throws.
            if (n > 127) {
                throw new NetSoundException("Too many bits per sample");
            }
            _outputBuffer[adr++] = (byte) n;
            //1 channel b
            n = this._audioData.getChannelCount();
            if (n > 127) {
                throw new NetSoundException("Too many audio channels");
            }
            _outputBuffer[adr++] = (byte) n;
            // Writes the audio bytes in data7 form straight into the buffer, and adr then moves by
            // the length computed during sizing.
            convertToData7(this._audioData, this._outputBuffer, adr);
            adr += audioData7Length;
        } else {
            _outputBuffer[adr++] = (byte) 0x90; //start byte for no data
        }
        if (_midiDataList != null) {
            _outputBuffer[adr++] = (byte) 0x93; //start byte for midi data. 0x92=has no data, 0x92+1 = 0x93 = has data
            // The count comes from getMidiMessageCount, while the message bytes come from the
            // toData7 array built during sizing.
            n = this._midiDataList.getMidiMessageCount();
            _outputBuffer[adr++] = (byte) (n >>> 28 & 0x7F); //count in 5 dataCount bytes
            _outputBuffer[adr++] = (byte) (n >>> 21 & 0x7F);
            _outputBuffer[adr++] = (byte) (n >>> 14 & 0x7F);
            _outputBuffer[adr++] = (byte) (n >>> 7 & 0x7F);
            _outputBuffer[adr++] = (byte) (n & 0x7F);
            //copy messages
            System.arraycopy(midiData7, 0, _outputBuffer, adr, midiData7.length);
            adr += midiData7.length;
        } else {
            _outputBuffer[adr++] = (byte) 0x92; //start byte for no data
        }
        if (_otherDataList != null) {
            _outputBuffer[adr++] = (byte) 0x95; //start byte for other data. 0x94=has no data, 0x94+1 = 0x95 = has data
            n = this._otherDataList.getOtherDataCount();
            _outputBuffer[adr++] = (byte) (n >>> 28 & 0x7F); //count in 5 dataCount bytes
            _outputBuffer[adr++] = (byte) (n >>> 21 & 0x7F);
            _outputBuffer[adr++] = (byte) (n >>> 14 & 0x7F);
            _outputBuffer[adr++] = (byte) (n >>> 7 & 0x7F);
            _outputBuffer[adr++] = (byte) (n & 0x7F);
            //copy all elements and their dataCount:
            System.arraycopy(otherData7, 0, _outputBuffer, adr, otherData7.length);
            adr += otherData7.length;
        } else {
            _outputBuffer[adr++] = (byte) 0x94; //start byte for no data
        }
        // Request sections follow only for sender packets, in the order audio, MIDI, other, which
        // is the order create(DataInArray) expects.
        if (_isFromSender) {
            // The audio request is present only when its sample count is non-zero, and it then
            // takes 10 bytes after its tag.
            if (this._audioDataRequest._sampleCount != 0) {
                _outputBuffer[adr++] = (byte) 0xA1; //start byte for data request. 0xA0=has no data request, 0xA0+1 = 0xA1 = has data request
                _outputBuffer[adr++] = (byte) (this._audioDataRequest._sampleCount >>> 28 & 0x7F); //count in 5 dataCount bytes
                _outputBuffer[adr++] = (byte) (this._audioDataRequest._sampleCount >>> 21 & 0x7F);
                _outputBuffer[adr++] = (byte) (this._audioDataRequest._sampleCount >>> 14 & 0x7F);
                _outputBuffer[adr++] = (byte) (this._audioDataRequest._sampleCount >>> 7 & 0x7F);
                _outputBuffer[adr++] = (byte) (this._audioDataRequest._sampleCount & 0x7F);
                _outputBuffer[adr++] = (byte) (this._audioDataRequest._sampleRate >>> 14 & 0x7F); //rate is 3 dataCount bytes
                _outputBuffer[adr++] = (byte) (this._audioDataRequest._sampleRate >>> 7 & 0x7F); //rate is 3 dataCount bytes
                _outputBuffer[adr++] = (byte) (this._audioDataRequest._sampleRate & 0x7F); //rate is 3 dataCount bytes
                if (_audioDataRequest._bitCount > 127) {
                    throw new NetSoundException("Too many bits per sample");
                }
                _outputBuffer[adr++] = (byte) this._audioDataRequest._bitCount; //bit count in 1 byte
                if (_audioDataRequest._channelCount > 127) {
                    throw new NetSoundException("Too many audio channels");
                }
                _outputBuffer[adr++] = (byte) this._audioDataRequest._channelCount; //channel count in 1 byte
            } else {
                _outputBuffer[adr++] = (byte) 0xA0; //start byte for no data request
            }
            if (this._midiDataRequest != 0) {
                _outputBuffer[adr++] = (byte) 0xA3; //start byte for midi data. 0xA2=has no data, 0xA2+1 = 0xA3 = has data
                n = this._midiDataRequest;
                _outputBuffer[adr++] = (byte) (n >>> 28 & 0x7F); //count in 5 dataCount bytes
                _outputBuffer[adr++] = (byte) (n >>> 21 & 0x7F);
                _outputBuffer[adr++] = (byte) (n >>> 14 & 0x7F);
                _outputBuffer[adr++] = (byte) (n >>> 7 & 0x7F);
                _outputBuffer[adr++] = (byte) (n & 0x7F);
            } else {
                _outputBuffer[adr++] = (byte) 0xA2; //start byte for no data request
            }
            if (_otherDataRequest != 0) {
                _outputBuffer[adr++] = (byte) 0xA5; //start byte for other data. 0xA4=has no data, 0xA4+1 = 0xA5 = has data
                n = this._otherDataRequest;
                _outputBuffer[adr++] = (byte) (n >>> 28 & 0x7F); //count in 5 dataCount bytes
                _outputBuffer[adr++] = (byte) (n >>> 21 & 0x7F);
                _outputBuffer[adr++] = (byte) (n >>> 14 & 0x7F);
                _outputBuffer[adr++] = (byte) (n >>> 7 & 0x7F);
                _outputBuffer[adr++] = (byte) (n & 0x7F);
            } else {
                _outputBuffer[adr++] = (byte) 0xA4; //start byte for no data request
            }
        }
        _outputBuffer[adr++] = (byte) 0xB0; //end byte
        // Guards against the sizing pass and the writing pass disagreeing on the length.
        if (adr != length) {
            throw new NetSoundException("Data not filled completely");
        }
        // Only the first length bytes of the buffer belong to this packet.
        return new DataInArray(_outputBuffer, 0, length);
    }

    //getter for data
    public AudioData getAudioData() {
        // Returns null when the packet has no sound section.
        return _audioData;
    }

    /**
     * Returns null when the packet has no MIDI section.
     */
    public MidiMessageList getMidiDataList() {
        return _midiDataList;
    }

    /**
     * Returns null when the packet has no other-data section.
     */
    public OtherDataList getOtherDataList() {
        return _otherDataList;
    }

    //other getters
    public boolean isFromSender() {
        return this._isFromSender;
    }

    public int getPacketId() {
        return this._packetId;
    }

    /**
     * Throws for receiver packets instead of returning false, so callers check isFromSender first.
     */
    public boolean isAnswerRequired() {
        if (!this._isFromSender) {
            throw new IllegalArgumentException("Cannot ask for answer request - packet is not from a sender");
        }
        return this._requiresAnswer;
    }

    public AudioDataRequest getAudioDataRequest() {
        return this._audioDataRequest;
    }

    /**
     * A value of 0 means no MIDI messages are requested.
     */
    public int getMidiDataRequest() {
        return this._midiDataRequest;
    }

    public int getOtherDataRequest() {
        return this._otherDataRequest;
    }

    /**
     * Returns the current value of a class-wide counter and then advances it, so the first call
     * returns 0.
     */
    public static int generateNewPacketId() {
        int res = _nextPacketId;
        _nextPacketId++;
        return res;
    }

    /**
     * Accepts byteCount only when it is non-negative and fits between adr and end; comparing
     * against end - adr avoids the overflow that adr + byteCount could cause.
     */
    private static void checkAvailable(int adr, int byteCount, int end) throws NetSoundException {
        if (byteCount < 0 || byteCount > end - adr) {
            throw new NetSoundException("Invalid data structure");
        }
    }

    /**
     * Gives the data7 length of data8Length raw bytes: each full group of 7 becomes 8 bytes, and a
     * remainder r becomes r + 1. For example, 7 gives 8, 10 gives 8 + 4 = 12, and 0 gives 0.
     */
    private int getData7Length(int data8Length) {
        int length7 = (data8Length / 7) * 8;
        int temp = data8Length % 7;
        if (temp != 0) {
            length7 += temp + 1;
        }
        return length7;
    }

    /**
     * Writes the raw bytes of audioData in data7 form at dstOffset. Bytes are collected in groups
     * of up to seven; each group is written as a header byte holding the high bit of its k-th byte
     * in bit k, followed by the low seven bits of each byte. For example, the two bytes 0x80, 0x01
     * become 0x01, 0x00, 0x01. dstArray must have room for getData7Length of the data length.
     */
    private void convertToData7(AudioData audioData, byte[] dstArray, int dstOffset) throws NetSoundException {
        //convert from array8 to array7
        int length8 = audioData.getDataLength();
        int[] buffer = new int[7];
        int bufferCount = 0;
        int highBits = 0;
        int destCnt = dstOffset;
        for (int i = 0; i < length8; i++) {
            //the high bits of up to 7 data bytes are collected in the first array7 byte of each block
            //the lower 7 bits of each data byte are kept in the buffer
            byte b = audioData.getByte(i);
            // Only the low seven bits go into the buffer; the eighth bit is recorded in highBits.
            buffer[bufferCount] = b & 0x7F;
            if (bufferCount == 0) {
                //set high bits to 0 at beginning of new buffer
                highBits = 0;
            }
            //if this byte is negative, set the current bit at the high bits:
            if (b < 0) {
                // Each case sets bit number bufferCount in highBits.
                switch (bufferCount) {
                    case 0:
                        highBits |= 1;
                        break;
                    case 1:
                        highBits |= 2;
                        break;
                    case 2:
                        highBits |= 4;
                        break;
                    case 3:
                        highBits |= 8;
                        break;
                    case 4:
                        highBits |= 16;
                        break;
                    case 5:
                        highBits |= 32;
                        break;
                    case 6:
                        highBits |= 64;
                        break;
                }
            }
            bufferCount++;
            // A full group of seven gives eight output bytes: the header, then the data.
            if (bufferCount == 7) {
                //array7 buffer is full. write it to dstArray and reset buffer
                dstArray[destCnt] = (byte) highBits;
                destCnt++;
                for (int j = 0; j < bufferCount; j++) {
                    dstArray[destCnt] = (byte) buffer[j];
                    destCnt++;
                }
                bufferCount = 0;
            }
        }
        //write the data in the last array7 buffer, if there is some
        if (bufferCount != 0) {
            // A last partial group of r bytes still gets its header, giving r + 1 bytes, as
            // getData7Length counts.
            dstArray[destCnt] = (byte) highBits;
            destCnt++;
            for (int j = 0; j < bufferCount; j++) {
                dstArray[destCnt] = (byte) buffer[j];
                destCnt++;
            }
        }
    }

    /**
     * Reverses convertToData7 for dstDataLength8 raw bytes read from srcOffset and returns them in
     * a new array. It reads getData7Length of that count, and every byte must be in 0..127.
     * byteCounter cycles through 0..7, where 0 is a header byte and positions 1..7 take their high
     * bit from header bits 1, 2, 4, ... 64. For example, 0x01, 0x00, 0x01 with length 2 gives
     * 0x80, 0x01.
     */
    private byte[] convertFromData7(byte[] srcData7, int srcOffset, int dstDataLength8) throws NetSoundException {
        int byteCounter = 0;
        int highBits = 0;
        int temp = 0;
        int destCnt = 0;
        byte[] res = new byte[dstDataLength8];
        int length7 = getData7Length(dstDataLength8);
        // The caller checks with checkAvailable that length7 bytes remain before this loop reads
        // them.
        for (int i = 0, j = srcOffset; i < length7; i++, j++) {
            if (byteCounter == 0) {
                //set the high bits of the next 7 array8 bytes (array7 is one longer):
                highBits = (int) (srcData7[j] & 0xFF);
                if (highBits > 127) {
                    throw new NetSoundException("Invalid data structure");
                }
            } else {
                //retrieve value of current array8 element:
                temp = (int) (srcData7[j] & 0xFF);
                if (temp > 127) {
                    throw new NetSoundException("Invalid data structure");
                }
                // Case k restores the high bit from bit k-1 of the header byte.
                switch (byteCounter) {
                    case 1:
                        if ((highBits & 1) != 0) {
                            temp |= 128;
                        }
                        break;
                    case 2:
                        if ((highBits & 2) != 0) {
                            temp |= 128;
                        }
                        break;
                    case 3:
                        if ((highBits & 4) != 0) {
                            temp |= 128;
                        }
                        break;
                    case 4:
                        if ((highBits & 8) != 0) {
                            temp |= 128;
                        }
                        break;
                    case 5:
                        if ((highBits & 16) != 0) {
                            temp |= 128;
                        }
                        break;
                    case 6:
                        if ((highBits & 32) != 0) {
                            temp |= 128;
                        }
                        break;
                    case 7:
                        if ((highBits & 64) != 0) {
                            temp |= 128;
                        }
                        break;
                }
                res[destCnt] = (byte) temp;
                destCnt++;
            }
            byteCounter++;
            if (byteCounter == 8) {
                byteCounter = 0;
            }
        }
        return res;
    }

    /**
     * Decodes the same way as the array version, but is driven by a data7 length and appends each
     * decoded byte to dstAudioData through addByte instead of returning an array.
     */
    private void convertFromData7(byte[] srcData7, int srcOffset, int srcDataLength7, AudioData dstAudioData) throws NetSoundException {
        int byteCounter = 0;
        int highBits = 0;
        int temp = 0;
        for (int i = 0, j = srcOffset; i < srcDataLength7; i++, j++) {
            if (byteCounter == 0) {
                //set the high bits of the next 7 array8 bytes (array7 is one longer):
                highBits = (int) (srcData7[j] & 0xFF);
                if (highBits > 127) {
                    throw new NetSoundException("Invalid data structure");
                }
            } else {
                //retrieve value of current array8 element:
                temp = (int) (srcData7[j] & 0xFF);
                if (temp > 127) {
                    throw new NetSoundException("Invalid data structure");
                }
                switch (byteCounter) {
                    case 1:
                        if ((highBits & 1) != 0) {
                            temp |= 128;
                        }
                        break;
                    case 2:
                        if ((highBits & 2) != 0) {
                            temp |= 128;
                        }
                        break;
                    case 3:
                        if ((highBits & 4) != 0) {
                            temp |= 128;
                        }
                        break;
                    case 4:
                        if ((highBits & 8) != 0) {
                            temp |= 128;
                        }
                        break;
                    case 5:
                        if ((highBits & 16) != 0) {
                            temp |= 128;
                        }
                        break;
                    case 6:
                        if ((highBits & 32) != 0) {
                            temp |= 128;
                        }
                        break;
                    case 7:
                        if ((highBits & 64) != 0) {
                            temp |= 128;
                        }
                        break;
                }
                dstAudioData.addByte((byte) temp);
            }
            byteCounter++;
            if (byteCounter == 8) {
                byteCounter = 0;
            }
        }
    }

    /**
     * ShortMessage, SysexMessage and MetaMessage have protected byte-array constructors, so these
     * subclasses make them callable with the raw message bytes parsed from a packet.
     */
    private class MyShortMessage extends ShortMessage {
        private MyShortMessage(byte[] data) {
            super(data);
        }
    }

    private class MySysexMessage extends SysexMessage {
        private MySysexMessage(byte[] data) {
            super(data);
        }
    }

    private class MyMetaMessage extends MetaMessage {
        private MyMetaMessage(byte[] data) {
            super(data);
        }
    }

    /**
     * toBytes writes this id as 15,127,127,127,127, and create decodes those groups back to -1.
     */
    public static final int UNIVERSAL_PACKET_ID = -1;
    /**
     * Highest version create(DataInArray) accepts; toBytes always writes version 0.
     */
    private static final int FORMAT_VERSION = 0;
    /**
     * Shared by all instances; only generateNewPacketId reads and advances it.
     */
    private static int _nextPacketId = 0;
    /**
     * Reused by toBytes and replaced by a larger array when a packet does not fit.
     */
    private byte[] _outputBuffer = new byte[8192];
    //general data:
    private boolean _isFromSender;
    private int _packetId;
    private boolean _requiresAnswer;
    //data:
    private AudioData _audioData;
    private MidiMessageList _midiDataList;
    private OtherDataList _otherDataList;
    //requests:
    private AudioDataRequest _audioDataRequest = AudioDataRequest.NO_AUDIO_DATA_REQUEST;
    private int _midiDataRequest;
    private int _otherDataRequest;
}
