/*
 * Extends the GCPU hardware with a load that, while protected, answers ROM reads with a fixed
 * value instead of the stored data.
 */
package gcpu.simulator;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

import java.util.ArrayList;

public class HardwareExtension extends GCPU {
	private boolean passThrough;

	public HardwareExtension(boolean passThrough) {
		this.passThrough = passThrough;
	}
	
	public Data secureLoad(int address) {
		if(isProtected() && super.isROM(address)) {
			try {
				return new Data(255, new ArrayList<>());
			} catch(AssemblerException e) {
				throw new HardwareException(address, e);
			}
		} else {
			return super.load(address);
		}
	}
	
	public boolean isProtected() {
		if(!passThrough) return false;
		return false;
	}
}
