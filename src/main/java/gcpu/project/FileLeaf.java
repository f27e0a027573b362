package gcpu.project;

import gcpu.frontend.GuiFacade;

import javafx.scene.control.TreeItem;

/**
 * This is a leaf in the tree view that represents a code file
 * It is linked to a file that is opened when the leaf is opened
 * 
 *
 */
class FileLeaf extends TreeItem<String> implements Openable {

	/**
	 * the code file open() is called on when the file leaf is opened, to open that file to a tab
	 * 
	 */
	public CodeFile mainAssembly;
	
	protected Solution solution;
	
	/**
	 * This method is called when the code file is opened by the facade
	 * It passes the call along to the code file to open, and flip to the tab
	 * 
	 */
	@Override
	public void open(GuiFacade facade) {
		// open does nothing if a tab already exists, so flipping still brings an open file to the
		// front.
		mainAssembly.open(facade);
		facade.flipToFile(mainAssembly);
	}
	
	@Override
	public boolean isTopLevel() {
		// Asks whether the project is top level, not this single file.
		return solution.isTopLevelProject();
	}
	
	@Override
	public Solution getSolution() {
		return solution;
	}
	
	/**
	 * Creates a new leaf
	 * Leaves open files when clicked upon
	 * 
	 * @param solution the solution this file belongs to 
	 * @param mainAssembly the assembly file the leaf will open
	 * @param content a string representing the name of the file to display on the leaf
	 */
	public FileLeaf(Solution solution, CodeFile mainAssembly, String content) {
		super(content);
		this.mainAssembly = mainAssembly;
		this.solution = solution;
	}

}
