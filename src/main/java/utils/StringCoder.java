/*
 * Converts bytes to text of 5-bit symbols and back, using a 32-symbol alphabet of digits and
 * upper-case letters. code cuts the input into 5-bit groups, most significant bits first, and maps
 * each through _chars. decode maps each symbol back to its value and reassembles the bytes. The
 * two methods share only that alphabet.
 */
package utils;

public class StringCoder {

	public String code (byte[] in) {
		int inSize = in.length;
		// Each 5 bytes (40 bits) fill 8 symbols, and a remainder of r bytes needs ceil(8r/5)
		// symbols, e.g. 3 bytes = 24 bits need 5; empty input gives an empty string.
		int newSize = (inSize / 5) * 8;
		switch (inSize % 5) {
		case 0:
			break;
		case 1:
			newSize += 2;
			break;
		case 2:
			newSize += 4;
			break;
		case 3:
			newSize += 5;
			break;
		case 4:
			newSize += 7;
			break;
		}

		byte[] out = new byte[newSize];

		int cnt = 0;
		int j = 0, intIn1 = 0, intIn2 = 0, temp = 0;
		// cnt walks the eight positions of a 40-bit block, and intIn1/intIn2 hold the bytes the
		// current symbol spans; a byte past the end reads as 0 to pad the last symbol. Example:
		// the single byte 0xFF gives 31, then 7 << 2 = 28, i.e. "ZW".
		for (int i=0; i < newSize; i++) {
			switch (cnt) {
			case 0:
				intIn1 = in[j++] & 0xFF;
				temp = intIn1 >> 3;
				break;
			case 1:
				if (j < inSize) {
					intIn2 = in[j++] & 0xFF;
				} else {
					intIn2 = 0;
				}
				temp = ((intIn1 &7) << 2) | (intIn2 >> 6);
				break;
			case 2:
				temp = (intIn2 >> 1) & 0x1F;
				break;
			case 3:
				if (j < inSize) {
					intIn1 = in[j++] & 0xFF;
				} else {
					intIn1 = 0;
				}
				temp = ((intIn2 & 0x1) << 4) | (intIn1 >> 4);
				break;
			case 4:
				if (j < inSize) {
					intIn2 = in[j++] & 0xFF;
				} else {
					intIn2 = 0;
				}
				temp = ((intIn1 & 0xF) << 1) | (intIn2 >> 7);
				break;
			case 5:
				temp = (intIn2 >> 2) & 0x1F;
				break;
			case 6:
				if (j < inSize) {
					intIn1 = in[j++] & 0xFF;
				} else {
					intIn1 = 0;
				}
				temp = ((intIn2 & 0x3) << 3) | (intIn1 >> 5);
				break;
			case 7:
				temp = intIn1 & 0x1F;
			}
			cnt ++;
			if (cnt == 8) {
				cnt = 0;
			}
			out[i] = _chars[temp];
		}

		return new String(out);
	}
	
	public byte[] decode(String inString) {
		byte[] in = inString.toUpperCase().getBytes();

		int inSize = in.length;
		// code never yields 1, 3 or 6 symbols modulo 8, so those lengths return null; 7 symbols
		// carry 35 bits, i.e. 4 bytes plus 3 padding bits.
		int newSize = (inSize / 8) * 5;
		switch (inSize % 8) {
		case 0:
			break;
		case 1:
			return null;
		case 2:
			newSize ++;
			break;
		case 3:
			return null;
		case 4:
			newSize += 2;
			break;
		case 5:
			newSize += 3;
			break;
		case 6:
			return null;
		case 7:
			newSize += 4;
			break;
		}

		byte[] out = new byte[newSize];

		int cnt = 0, prevValue = 0, prevPrevValue = 0, character, value;
		int j = 0;
		for (int i=0; i < inSize; i++) {
			character = in[i] & 0xFF;
			// Any byte outside the alphabet, including I, L, O and S, which _chars leaves out,
			// makes decode return null.
			switch (character) {
			case 65: // A
				value=10;
				break;
			case 66: // B
				value=11;
				break;
			case 67: // C
				value=12;
				break;
			case 68: // D
				value=13;
				break;
			case 69: // E
				value=14;
				break;
			case 70: // F
				value=15;
				break;
			case 71: // G
				value=16;
				break;
			case 72: // H
				value=17;
				break;
			case 74: // J
				value=18;
				break;
			case 75: // K
				value=19;
				break;
			case 77: // M
				value=20;
				break;
			case 78: // N
				value=21;
				break;
			case 80: // P
				value=22;
				break;
			case 81: // Q
				value=23;
				break;
			case 82: // R
				value=24;
				break;
			case 84: // T
				value=25;
				break;
			case 85: // U
				value=26;
				break;
			case 86: // V
				value=27;
				break;
			case 87: // W
				value=28;
				break;
			case 88: // X
				value=29;
				break;
			case 89: // Y
				value=30;
				break;
			case 90: // Z
				value=31;
				break;
			case 48: // 0
				value=0;
				break;
			case 49: // 1
				value=1;
				break;
			case 50: // 2
				value=2;
				break;
			case 51: // 3
				value=3;
				break;
			case 52: // 4
				value=4;
				break;
			case 53: // 5
				value=5;
				break;
			case 54: // 6
				value=6;
				break;
			case 55: // 7
				value=7;
				break;
			case 56: // 8
				value=8;
				break;
			case 57: // 9
				value=9;
				break;
			default:
				return null;				
			}
			// A byte is emitted once eight new bits have arrived, so positions 0, 2 and 5 emit
			// none, and positions 3 and 6 draw on three symbols, hence prevPrevValue. Example:
			// "ZW" gives (31 << 3) | (28 >> 2) = 255. Leftover padding bits are dropped unchecked.
			switch (cnt) {
			case 0:
				break;
			case 1:
				out[j++] = (byte)((prevValue << 3) | (value >> 2));
				break;
			case 2:
				break;
			case 3:
				out[j++] = (byte)(((prevPrevValue & 0x3) << 6) | (prevValue << 1) | (value >> 4));
				break;
			case 4:
				out[j++] = (byte)(((prevValue & 0xF) << 4) | (value >> 1));
				break;
			case 5:
				break;
			case 6:
				out[j++] = (byte)(((prevPrevValue & 0x1) << 7) | (prevValue << 2) | (value >> 3));
				break;
			case 7:
				out[j++] = (byte)(((prevValue & 0x7) << 5) | value);
				break;
			}

			prevPrevValue = prevValue;
			prevValue = value;
			cnt ++;
			if (cnt == 8) {
				cnt = 0;
			}
		}

		return out;
	}

	/**
	 * The index is the 5-bit value, and decode's switch must list the same characters with the
	 * same values for round trips to hold.
	 */
	private final static byte[] _chars = new byte[] {
		'0', '1', '2', '3', '4', '5', '6', '7','8','9',
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H','J','K',
		'M','N','P','Q','R','T','U','V','W','X','Y','Z',
	};

}
