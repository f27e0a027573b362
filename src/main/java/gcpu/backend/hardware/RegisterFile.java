/*
 * Holds two 8-bit general registers, two int index registers and a program counter starting at 0.
 */
package gcpu.backend.hardware;

public class RegisterFile {
	public Data[] generalRegisters = new Data[] {new Data(), new Data()};
	public int[] indexRegisters = new int[2];
	public int programCounter;
}
