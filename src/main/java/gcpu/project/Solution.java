package gcpu.project;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Mif;
import gcpu.backend.assembler.Token;
import gcpu.frontend.AssemblerCodeEditor;
import gcpu.frontend.GuiFacade;
import gcpu.frontend.Icons;
import gcpu.simulator.ActiveBreakPoint;
import gcpu.simulator.HardwareExtension;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;

import javafx.geometry.Insets;
import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

/**
 * A solution is a collection of code files which go together
 *
 * The given view can be opened in the code editor, and disabled.  One
 * can be set to a top level project which the simulator can run
 */
public abstract class Solution implements Serializable{

    /**
     * Retrieves this instance's hardware sub-system
     * @return The object for all potential hardware for the user's solution
     */
    public abstract HardwareExtension hardwareFactory();

    protected String solutionName; // The name of this solution

    protected File projectDir; // The parent project dir for this solution

    /**
     * Set to true when this solution is the top level project to be compiled
     */
    private boolean isTopLevelProject;

    protected transient boolean disabledEditing; // Flag set to true when this solution is in a disabled ("locked") build mode (cannot be edited)

    protected transient int lastBuild; // The value of the last build invoked

    /**
     * Constructs a new solution
     * @param name The name of the project
     * @param projectDir The directory where all files for this project will be stored
     * @param isTopLevelProject Should this item be flagged as the top level for the user's solution
     */
    public Solution(String name, File projectDir, boolean isTopLevelProject){
        this.solutionName = name;
        this.projectDir = projectDir;
        Path path = Paths.get(projectDir.getPath(), name);
        File solutionDir = path.toFile();

        this.isTopLevelProject = isTopLevelProject;

        if (!solutionDir.isDirectory()){
            solutionDir.mkdir();
        }
        lastBuild = -2;
    }

    /**
     * Returns true when this solution is set as the top level project
     */
    public boolean isTopLevelProject() {
        return isTopLevelProject;
    }

    /**
     * Not a top level project
     */
    public void setNotTopLevelProject(){
        this.isTopLevelProject = false;
    }

    /**
     * Sets as the top level project
     */
    public void setTopLevelProject(){
        this.isTopLevelProject = true;
    }

    public abstract void updateViews(GuiFacade facade, HardwareExtension hardware);

    /**
     * Builds a code editor display for a given code file
     * @param workspace Main workspace (views)
     * @param file The file to build an editor/MIF dialog for
     */
    public abstract AssemblerCodeEditor buildCodeEditor(GuiFacade workspace, CodeFile file);

    /**
     * Adds the relevant child nodes to the tree view for the given treeItem
     */
    protected abstract void addMyChildren(TreeItem<String> parent, GuiFacade workspace);

    /**
     * Checks if the given file is the top level item of this solution
     * @return True if the file is the top level item
     */
    protected abstract boolean isTopLevel(CodeFile file);

    /**
     * Is this solution build-able
     * @return True if this item can be built
     */
    public abstract boolean isBuildable();

    /**
     * Called from update to notify a subNode to update
     */
    protected abstract void updateChildren();

    /**
     * Called when this solution is restored from disk to set transient fields
     */
    public abstract void buildSerialized();

    // ------------------ View code

    private transient NonLeaf view;

    /**
     * Builds the view for this object, this is run once for each solution.  Sub-items should be added to this
     * view
     */
    public void buildView(GuiFacade workspace){
        view = new NonLeaf(solutionName, this);
        addMyChildren(view, workspace);
    }

    /**
     * Updates the view to show if the project is set to be top level
     */
    public void update(){
        HBox graphics = new HBox();
        if (isTopLevelProject){
            graphics.getChildren().add(new ImageView(Icons.arrowIcon));
        }else{
            graphics.setPadding(new Insets(0,0,0,11));
        }
        graphics.getChildren().add(new ImageView(Icons.applicationIcon));
        view.setGraphic(graphics);
        updateChildren();
    }

    /**
     * Returns the view for this item
     */
    public TreeItem<String> getView() {
        return view;
    }

    // ------------------- View ends

    /**
     * Check if the given code file is part of this solution
     * @param file The file
     * @return True if this code file belongs
     */
    public abstract boolean containsCodeFile(CodeFile file);

    /**
     * Builds the solution, reporting errors through the UI
     * @return True if the build succeeded
     */
    public abstract boolean build(GuiFacade workspace);

    /**
     * Builds a mif file for the simulator based on the user's solution
     * @param gui The main workspace
     * @param hardwareMapping The hardware used by the simulation
     * @return The generated MIF or null on failure
     */
    public abstract Mif simulationBuild(GuiFacade gui, HardwareExtension hardwareMapping);

    /**
     * Returns a list of integer addresses which the breakpoint is to break on
     */
    public abstract List<Integer> getBreakpointAddresses(Mif mif);

    /**
     * Handles a hit breakpoint by showing any required view, the mif is supplied as an argument
     */
    public abstract void processHitBreakpoint(int address, HardwareExtension hardwareEvent, Mif mif, GuiFacade workspace, List<ActiveBreakPoint> breakpoints);

    /**
     * Disables all active editors of this solution
     */
    protected abstract void disableActiveEditors();

    /**
     * Makes all active editors of this solution enabled
     */
    protected abstract void enableActiveEditors();

    /**
     * Sets the solution in a read only mode, including the editors in the ui
     */
    public void disableEditors(){
        disabledEditing = true;
        disableActiveEditors();
    }

    /**
     * Enables editing of all views + editors for this solution
     */
    public void enableEditors(){
        disabledEditing = false;
        enableActiveEditors();
    }

    /**
     * Retrieves the value of the disabled editing flag
     */
    public boolean isDisabledEditing() {
        return disabledEditing;
    }

    /**
     * When invoked this function notifies the container that a AssemblerException occurred
     * and should show the report
     * @param mainAssembly The main assembly file
     * @param console THe console tab for the build report window
     * @param e The assembler exception
     */
    public void handleAssemblerException(CodeFile mainAssembly, GuiFacade console, AssemblerException e){
        mainAssembly.setError(e);
        mainAssembly.addErrorUnderline(e.source);

        // Report the error to the console
        console.addError(e.getMessage());
        console.addError("\t at " + mainAssembly.getName());

        if (e.source.size() > 0){
            TreeSet<Integer> relevantLines = new TreeSet<>();

            for (Token t: e.source){
                relevantLines.add(t.lineNo);
            }

            String lines = "";

            for (int line: relevantLines){
                if (lines.length() > 0){
                    lines += ", ";
                }
                lines += String.valueOf(line+1);
            }

            console.addError("\t lines: " + lines); // Note the +1 stops counting starting at zero
        }

        console.addError("\nBuild Terminated.");
    }

    /**
     * Handles the auto-complete hints for the given editor
     */
    public abstract void handleHints(String hintText, AssemblerCodeEditor editor, int hintNo);

    /**
     * Evaluates the expression provided
     * @param facade The workspace used for value lookup
     * @param expression The expression to evaluate
     * @return The evaluated expression
     */
    public abstract int evaluateExpression(GuiFacade facade, String expression, HardwareExtension hardware) throws AssemblerException;

    /**
     * Close all active editors associated with this solution
     */
    public abstract void closeAllActiveEditors(GuiFacade workspace);

    /**
     * Schedules an update to the auto-complete hint tool for this solution
     */
    public abstract void scheduleHints();
}
