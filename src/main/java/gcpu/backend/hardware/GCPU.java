/*
 * Simulates CPU state: two general byte registers, two int index registers, a program counter and
 * a sparse map from address to byte. Addresses 0..4095 are ROM and 4096..8191 are RAM; safeStore
 * accepts only RAM while safeLoad accepts either and reads unwritten addresses as zero without
 * adding them. decodeByte and decodeWord fetch at the program counter and advance it past what
 * they read. Simulation range failures surface as the unchecked HardwareException, while the
 * assembler-side check throws AssemblerException.
 */
package gcpu.backend.hardware;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GCPU {
	private RegisterFile registers = new RegisterFile();
	/**
	 * Only written addresses have entries; the TreeMap keeps them in address order.
	 */
	private Map<Integer, Data> memory = new TreeMap<Integer, Data>();
	
	/**
	 * Loads the array from address 0 upward; a value whose binary form is wider than 8 bits is
	 * rethrown as HardwareException carrying its index.
	 */
	public void setMemory(int[] start) {
		for (int i = 0; i < start.length; i++) {
			try {
				memory.put(i, new Data(start[i], new ArrayList<Token>()));
			} catch (AssemblerException e) {
				throw new HardwareException(i, e);
			}
		}
	}
	
	public int getDefaultMemoryValue() {
		return 0;
	}
	
	public int getX() {
		return registers.indexRegisters[0];
	}
	
	public int getY() {
		return registers.indexRegisters[1];
	}
	
	public void setX(int value) {
		registers.indexRegisters[0] = value;
	}
	
	public void setY(int value) {
		registers.indexRegisters[1] = value;
	}
	
	/**
	 * Stores a copy, so later changes to the caller's Data do not reach memory.
	 */
	public void store(int index, Data data) {
		Data deepCopy = new Data();
		ALU.deepCopy(deepCopy, data);
		memory.put(index, deepCopy);
	}
	
	/**
	 * Returns the stored object itself, or null for an address never written.
	 */
	public Data load(int index) {
		return memory.get(index);
	}
	
	public void safeStore(int index, Data data, List<Token> source) throws HardwareException {
		if (!isRAM(index)) {
			throw new HardwareException("Address used during store is outside the scope of RAM", source, index);
		}
		
		Data deepCopy = new Data();
		ALU.deepCopy(deepCopy, data);
		
		store(index, deepCopy);
	}
	
	public Data safeLoad(int index, List<Token> source) throws HardwareException {
		if (!isInScope(index)) {
			throw new HardwareException("Address used during load is outside the scope of RAM or ROM", source, index);
		}
		if (!memory.containsKey(index)) {
			try {
				return new Data(getDefaultMemoryValue(), source);
			} catch (AssemblerException e) {
				throw new HardwareException(index, e);
			}
		} else {
			// Returns the live stored object, so mutating it changes memory; the zero default
			// above is a fresh object not kept in the map.
			return memory.get(index);
		}
	}
	
	/**
	 * True when memory holds the address or the assembler has reserved it.
	 */
	public boolean checkIfValue(Assembler asm, int index) {
		return memory.containsKey(index) || asm.checkMemoryReserved(index);
	}
	
	public boolean checkIfValueInMemory(int index) {
		return memory.containsKey(index);
	}
	
	public boolean containsMemoryInRange(int min, int max) {
		for (Map.Entry<Integer, Data> entry: memory.entrySet()) {
			if (entry.getKey() >= min && entry.getKey() <= max) {
				return true;
			}
		}
		return false;
	}
	
	public int memSize() {
		return memory.size();
	}
	
	public boolean isROM(int index) {
		return getRomStart() <= index && index <= getRomEnd();
	}
	
	public boolean isRAM(int index) {
		return getRamStart() <= index && index <= getRamEnd();
	}
	
	public boolean isInScope(int index) {
		return isROM(index) || isRAM(index);
	}
	
	/**
	 * Range failure is reported before the allocation check.
	 */
	public void assertUnallocatedMemory(Assembler asm, int index, List<Token> source) throws AssemblerException {
		if (!isRAM(index) & !isROM(index)) {
			throw new AssemblerException("Address is outside the range of RAM and ROM", source);
		} else if (checkIfValue(asm, index)) {
			throw new AssemblerException("Address has already been allocated", source);
		}
	}
	
	public Data getA() {
		return registers.generalRegisters[0];
	}

	public Data getB() {
		return registers.generalRegisters[1];
	}
	
	public void advanceProgramCounter(int value) {
		registers.programCounter += value;
	}
	
	public int getProgramCounter() {
		return registers.programCounter;
	}
	
	public void setProgramCounter(int value) {
		registers.programCounter = value;
	}
	
	public Data decodeByte() {
		Data d = safeLoad(getProgramCounter(), new ArrayList<Token>());
		advanceProgramCounter(1);
		return d;
	}
	
	/**
	 * Index 0 is the byte at the program counter, matching the low-byte-first order of wordFactory
	 * and wordToInt.
	 */
	public Data[] decodeWord() {
		Data[] args = new Data[] {
				safeLoad(getProgramCounter(), new ArrayList<Token>()),
				safeLoad(getProgramCounter() + 1, new ArrayList<Token>())
		};
		advanceProgramCounter(2);
		return args;
	}
	
	public int getRomStart() {
		return 0;
	}
	
	public int getRomEnd() {
		// 2^12 - 1 = 4095; the .005 offset guards the truncating cast.
		return (int) (.005D + Math.pow(2, 12)) - 1;
	}
	
	public int getRamStart() {
		return (int) (.005D + Math.pow(2, 12));
	}
	
	public int getRamEnd() {
		return (int) (.005D + Math.pow(2, 13)) - 1;
	}
	
	/**
	 * Equal sizes plus every key here being present and bit-equal in the other mean both maps hold
	 * the same keys and values.
	 */
	public boolean sameMemory(GCPU other) {
		if (other.memory.size() != memory.size()) return false;
		for (Map.Entry<Integer, Data> entry: memory.entrySet()) {
			if (!other.checkIfValueInMemory(entry.getKey())) {
				return false;
			}
			if (!ALU.compare(entry.getValue(), other.memory.get(entry.getKey()))) {
				return false;
			}
		}		
		return true;
	}
}
