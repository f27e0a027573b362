/*
 * Base for machine instructions, which are parsed and assembled as statements and also decoded and
 * executed against a GCPU. matches recognises the mnemonic, either alone or after a label, and
 * hands operand parsing to nextMatch. firstPassAssembly reserves getInstructionSize bytes at the
 * current assembly address and registers any label. secondPassAssembly then writes the opcode at
 * that address and calls the subclass hook for operands.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.grammar.Constant;
import gcpu.backend.grammar.Identifier;
import gcpu.backend.grammar.Keyword;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.Statement;
import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public abstract class Instruction extends Statement {
	/**
	 * Set in the first pass and read in the second; operand bytes are written at offsets from it.
	 */
	protected int startAddress;
	protected int opcode;
	protected Identifier label;
	
	public Instruction(String name, int opcode) {
		super(name);
		this.opcode = opcode;
	}

	public void additionalFirstPassAssembly(Assembler assembler, GCPU cpu) throws AssemblerException {
		// override if needed
	}
	
	@Override
	public void firstPassAssembly(Assembler assembler, GCPU cpu) throws AssemblerException {
		
		startAddress = assembler.getAssemblyAddress();
		
		if (label != null) {
			Constant labelAddress = new Constant(startAddress);
			labelAddress.tokenSourceList.addAll(label.getTokenSource());
			assembler.addLabel(label.getName(), labelAddress);
		}

		// Each reserved byte must not already be allocated, and the address advances once per
		// byte, so the comment below spans exactly the instruction's size.
		for (int i = 0; i < getInstructionSize(); i++) {
			cpu.assertUnallocatedMemory(assembler, assembler.getAssemblyAddress(), tokenList);
			assembler.advanceAssemblyAddress();
		}
		
		assembler.addComment(startAddress, assembler.getAssemblyAddress() - startAddress, tokenList);
		additionalFirstPassAssembly(assembler, cpu);
	}
	
	public void additionalSecondPassAssembly(Assembler assembler, GCPU cpu) throws AssemblerException {
		// override if needed
	}

	@Override
	public void secondPassAssembly(Assembler assembler, GCPU cpu) throws AssemblerException {
		cpu.store(startAddress, new Data(opcode, getTokenList()));
		additionalSecondPassAssembly(assembler, cpu);
	}
	
	public abstract Statement nextMatch(Assembler assemblers, ParseList list) throws AssemblerException;

	@Override
	public Statement matches(Assembler assembler, ParseList list, GCPU cpu) throws AssemblerException {
		
		// check for keywords
		if (list.getOperator() instanceof Keyword) {
			if (list.getOperator().tokenSourceList.size() == 1) {
				if (nameMatches(list.getOperator().tokenSourceList.get(0).content)) {
					return nextMatch(assembler, list);
				}
			}
		}
		
		// check for labels
		else if (list.hasOperators(2)
				&& list.getOperator() instanceof Identifier
				&& list.getOperator(1) instanceof Keyword) {
			// An identifier directly before a keyword becomes this instruction's label; if the
			// name does not match or operand parsing fails, the pointer goes back to the
			// identifier.
			final int ptr = list.getPtr();
			final Identifier label = (Identifier)list.getOperator();
			list.advance();
				
			if (list.getOperator().tokenSourceList.size() == 1) {
				if (nameMatches(list.getOperator().tokenSourceList.get(0).content)) {
					Instruction ins = (Instruction) nextMatch(assembler, list);
					if (ins != null) {
						ins.label = label;
						return ins;
					}
				}
			}
			
			list.setPtr(ptr);
		}
		
		return null;
	}
	
	public int getInstructionSize() {
		return 1;
	}
	
	public abstract void execute(GCPU cpu) throws HardwareException;
	
	public abstract Instruction decode(GCPU cpu);

	public boolean opCodeMatch(int op) {
		return opcode == op;
	}

}
