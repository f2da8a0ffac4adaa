package com.nd.diandong.mainmodule;

/**
 * Converts bytes to and from lowercase hexadecimal text.
 */
public class Hex {

	/**
	 * 用于建立十六进制字符的输出的小写字符
	 */
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * 将字节数组转换为十六进制字符数组
	 * 
	 * @param data
	 *            byte[]
	 * @return 十六进制char[]
	 */
	public static char[] encodeHex(byte[] data) {

		int l = data.length;

		// Two characters per byte, e.g. 3 bytes give 6 chars.
		char[] out = new char[l << 1];//2^1*l。

		// two characters form the hex value.
		for (int i = 0, j = 0; i < l; i++) {
			// Example: byte 0x3C gives '3' from the high nibble, then 'c' from the low nibble.
			out[j++] = hexDigits[(0xF0 & data[i]) >>> 4];//hexDigits[]方法使得一个字节的高四位和低四位分别得以与0x0f和0xf0进行“与”运算后，分别转换成了16进制string型
			out[j++] = hexDigits[0x0F & data[i]];
		}
		return out;
	}

	/**
	 * 将字节数组转换为十六进制字符数组
	 * 
	 * @param data
	 *            byte[]
	 * @return 十六进制char[]
	 */
	public byte[] encode(byte[] data) {

		return (new String(encodeHex(data))).getBytes();

	}

	/**
	 * 将十六进制字符数组转换为字节数组
	 * 
	 * @param data
	 *            十六进制char[]
	 * @return byte[]
	 */
	public static byte[] decodeHex(char[] data) {

		int len = data.length;

		// Two characters make one byte, so the input is read as pairs, e.g. "0f1a" gives {0x0F,
		// 0x1A}.
		byte[] out = new byte[len >> 1];

		// two characters form the hex value.
		for (int i = 0, j = 0; j < len; i++) {
			int f = toDigit(data[j], j) << 4;
			j++;
			f = f | toDigit(data[j], j);
			j++;
			out[i] = (byte) (f & 0xFF);
		}

		return out;
	}
	
	protected static int toDigit(char ch, int index) {
        // Returns -1 for a character that is not a hex digit; index is not used.
        return Character.digit(ch, 16);
	}

	/**
	 * 将十六进制字符数组转换为字节数组
	 * 
	 * @param data
	 *            十六进制char[]
	 * @return byte[]
	 */
	public byte[] decode(byte[] data) {

		return decodeHex((new String(data)).toCharArray());
	}

	/**
	 * Converts a String or an array of bytes into an array of characters
	 * representing the hexidecimal values of each byte in order. The returned
	 * array will be double the length of the passed array, as it takes two
	 * characters to represent any given byte.
	 * 
	 * @param data
	 *            a byte[] to convert to Hex characters
	 * @return A char[] containing hexidecimal characters
	 */
	public Object encode(Object data) {
		char[] charArray = null;
		try {
			// A String is turned into bytes with the platform default charset. Any other type that
			// is not byte[] makes this return null.
			charArray = encodeHex((data instanceof String) ? ((String) data).getBytes()
					: (byte[]) data);
		} catch (ClassCastException e) {
		}

		return charArray;
	}

	/**
	 * Converts an array of characters representing hexidecimal values into an
	 * array of bytes of those same values. The returned array will be half the
	 * length of the passed array, as it takes two characters to represent any
	 * given byte. An exception is thrown if the passed char array has an odd
	 * number of elements.
	 * 
	 * @param data
	 *            An array of characters containing hexidecimal digits
	 * @return A byte array containing binary data decoded from the supplied
	 *         char array.
	 * @see #decodeHex(char[])
	 */
	public Object decode(Object data) {
		byte[] byteArray = null;
		try {
			// A String or char[] is accepted; any other type makes this return null.
			byteArray = decodeHex((data instanceof String) ? ((String) data).toCharArray()
					: (char[]) data);
		} catch (ClassCastException e) {
		}

		return byteArray;

	}
}
