package gcpu.project;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Lexer;
import gcpu.backend.assembler.Mif;
import gcpu.backend.assembler.MifAssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.grammar.Expression;
import gcpu.backend.grammar.RecursiveParser;
import gcpu.frontend.AssemblerCodeEditor;
import gcpu.frontend.GuiFacade;
import gcpu.frontend.Icons;
import gcpu.frontend.MifCodeEditor;
import gcpu.simulator.ActiveBreakPoint;
import gcpu.simulator.HardwareExtension;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

/**
 * This class represents a MIF only solution.
 * 
 *
 */
public class MifSolution extends Solution implements Serializable {	
	
	/**
	 * These are code files for the MIF children of the project
	 * 
	 */
	protected CodeFile[] mifs = new CodeFile[2];
	
    /**
     * The MIF token is rooted at this TreeItem
     *
     */
	private transient TreeItem<String> mifsView;
	
	/**
	 * This is a list of MIF children wrt. to the GUI tree view
	 * 
	 */
	private transient TreeItem<String>[] mifChildren;
	
	/**
	 * This is called once at time of construction, but each time you load a project
	 * 
	 */
	@Override
	public void buildSerialized() {
		// Transient, so it is null after loading and must be re-created here before the tree is
		// built.
		mifChildren = new TreeItem[2];
	}
	
	/**
	 * mifs[0] is the ROM file and mifs[1] the RAM file throughout this class.
	 */
	public MifSolution(String solutionName, File projectDir, boolean isTopLevelProject) {
		super(solutionName, projectDir, isTopLevelProject);	
		
		buildSerialized();
		
		Path path = Paths.get(projectDir.getPath(), solutionName, "MIF");		
		File solutionDir = path.toFile();

		// mkdir creates only the MIF directory itself, not missing parents.
		if (!solutionDir.isDirectory()){
			solutionDir.mkdir();	
		}
	}
	
	/**
	 * Sets the primary rom MIF file for the MIF build
	 * 
	 * @param rom the primary rom MIF file
	 */
	public void setRom(CodeFile rom) {
		mifs[0] = rom;
	}
	
	/**
	 * Sets the primary ram MIF file for the MIF build
	 * 
	 * @param ram the primary ram MIF file
	 */
	public void setRam(CodeFile ram) {			
		mifs[1] = ram;
	}	
   
    /**
     * If you are extending MifSolution, the following will be used to recompute the assembly token
     *
     */
    protected void updateAssembly() { }
    
    @Override
    public void updateChildren() {
    	// Update assembly token
    	updateAssembly();
    	
    	// Update MIF token
    	
    	// Update MIF token's icon to contain a top-level indicator if appropriate
    	HBox mifGraphics = new HBox();
    	// Only the ROM file decides whether the MIF folder shows the top-level arrow.
    	if (mifs[0] != null && mifs[0].isTopLevel()) {
    		mifGraphics.getChildren().add(new ImageView(Icons.arrowIcon));
    	} else {
    		// The 11 px padding takes the place of the arrow so icons line up with items that
    		// carry it.
    		mifGraphics.setPadding(new Insets(0, 0, 0, 11));
    	}
    	
    	mifGraphics.getChildren().add(new ImageView(Icons.folderIcon));
    		
    	mifsView.setGraphic(mifGraphics);
    	
    	// Add any MIF children not yet added
    	for (int i = 0; i < mifs.length; i++) {
    		CodeFile file = mifs[i];
    		if (file != null) {    			
    			// Leaves are added once; later updates only refresh their icons. mifsView must
    			// already exist from addMyChildren.
    			if (mifChildren[i] == null) {
    				mifChildren[i] = new FileLeaf(this, file, file.getName());
    				mifsView.getChildren().add(mifChildren[i]);
    			}

    			HBox container = new HBox();
    			if (file != null && file.isTopLevel()) {
    				container.getChildren().add(new ImageView(Icons.arrowIcon));
    			} else {
    				container.setPadding(new Insets(0, 0, 0, 11));
    			}
    			
    			container.getChildren().add(new ImageView(Icons.mifIcon));
    			
    			mifChildren[i].setGraphic(container); 			
    		}
    	}        	    	    	
    }
       
    /**
     * This will be used to check for assembly children (of an overriding class)
     * Should check the designated assembly children and ignore the MIF children which are already checked
     * 
     * @param check the file to check for
     * @return whether check is an assembly child of this
     */
    protected boolean containsAssemblyCodeFile(CodeFile check) {
    	return false;
    }
    
