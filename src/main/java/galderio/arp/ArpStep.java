/*
 * Holds one arpeggio step: its type (nothing, tone or tie), a tone offset, velocity and length
 * factors, and separate tie counts for the up and down directions. It also saves and loads these
 * values, with an encoding that depends on the format number.
 */
package galderio.arp;

import java.io.IOException;

import utils.ConfigWriter;
import utils.StreamReader;

public class ArpStep {

	public static final byte TYPE_NOTHING = 0;
	public static final byte TYPE_TONE = 1;
	public static final byte TYPE_TIE = 2;

	/**
	 * Which of the two tie counts is read or written depends on the down flag of getTieCount and
	 * setTieCount.
	 */
	private int _tieCountUp;
	private int _tieCountDown;
	private int _relativeTone;
	private float _relativeVelocity;
	private float _relativeLength;

	private byte _type;

	public int getRelativeTone() {
		return _relativeTone;
	}

	public void setRelativeTone(int relativeTone) {
		_relativeTone = relativeTone;
	}

	
	public float getRelativeVelocity() {
		return _relativeVelocity;
	}

	public void setRelativeVelocity(float relativeVelocity) {
		_relativeVelocity = relativeVelocity;
	}

	public float getRelativeLength() {
		return _relativeLength;
	}

	public void setRelativeLength(float relativeLength) {
		_relativeLength = relativeLength;
	}

	public void setTypeNothing() {
		_type = TYPE_NOTHING;
	}

	public void setTypeTone() {
		_type = TYPE_TONE;
	}

	public void setTypeTie() {
		_type = TYPE_TIE;
	}

	public boolean isTypeNothing() {
		return _type == TYPE_NOTHING;
	}

	public boolean isTypeTone() {
		return _type == TYPE_TONE;
	}

	public boolean isTypeTie() {
		return _type == TYPE_TIE;
	}

	public byte getType() {
		return _type;
	}

	public int getTieCount(boolean down) {
		if (down) {
			return _tieCountDown;
		} else {
			return _tieCountUp;
		}
	}

	public void setTieCount(boolean down, int tieCount) {
		if (down) {
			_tieCountDown = tieCount;
		} else {
			_tieCountUp = tieCount;
		}
	}

	/**
	 * The tie counts are left as they are.
	 */
	public void init() {
		_relativeTone = 0;
		_relativeVelocity = 1.0f;
		_relativeLength = 1.0f;
		_type = TYPE_NOTHING;
	}

	public synchronized void save(String prefix, ConfigWriter out) throws IOException {
		if (!"".equals(prefix) && (!prefix.endsWith("."))) {
			throw new IllegalArgumentException("Prefix must end with '.'");
		}

		out.writeByte(prefix + "type", _type);
		// The tone offset is truncated to a signed byte, which keeps offsets from -128 to 127.
		out.writeByte(prefix + "relativeTone", (byte) _relativeTone);
		// Velocity and length are stored as percentages in one byte, so 1.0 becomes 100. A value
		// of 2.5 becomes 250, which is stored as -6 in a signed byte. load masks it back to 250,
		// so the usable range is 0 to 2.55.
		out.writeByte(prefix + "relativeVelocity", (byte) round(_relativeVelocity * 100f));
		out.writeByte(prefix + "relativeLength", (byte) round(_relativeLength * 100f));
	}

	/**
	 * Reads in the same order as save. When set is false, it consumes the bytes without changing
	 * the step.
	 */
	public void load(StreamReader in, int format, boolean set) throws IOException {
		byte type = in.readByte();
		if (set) {
			_type = type;
		}

		int relativeTone;
		// Formats below 52 hold the tone offset as an int instead of a byte.
		if (format >= 52) {
			relativeTone = in.readByte();
		} else {
			relativeTone = in.readInt();
		}
		if (set) {
			_relativeTone = relativeTone;
		}

		float velocity;
		if (format >= 53) {
			// The 0xff mask undoes sign extension, so a stored byte of -6 reads back as 250, which
			// is 2.5.
			int velocityByte = in.readByte() & 0xff;
			velocity = (float) velocityByte / 100f;
			if (set) {
				_relativeVelocity = velocity;
			}
			velocityByte = in.readByte() & 0xff;
			velocity = (float) velocityByte / 100f;
			if (set) {
				_relativeLength = velocity;
			}
		} else {
			velocity = in.readFloat();
			if (set) {
				_relativeVelocity = velocity;
			}
			velocity = in.readFloat();
			if (set) {
				_relativeLength = velocity;
			}
		}
	}

	/**
	 * Rounds half away from zero, so 2.5 becomes 3 and -2.5 becomes -3.
	 */
	private static int round(float f) {
		if (f >= 0){
			return (int) (f + 0.5f);
		} else {
			return (int) (f - 0.5f);
		}
	}
}
