/*
 * Keeps a list of the system's MIDI devices that can transmit, opens one chosen by index or by
 * name, and feeds its output to the one Receiver given at construction. Selecting always closes
 * the previous device first, and refreshDevicesIn rescans and then keeps, reopens or drops the
 * open device. Devices are matched across rescans and by name through the toString of their Info.
 */
package galderio.midi;

import java.util.LinkedList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;

public class MidiInDevices {
	
	public MidiInDevices(Receiver midiInReceiver) {
		_midiInReceiver = midiInReceiver;
		_devicesIn = detectDevicesIn();
	}
	
	/**
	 * Wraps the listener in a MidiCommandsReceiver so that incoming raw messages arrive as decoded
	 * calls.
	 */
	public MidiInDevices(IMidiCommandsListener midiCommandsListener) {
		this(new MidiCommandsReceiver(midiCommandsListener));
	}
	
	public synchronized void selectDeviceIn(int index) {
		disposeCurrentDeviceIn();
		
		// -1 means none: the old device is already closed, so nothing is opened. Any other index
		// must be valid in the current list.
		if (index != -1) {
			_currentDeviceIn = _devicesIn.get(index);
			try {
				System.out.print("Opening MIDI IN device '"+_currentDeviceIn.getDeviceInfo().toString()+"'... ");
				_currentDeviceIn.open();
				_currentDeviceIn.getTransmitter().setReceiver(_midiInReceiver);
				System.out.println("OK");
			} catch (MidiUnavailableException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void selectDeviceIn(String deviceName) {
		// A null, empty or unknown name all lead to selectDeviceIn(-1), which only closes the
		// current device.
		if (deviceName == null
			|| "".equals(deviceName)) {
			 selectDeviceIn(-1);
		} else {
			int found = -1;
			int i = 0;
			for (MidiDevice device : _devicesIn) {
				if (device.getDeviceInfo().toString().equals(deviceName)) {
					found = i;
					break;
				}
				i++;
			}
			selectDeviceIn(found);
		}
	}
	
	public List<String> getDeviceInNameList() {
		List<String> list = new LinkedList<String>();
		for (MidiDevice device : _devicesIn) {
			list.add(device.getDeviceInfo().toString());
		}
		return list;
	}
	
	public String[] getDeviceInNames() {
		String[] list = new String[_devicesIn.size()];
		int i = 0;
		for (MidiDevice device : _devicesIn) {
			list[i++] = device.getDeviceInfo().toString();
		}
		return list;
	}
	
	public static String[] getCurrentDeviceInNames() {
		List<MidiDevice> devices = detectDevicesIn();
		String[] list = new String[devices.size()];
		int i = 0;
		for (MidiDevice device : devices) {
			list[i++] = device.getDeviceInfo().toString();
		}
		return list;
	}
	
	public List<MidiDevice> getDevicesIn() {
		return _devicesIn;
	}
	
	public int getCurrentDeviceInIndex() {
		if (_currentDeviceIn==null) {
			return -1;
		}
		int i = 0;
		for (MidiDevice device : _devicesIn) {
			if (_currentDeviceIn==device) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	public String getCurrentDeviceInName() {
		return (_currentDeviceIn==null) ? "" : _currentDeviceIn.getDeviceInfo().toString();
	}
	
	public synchronized void refreshDevicesIn() {
		List<MidiDevice> devices = detectDevicesIn();
		
		if (_currentDeviceIn==null) {
			_devicesIn = devices;
			return;
		}
		
		// Identity check first: if the same device object is in the new scan, the open connection
		// is kept as it is.
		for (MidiDevice d : devices) {
			if (d==_currentDeviceIn) {
				_devicesIn = devices;
				return;
			}
		}
		
		String currentDeviceName = _currentDeviceIn.getDeviceInfo().toString();
		
		// Otherwise a device with the same name is reopened; the new list is set first because
		// selectDeviceIn(String) searches _devicesIn.
		for (MidiDevice d : devices) {
			if (d.getDeviceInfo().toString().equals(currentDeviceName)) {
				disposeCurrentDeviceIn();
				_devicesIn = devices;
				selectDeviceIn(d.getDeviceInfo().toString());
				return;
			}
		}
		
		disposeCurrentDeviceIn();
		_devicesIn = devices;
	}

	public void finish() {
		disposeCurrentDeviceIn();
	}
	
	private void disposeCurrentDeviceIn() {
		if (_currentDeviceIn!=null) {
			if (_midiInReceiver!=null) {
				_midiInReceiver.close();
			}
			
			System.out.print("Closing MIDI IN device '"+_currentDeviceIn.getDeviceInfo().toString()+"'... ");

			// Device close and transmitter detach run on helper threads while this thread polls
			// every 100 ms, giving up after 10 s and 5 s, so a driver call that never returns
			// cannot block the caller forever; the helper thread is then left running.
			if (_currentDeviceIn.isOpen()) {
				System.out.print("1/3 ");
				Thread thread = new Thread("Closing MIDI IN device (2/3)") {
					@Override
					public void run() {
						_currentDeviceIn.close();
						System.out.print("2/3 ");
					}
				};
				
				thread.start();
				
				long tim = System.currentTimeMillis();
				while (thread.isAlive()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						break;
					}
					if (System.currentTimeMillis() - tim > 10000) {
						System.out.print("(FAIL) ");
						break;
					}
				}
			}
			
			Thread thread = new Thread("Closing MIDI IN device (3/3)") {
				@Override
				public void run() {
					try {
						_currentDeviceIn.getTransmitter().setReceiver(null);
						System.out.print("3/3 ");
					} catch (MidiUnavailableException ex) {
						ex.printStackTrace();
					}
				}
			};
			thread.start();
			
			long tim = System.currentTimeMillis();
			while (thread.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					break;
				}
				if (System.currentTimeMillis() - tim > 5000) {
					System.out.print("(FAIL) ");
					break;
				}
			}
			
			// Cleared even after a timeout, so the method always ends with no current device.
			_currentDeviceIn = null;
			
			System.out.println("OK");
		}
	}
	
	/**
	 * getMaxTransmitters gives -1 for unlimited, so any non-zero value marks a device that can
	 * send MIDI in; devices that fail to load are printed and skipped.
	 */
	private static List<MidiDevice> detectDevicesIn() {
		List<MidiDevice> devices = new LinkedList<MidiDevice>();
		MidiDevice midiDevice;

		MidiDevice.Info[] infos = MidiSystem.getMidiDeviceInfo();
		for (MidiDevice.Info info : infos) {
			try {
				midiDevice = MidiSystem.getMidiDevice(info);
				if (midiDevice.getMaxTransmitters()!=0) {
					devices.add(midiDevice);
				}
			} catch (MidiUnavailableException ex) {
				ex.printStackTrace();
			}
		}
		
		return devices;
	}
	
	private MidiDevice _currentDeviceIn = null;
	private List<MidiDevice> _devicesIn;
	
	private final Receiver _midiInReceiver;
}