    @Override
    public boolean containsCodeFile(CodeFile check) {
    	if (containsAssemblyCodeFile(check)) {
    		return true;
    	}
    	
    	for (int i = 0; i < mifs.length; i++) {
    		// Compared by identity, so an equal but distinct CodeFile does not match.
    		if (mifs[i] == check) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * If extending MifSolution, do your assembly children setup here
     * 
     * @param view the project's root on the tree view
     * @param facade the facade we need to properly construct CodeFiles
     */
    protected void addAssembly(TreeItem<String> view, GuiFacade facade) {}
	
    /**
     * Evaluates a numeric expression against the given hardware
     * 
     */
	@Override
	public int evaluateExpression(GuiFacade facade, String expression, HardwareExtension hardware) throws AssemblerException {
		Expression value = new Expression();
		Assembler fresh = new Assembler();
		
		// A new Assembler is used, so no symbols from an earlier build take part; the program
		// counter comes from the facade.
		RecursiveParser.parseNumericExpression(fresh, RecursiveParser.parse(Lexer.lexAssembly(expression)), value, hardware, facade.getApparentProgramCounter());
		
		return value.compute(fresh);			
	}
	
	@Override
	public void closeAllActiveEditors(GuiFacade facade) {
		if (mifs[0] != null) {
			facade.closeFile(mifs[0]);
		}
		
		if (mifs[1] != null) {
			facade.closeFile(mifs[1]);	
		}
		
		closeAssembly(facade);		
	}
	
	public void scheduleAssemblyHints() {}
	
	@Override
	public void scheduleHints() {
		for (CodeFile c : mifs) {
			if (c != null) {
				c.scheduleHints();
			}
		}
		
		scheduleAssemblyHints();
	}
	
	/**
	 * This method should create an enricher specific for the solution.
	 * 
	 * @return new hardware enrichment 
	 */
	@Override
	public HardwareExtension hardwareFactory() {
		return new HardwareExtension(true);
	}
		
	/**
	 * This method should close assembly files specific to overriding classes
	 * 
	 */
	public void closeAssembly(GuiFacade facade) {}

    @Override
    protected void addMyChildren(TreeItem<String> view, GuiFacade facade) {    	
    	addAssembly(view, facade);
    	
    	mifsView = new NonLeaf("MIF", this);
    	view.getChildren().add(mifsView);
    	
    	// add MIF children, if any (0 and 1 in MIF list)
    	for (int i = 0; i < mifs.length; i++) {
    		CodeFile file = mifs[i];
    		if (file != null) {
    			mifChildren[i] = new FileLeaf(this, file, file.getName());
    			mifsView.getChildren().add(mifChildren[i]);
    		}
    	}
        
    	update();
    }
    
	@Override
	protected boolean isTopLevel(CodeFile f) {
        // Both ROM and RAM are top level whenever the project is top level.
        if (mifs[0] != null && f == mifs[0] && super.isTopLevelProject()) {
        	return true;
        }
        
        if (mifs[1] != null && f == mifs[1] && super.isTopLevelProject()) {
        	return true;
        }
        
        return false;
	}

	@Override
	public boolean isBuildable() {
		return false;
	}

	@Override
	public Mif simulationBuild(GuiFacade facade, HardwareExtension hardware) {
		// Both ROM and RAM are needed; with either missing nothing is built and null is returned.
		if (mifs[0] == null || mifs[1] == null) {
			return null;
		}

		facade.clear();
		facade.addMessage("Simulation build initiated for " + solutionName);

   	 	DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	   	 Date date = new Date();
	   	 
   	 	facade.addMessage("\tBuild started at " + dateFormat.format(date));
   	 	facade.addMessage("\tBuild files: " + mifs[0].getName() + " and " + mifs[1].getName() + "\n");
   	 	
	   	 String romMifContent = null;
	   	 String ramMifContent = null;
	   	 
	   	 // Saved first so the files on disk match what is parsed.
	   	 mifs[0].save();
	   	 mifs[1].save();
	   	 
   		romMifContent = mifs[0].getText();
   		ramMifContent = mifs[1].getText();		
		
	   	 Mif parser  = null;	   	 
	   	 
	   	 try {
	   		 parser = new Mif(romMifContent, ramMifContent, hardware);
	   	 } catch (MifAssemblerException e) {
	   		 // File number 0 marks a ROM error; any other number is reported on the RAM file.
	   		 if (e.getFileNo() == 0)
	   			 handleAssemblerException(mifs[0], facade, e);
	   		 else 
	   			 handleAssemblerException(mifs[1], facade, e);
	   		 
	   		 scheduleHints();
	   		 // On a parse error the error is shown, hints are rescheduled and null is returned.
	   		 return null;
	   	 }
	   	 
		 facade.addMessage("Successfully parsed " + mifs[0].getName() + " and " + mifs[1].getName());
		 
		 return parser;
	}
	
	/**
	 * If you are overriding this class, override this method to get custom set breakpoints
	 * You can retrieve breakpoints on assembly files you registered in setup here
	 * This method's job effectively is to scan the code files for breakpoints, and return the resulting memory address if there is a breakpoint
	 * 
	 * @param toReturn toReturn to add addresses to
	 */
	protected void getAssemblyBreakpoints(List<Integer> toReturn) {}
	
	@Override
	public List<Integer> getBreakpointAddresses(Mif toScan) {
		List<Integer> toReturn = new ArrayList<Integer>();

		for (int i = 0; i < mifs.length; i++) {			
			// Only open files give breakpoints, as closed ones return an empty list.
			if (mifs[i] != null && mifs[i].isOpen()) {
				List<Integer> breakPointLines = mifs[i].getBreakpoints();

				for (int line : breakPointLines) {
					// i is passed as the file number (0 ROM, 1 RAM); a negative result means the
					// line maps to no address.
					int parsedAddress = toScan.getAddressFromToken(i, line);
					
					if (parsedAddress >= 0) {
						toReturn.add(parsedAddress);
					} 
				} 
			}
		} 	
		
		getAssemblyBreakpoints(toReturn);
		
		return toReturn;
	}
	
	public void processHitBreakpointAssembly(int address, List<ActiveBreakPoint> bkpts) {}
	
	/**
	 * This will be called for each file containing a breakpoint, when you hit a breakpoint at an address
	 * It will find the proper code position mapped by the MIF file, and set the breakpoint in the file accordingly
	 * 
	 * @param address the program counter
	 * @param hardware the hardware the simulator was simulating on
	 * @param mif the MIF file
	 * @param facade the simulator's facade we need to tell it to update the tables
	 * @param bkpts active breakpoints that have been hit/set
	 */
	@Override
	public void processHitBreakpoint(int address, HardwareExtension hardware, Mif mif, GuiFacade facade, List<ActiveBreakPoint> bkpts) {

		CodeFile relevantMIF = null;
		
		// ROM is checked before RAM.
		if (hardware.isROM(address)) {
			relevantMIF = mifs[0];									
		} else if (hardware.isRAM(address)) {
			relevantMIF = mifs[1];
		} 
		
		// The statement tokens at the address are both highlighted and kept as the active
		// breakpoint.
		List<Token> mapping = mif.getStatementTokensAtAddress(address);
		relevantMIF.setHitBreakpoint(mapping);
		
		bkpts.add(new ActiveBreakPoint(relevantMIF, mapping));
		
		processHitBreakpointAssembly(address, bkpts);

		updateViews(facade, hardware);
	}
	
	@Override
	public void updateViews(GuiFacade facade, HardwareExtension hardware) {
		facade.updateSimulationViews(new Assembler(), hardware);
	}

	@Override
	public boolean build(GuiFacade facade) {
		return false;
	}

	protected void disableActiveEditorsAssembly() { }
	
	@Override
	public void disableActiveEditors() {
		disableActiveEditorsAssembly();
		
 	   for (CodeFile file : mifs) {
 		   if (file != null) {
 			   file.setDisabled();
 		   }
 	   }
	}
	
	public void enableActiveEditorsAssembly() { }
	
	@Override
	public void enableActiveEditors() {
		enableActiveEditorsAssembly();
		
		for (CodeFile file : mifs) {
 		   if (file != null) {
 			   file.setEnabled();
 		   }
 	   }
	}
	
	@Override
	public AssemblerCodeEditor buildCodeEditor(GuiFacade facade, CodeFile file) {
		return new MifCodeEditor(facade, file);
	}
	
	@Override
	public void handleHints(String content, AssemblerCodeEditor toCheck, int versionNumber) {
		HardwareExtension hardware = hardwareFactory();
		
		toCheck.clearError();
				
		try {
			String romContents = null, ramContents = null; 
				
			// Only the edited file's text is checked; the other is passed as null.
			if (mifs[0] != null && mifs[0].containsEditor(toCheck)) {
				romContents = mifs[0].getText();
			} else if (mifs[1] != null && mifs[1].containsEditor(toCheck)) {
				ramContents = mifs[1].getText();
			}
			
			new Mif(romContents, ramContents, hardware);			
		} catch (AssemblerException e) {
			Platform.runLater(() -> {				
				// A result is shown only if the editor is still at the checked version, so hints
				// for older text are dropped.
				if (versionNumber == toCheck.versionNumber) {
					toCheck.setError(e);
					toCheck.addErrorUnderline(e.source);
				} 
			});
		}
	}
	
}
