/*
 * Keeps a fixed set of eight controllers: the first defaults to pitch bend, the second to
 * modulation and the rest are empty. It passes references, init, tick, save and load on to each
 * controller in index order. Saving writes the count before the controllers, and loading reads
 * that count back only for newer formats.
 */
package belvaTra.controller;

import java.io.IOException;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.gui.PnlControllers;
import belvaTra.midi.SynthesizerMidiInstrument;

public class Controllers {
	public static final int CONTROLLER_COUNT = 8;
	private final Controller[] _controllers = new Controller[CONTROLLER_COUNT];

	public Controllers() {
		for (int i = 0;i < CONTROLLER_COUNT;i++) {
			Controller.DefaultSetting def;
			if (i==0) {
				def = Controller.DefaultSetting.PITCH_BEND;
			} else if (i==1) {
				def = Controller.DefaultSetting.MODULATION;
			}  else {
				def = Controller.DefaultSetting.EMPTY;				
			}
			_controllers[i] = new Controller(def);			
		}
	}

	public void setRequiredReferences(SynthesizerMidiInstrument midiCommandsListener, PnlControllers pnlControllers) {
		for (int i = 0;i < CONTROLLER_COUNT;i++) {
			_controllers[i].setRequiredReferences(midiCommandsListener, pnlControllers);
		}
	}

	public void tick() {
		for (int i = 0;i < CONTROLLER_COUNT;i++) {
			_controllers[i].tick();
		}
	}

	public Controller getController(int index) {
		Controller controller = _controllers[index];
		if (controller == null) throw new NullPointerException("Este nemam vytvorene kontrolery");
		return controller;
	}

	public void init() {
		for (int i=0;i<CONTROLLER_COUNT;i++) {
			_controllers[i].init();
		}
	}

	/**
	 * The prefix is either empty or ends with a dot, and keys are numbered from 1, so with prefix
	 * "synth." the third controller saves under "synth.controller3.".
	 */
	public void save(String prefix, ConfigWriter out) throws IOException {
		if (!("".equals(prefix)) && !(prefix.endsWith("."))) throw new IllegalArgumentException("Prefix must end with '.'");

		out.writeByte(prefix + "controllerCount", (byte) CONTROLLER_COUNT);
		for (int i=0;i<CONTROLLER_COUNT;i++) {
			_controllers[i].save((prefix + "controller" + (i+1) + "."), out);
		}
	}
	public void load(StreamReader in, int format, boolean set) throws IOException {
		int count = CONTROLLER_COUNT;
		// older formats don't store the controller count
		if (format>=57) {
			count = (int)in.readByte();
			// A stored count above eight is clamped so the array index stays in range; a smaller
			// count leaves the later controllers as they were.
			if (count>CONTROLLER_COUNT) count = CONTROLLER_COUNT;
		}
		for (int i=0;i<count;i++) {
			_controllers[i].load(in, format, set);
		}
	}

}
