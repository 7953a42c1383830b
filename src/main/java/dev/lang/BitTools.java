package dev.lang;

/**
 * Helpers for option values made of bit masks.
 */
public class BitTools {

	/**
	 * @return true when every bit of the mask is set in the value
	 */
	public static boolean checkBit(int value, int mask) {
		// Example: value 6 with mask 2 gives true, with mask 3 gives false; a mask of 0 always
		// gives true.
		return (value & mask) == mask;
	}

	/**
	 * @return the value with the bits of the mask set or cleared
	 */
	public static int toggleBit(int value, int mask, boolean set) {
		// Example: toggleBit(6, 2, false) gives 4.
		return set ? value | mask : value & ~mask;
	}
}
