package gcpu.backend.hardware;

/**
 * Bit arrays are most-significant first: index 0 is the top bit and the last index is the units
 * bit.
 */
public class ALU {
	/**
	 * target gets set to the sum target + other
	 * @param target
	 * @param other
	 */
	public static void sum(Data target, Data other) {
		int carry = 0;
		
		// The carry runs from the units bit toward index 0. The carry out of index 0 is dropped,
		// so an 8-bit 255 + 1 gives 0. other must be at least as long as target.
		for (int i = target.bits.length - 1; i >= 0; i--) {
			short currentCellSum = (short) (carry + target.bits[i] + other.bits[i]);
			if (currentCellSum > 1) {
				currentCellSum -= 2;
				carry = 1;
			} else {
				carry = 0;
			}
			
			target.bits[i] = currentCellSum;
		}
	}
	
	/**
	 * Updates contents of target with the result of the binary OR operation between
	 * itsself and other
	 * @param target
	 * @param other
	 */
	public static void or(Data target, Data other) {
		for (int i = target.bits.length - 1; i >= 0; i--) {
			// Any cell value other than 1 is treated as 0.
			if (target.bits[i] != 1 && other.bits[i] != 1) {
				target.bits[i] = 0;
			} else {
				target.bits[i] = 1;
			}
		}
	}
	
	/**
	 * Updates contents of target with the result of the binary AND operation between
	 * itsself and other
	 * @param target
	 * @param other
	 */
	public static void and(Data target, Data other) {
		for (int i = target.bits.length - 1; i >= 0; i--) {
			if (target.bits[i] == 1 && other.bits[i] == 1) {
				target.bits[i] = 1;
			} else {
				target.bits[i] = 0;
			}
		}
	}
	
	/**
	 * Computes the bit complement on the target
	 * @param target
	 */
	public static void complement(Data target) {
		for (int i = target.bits.length - 1; i >= 0; i--) {
			if (target.bits[i] == 1) {
				target.bits[i] = 0;
			} else {
				target.bits[i] = 1;
			}
		}
	}
	
	/**
	 * Sets the contents of target to the contents of other
	 */
	public static void deepCopy(Data target, Data other) {
		// Copies target.bits.length cells and never resizes target, so other must be at least that
		// long.
		for (int i = 0; i < target.bits.length; i++) {
			target.bits[i] = other.bits[i];
		}
	}
	/**
	 * Shift the value at target to the left
	 */
	public static void shiftLeft(Data target) {
		// Doubles an unsigned value. The top bit is lost, and 0 enters at the units end.
		for (int i = 0; i < target.bits.length - 1; i++) {
			target.bits[i] = target.bits[i + 1];
		}
		target.bits[target.bits.length - 1] = 0;
	}
	
	/**
	 * Shift the value at target to the right
	 */
	public static void shiftRight(Data target) {
		// Logical shift: index 0 is filled with 0, so the sign of a negative value is not kept.
		for (int i = target.bits.length - 1; i > 0; i--) {
			target.bits[i] = target.bits[i - 1];
		}
		target.bits[0] = 0;
	}
	
	/*
	 * Checks if two Data objects are of the same size and have the same data
	 */
	public static boolean compare(Data d1, Data d2) {
		if (d1.bits.length != d2.bits.length) {
			return false;
		}
		
		for (int i = 0; i < d1.bits.length; i++) {
			if (d1.bits[i] != d2.bits[i]) {
				return false;
			}
		}
		return true;
	}
}
