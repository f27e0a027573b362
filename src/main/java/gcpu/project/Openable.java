package gcpu.project;

import gcpu.frontend.GuiFacade;

/**
 * Tree items the facade can open, each tied to an optional solution.
 */
public interface Openable {

	
	/**
	 * Open the openable entity, and display it to the user
	 * 
	 * @param facade the facade is needed to add the element to the GUI
	 */
	public void open(GuiFacade facade);
	
	
	
	/**
	 * @return whether the project is the top-level project of the solution it belongs to
	 */
	public boolean isTopLevel();
	
	
	
	/**
	 * @return the solution the openable belongs to if such a solution exists
	 */
	public Solution getSolution();
}
