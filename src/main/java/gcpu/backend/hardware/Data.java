/*
 * Models a fixed-width register of bits stored most significant first, and converts between that
 * form and ints or hex text. representInt writes an int as plain bits or as two's complement using
 * ALU complement and sum, and toUnsignedInt and toSignedInt read it back, treating bits[0] as the
 * sign in signed reads. wordFactory and wordToInt move a 16-bit value between a temporary 16-bit
 * Data and a pair of 8-bit bytes ordered low byte first. The assertValid checks give the assembler
 * range tests ahead of conversion.
 */
package gcpu.backend.hardware;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;

import java.util.ArrayList;
import java.util.List;

public class Data {
	
	/**
	 * Defaults to 8 bits; wordFactory and wordToInt swap in a 16-bit array for their temporary
	 * word.
	 */
	public short[] bits = new short[8];

	/**
	 * Reads bits min..max as one hex digit with bits[max] weighing 1; e.g. 1,0,1,1 gives 11,
	 * returned as 'B'.
	 */
	private char toNibble(int min, int max) {
		int decimalValue = 0;
		
		for (int i = 0; i < max - min + 1; i++) {
			decimalValue += bits[max - i] * Math.pow(2, i);
		}
		if (0 <= decimalValue && decimalValue <= 9) {
			return (char) (decimalValue + '0');
		} else {
			return (char) (decimalValue - 10 + 'A');
		}
	}
	
	public String toHexString() {
		String hex = "";
		
		int i;
		// Walks four bits at a time from the least significant end, prepending each digit, so 8
		// bits give two digits.
		for (i = bits.length - 1; i - 3 >= 0; i -= 4) {
			hex = toNibble(i - 3, i) + hex;
		}
		if (i > 0) {
			hex = toNibble(0, i) + hex;
		}
		return hex;
	}
	
	/**
	 * Takes 16 bit values and returns and array of two data objects, 
	 * least significant byte at index 0 of the array
	 * @throws AssemblerException 
	 */
	public static Data[] wordFactory(int value, List<Token> source) throws AssemblerException {
		Data dumbWord = new Data();
		dumbWord.bits = new short[16];
		
		dumbWord.representInt(value, source);
		
		Data hi = new Data();
		Data lo = new Data();
		
		// bits[0..7] of the word are its high byte; e.g. 0x1234 gives hi 0x12 and lo 0x34,
		// returned as {lo, hi}.
		for (int i = 0; i < 8; i++) {
			hi.bits[i] = dumbWord.bits[i];
		}

		for (int i = 0; i < 8; i++) {
			lo.bits[i] = dumbWord.bits[i + 8];
		}
		
		return new Data[] {lo, hi};
	}
	/**
	 * Takes 16 bit values and returns and array of two data objects, 
	 * least significant byte at index 0 of the array
	 * @throws AssemblerException 
	 */
	public static Data[] wordFactory(int value) throws AssemblerException {
		return wordFactory(value, new ArrayList<Token>());
	}
	/**
	 * Combines two bytes, least significant at index 0, into an unsigned int
	 */
	public static int wordToInt(Data[] arr) {
		Data dumbWord = new Data();
		dumbWord.bits = new short[16];
		
		for (int i = 0; i < 8; i++) {
			dumbWord.bits[i] = arr[1].bits[i];
		}

		for (int i = 0; i < 8; i++) {
			dumbWord.bits[i + 8] = arr[0].bits[i];
		}
		
		return dumbWord.toUnsignedInt();
	}
	
	public Data() {};
	
	public Data(int value, List<Token> source) throws AssemblerException {
		this();
		representInt(value, source);
	}
	
	public static void assertValidWord(int value, List<Token> source) throws AssemblerException {
		// Accepts -32768 through 65535, covering both signed and unsigned 16-bit forms; the .005
		// offset guards the truncating double-to-int cast.
		if (!(value < (int) (.005D + Math.pow(2, 16)) && value >= (int) (-Math.pow(2, 15) - .005D ))) {
			throw new AssemblerException("Value " + value + " takes more than 16 bits to represent", source);
		}
	}
	
	public static void assertValidByte(int value, List<Token> source) throws AssemblerException {
		// Same test for one byte: -128 through 255.
		if (!(value < (int) (.005D + Math.pow(2, 8)) && value >= (int) (-Math.pow(2, 7) - .005D ))) {
			throw new AssemblerException("Value " + value + " takes more than 8 bits to represent", source);
		}
	}
	
	public Data(int value) throws AssemblerException {
		this(value, new ArrayList<Token>());
	}
	
	public void representInt(int integer, List<Token> source) throws AssemblerException {
		// Clear bits
		for (int i = 0; i < bits.length; i++) {
			bits[i] = 0;
		}
		// Negative
		if (integer < 0) {
			String binaryDigits = Integer.toBinaryString(-integer);
			
			// Only the digit count of the magnitude is checked, so in 8 bits -128 (10000000)
			// passes.
			if (binaryDigits.length() > bits.length) {
				throw new AssemblerException("Expression takes more than 16 bits to represent", source);
			}
			// Place binary digits backward on bits
			for (int i = 0; i < binaryDigits.length(); i++) {
				bits[bits.length - 1 - i] = (short) (binaryDigits.charAt(binaryDigits.length() - 1 - i) - '0');
			}
			
			// Take the 2's complement of the magnitude
			ALU.complement(this);
			
			// Adding one after the complement finishes negation; e.g. -3 in 8 bits goes 00000011,
			// then 11111100, then 11111101.
			Data one = new Data();
			one.bits = new short[bits.length];
			one.bits[one.bits.length - 1] = 1;
			ALU.sum(this, one);
			
		} else { // Positive
			String binaryDigits = Integer.toBinaryString(integer);
			
			if (binaryDigits.length() > bits.length) {
				throw new AssemblerException("Expression takes more than 16 bits to represent", source);
			}
			for (int i = 0; i < binaryDigits.length(); i++) {
				bits[bits.length - 1 - i] = (short) (binaryDigits.charAt(binaryDigits.length() - 1 - i) - '0');
			}
		}
	}
	
	/**
	 * Weights bits[length-1] as 1, so 8 bits range 0..255 and 11111101 reads as 253.
	 */
	public int toUnsignedInt() {
		int decimalValue = 0;
		for (int i = bits.length - 1; i >= 0; i--) {
			decimalValue += bits[i] * Math.pow(2, bits.length - 1 - i);
		}
		return decimalValue;
	}
	
	public int toSignedInt()  {
		int magnitudeInteger = 0;
		boolean isNegative = false;
		
		Data d = new Data();
		// Works on a copy so negating the magnitude leaves this object's bits untouched.
		ALU.deepCopy(d, this);
		
		// A leading 1 means negative: complement plus one recovers the magnitude, e.g. 11111101
		// becomes 00000011, returned as -3.
		if (d.bits[0] == 1) {
			ALU.complement(d);
			
			Data one = new Data();
			one.bits = new short[d.bits.length];
			one.bits[one.bits.length - 1] = 1;
			ALU.sum(d, one);
			
			isNegative = true;
		}
		
		for (int i = d.bits.length - 1; i >= 0; i--) {
			magnitudeInteger += d.bits[i] * Math.pow(2, d.bits.length - 1 - i);	
		}
		
		if (isNegative) magnitudeInteger *= -1;
		return magnitudeInteger;
	}
}
