/*
 * Unchecked error for failed simulated memory access, carrying the failing address and the tokens
 * it traces to; every constructor puts the tokens into a new list.
 */
package gcpu.backend.hardware;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;

import java.util.ArrayList;
import java.util.List;

public class HardwareException extends RuntimeException {

	public List<Token> source;
	public int address;
	
	
	/**
	 * Reuses the AssemblerException's message and tokens, e.g. when setMemory cannot represent a
	 * value at that address.
	 */
	public HardwareException(int address, AssemblerException e) {
		super(e.getMessage());
		source = new ArrayList<Token>(e.source);
		this.address = address;
	}
	
	public HardwareException(String message, Token arg, int address) {
		super(message);
		this.address = address;
		this.source = new ArrayList<Token>();
		source.add(arg);
	}
	
	
	public HardwareException(String message, Token args[], int address) {
		super(message);
		this.address = address;
		this.source = new ArrayList<Token>();
		for (Token t: args) {
			source.add(t);
		}
	}
	
	public HardwareException(String message, List<Token> args, int address) {
		super(message);
		this.address = address;
		this.source = new ArrayList<Token>(args);
	}
}
