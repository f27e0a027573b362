/*
 * Updatable component that can also be told a simulation has ended.
 */
package gcpu.simulator;

import gcpu.frontend.Updatable;

public interface Simulateable extends Updatable {	
	public void endSimulation();
}
