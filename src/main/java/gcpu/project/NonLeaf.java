/*
 * A tree-view folder node, such as the MIF folder, that opens nothing when activated and reports
 * top-level status from its owning solution.
 */
package gcpu.project;

import gcpu.frontend.GuiFacade;

import javafx.scene.control.TreeItem;

class NonLeaf extends TreeItem<String> implements Openable {

	private Solution solution;
	
	@Override
	public void open(GuiFacade facade) {}
	
	@Override
	public boolean isTopLevel() {
		// A node built without a solution counts as not top level instead of failing.
		if (solution == null) {
			return false;
		}
		
		return solution.isTopLevelProject();
	}
	
	@Override
	public Solution getSolution() {
		return solution;
	}
	
	public NonLeaf(String content, Solution solution) {
		super(content);
	
		this.solution = solution;
	}	

}
