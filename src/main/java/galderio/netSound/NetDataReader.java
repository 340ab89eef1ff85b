/*
 * Reassembles NetSoundPackets from a byte stream: tryToRead moves whatever bytes are available, up
 * to the free queue space, into a ByteQueue, and processQueue scans the queue for packet frames.
 * Only one decoded packet is held at a time, so the caller checks isPacketAvailable, reads
 * getPacket, and must then call packetWasProcessed, which clears the flag and resumes scanning.
 * All public methods lock the same object.
 */
package galderio.netSound;

import java.io.IOException;
import java.io.InputStream;

import galderio.netSound.structures.DataInArray;
import galderio.netSound.structures.NetSoundPacket;

import utils.ByteQueue;

public class NetDataReader {

	public void tryToRead(InputStream in) throws IOException {
		synchronized (_syncObject) {
			int free = _queue.getFreeSpace();
			if (free>0) {
				int c = in.available();
				if (c>0) {
					if (c>free) c = free;
					_queue.read(in, c);
				}
			}
			
			processQueue();
		}
	}
	
	public boolean isPacketAvailable() {
		synchronized (_syncObject) {
			return _packetAvailable;
		}
	}
	
	public NetSoundPacket getPacket() {
		synchronized (_syncObject) {
			if (!_packetAvailable) {
				throw new IllegalArgumentException("Packet is not available");
			}
			return _packet;
		}
	}
	
	public void packetWasProcessed() {
		synchronized (_syncObject) {
			if (!_packetAvailable) {
				throw new IllegalArgumentException("Packet was not available");
			}
			_packetAvailable = false;
			processQueue();
		}
	}
	
	///private part
	
	private void processQueue() {
		int count = _queue.getSize();
		if (count==0) return;
		
		for (int i=0; i<count; i++) {
			byte b = _queue.get();
			/////Packet division logic
			if ((b & 0xf0) == 0x80) {
				_packetWritePointer = 0;
				_packetReading = true;
			}
			boolean wasEndMark = false;
			if ((b&0xff) == 0xb0) {
				////The previous packet has not been processed yet, keep the end mark in the queue
				if (_packetAvailable) return;
				wasEndMark = true;
			}
			_queue.removeOne();
			if (!_packetReading) continue;
			///Writing packet data
			if (_packetWritePointer>=_packetBuffer.length) {
				// The buffer doubles when full, for example from 8192 to 16384 bytes, so frame
				// length has no fixed limit.
				byte[] temp = new byte[_packetBuffer.length<<1];
				System.arraycopy(_packetBuffer, 0, temp, 0, _packetBuffer.length);
				_packetBuffer = temp;
			}
			_packetBuffer[_packetWritePointer] = b;
			_packetWritePointer++;
			if (wasEndMark) {
				_packetReading = false;
				try {
					// The frame passed on includes both the start byte and the 0xB0 end byte.
					_packet.create(new DataInArray(_packetBuffer, 0, _packetWritePointer));
				} catch (NetSoundException ex) {
					ex.printStackTrace();
					_packetAvailable = false;
					return;
				}
				_packetAvailable = true;
				
				return;
			}
		}
	}

	private static final int IN_BUFFER_SIZE = 8*1024;

	private final Object _syncObject = new Object();
	
	private byte[] _packetBuffer = new byte[IN_BUFFER_SIZE];
	private int _packetWritePointer = 0;
	private boolean _packetReading = false;
	private NetSoundPacket _packet = new NetSoundPacket();
	private boolean _packetAvailable = false;
	
	private final ByteQueue _queue = new ByteQueue(IN_BUFFER_SIZE);
}
