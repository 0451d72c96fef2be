/**
 * Range helpers for a type length in bits: Max(16) is 65536, so signed 16 bits run from -32768 to
 * 32767, and the bit type -1 counts as 8.
 */
public class Tool {
	/**
	 * How many values the type holds; the bit type (-1) is transferred as a byte.
	 */
	public static long Max(int typelen) {
		if (typelen == -1) typelen = 8;
		return 1L << typelen;
	}

	public static long MaxSigned(int typelen) {
		return Max(typelen)/2 - 1;
	}

	public static long MinSigned(int typelen) {
		return -(Max(typelen)/2);
	}
}
