package gcpu.project;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Lexer;
import gcpu.backend.assembler.Mif;
import gcpu.backend.assembler.Token;
import gcpu.backend.assembler.TokenList;
import gcpu.backend.grammar.Expression;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.RecursiveParser;
import gcpu.backend.grammar.Statement;
import gcpu.backend.grammar.StatementList;
import gcpu.frontend.AssemblerCodeEditor;
import gcpu.frontend.GuiFacade;
import gcpu.frontend.Icons;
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
 * Defines a single solution within the gator IDE projects structure, built from a single
 * assembly code file.
 */
public class AssemblySolution extends MifSolution implements Serializable
{
    /**
     * File that holds the user's main assembly code.
     */
    private CodeFile mainAssembly;
    private transient FileLeaf assemblyFileView;
    private transient Assembler assembler;

    public AssemblySolution(String solutionName, File projectDir, boolean isTopLevelProject)
    {
        super(solutionName, projectDir, isTopLevelProject);

        // Link to MIF directory so we know where to generate our MIF files.
        Path path = Paths.get(projectDir.getPath(), solutionName, "MIF");
        File solutionDir = path.toFile();
        if(!solutionDir.isDirectory())
            solutionDir.mkdir();
    }

    @Override public void closeAssembly(GuiFacade facade)
    {
        if(mainAssembly != null)
        {
            facade.closeFile(mainAssembly);
        }
    }

    @Override public void updateViews(GuiFacade facade, HardwareExtension hardware)
    {
        facade.updateSimulationViews(assembler, hardware);
    }

    @Override public int evaluateExpression(GuiFacade facade, String expression, HardwareExtension hardware) throws AssemblerException
    {
        Expression value = new Expression();
        TokenList t = Lexer.lexAssembly(expression);
        ParseList p = RecursiveParser.parse(t);
        RecursiveParser.parseNumericExpression(assembler, p, value, hardware,
                facade.getApparentProgramCounter());

        if(p.hasOperators() || t.hasToken())
        {
            throw new AssemblerException("Failed to fully parse expression", new ArrayList<>());
        }

        return value.compute(assembler);
    }

    @Override public void scheduleAssemblyHints()
    {
        if(mainAssembly != null)
            mainAssembly.scheduleHints();
    }

    @Override public AssemblerCodeEditor buildCodeEditor(GuiFacade facade, CodeFile file)
    {
        if(file == mainAssembly)
            return new AssemblerCodeEditor(facade, file);

        return super.buildCodeEditor(facade, file);
    }

    public void setMainAssembly(CodeFile mainAssembly)
    {
        this.mainAssembly = mainAssembly;
    }

    @Override protected void updateAssembly()
    {
        // Create the view that will display the assembly file.
        HBox graphics = new HBox();
        if(isTopLevel(mainAssembly))
            graphics.getChildren().add(new ImageView(Icons.arrowIcon));
        else
            graphics.setPadding(new Insets(0, 0, 0, 11));
        graphics.getChildren().add(new ImageView(Icons.assemblyIcon));

        assemblyFileView.setGraphic(graphics);
    }

    @Override protected boolean containsAssemblyCodeFile(CodeFile check)
    {
        if(mainAssembly == check)
            return true;
        return false;
    }

    @Override protected void addAssembly(TreeItem<String> view, GuiFacade facade)
    {
        assemblyFileView = new FileLeaf(this, mainAssembly, mainAssembly.getName());
        view.getChildren().add(assemblyFileView);
    }

    @Override protected void getAssemblyBreakpoints(List<Integer> toReturn)
    {
        if(mainAssembly != null)
        {
            List<Integer> breakPointLines = mainAssembly.getBreakpoints();
            for(int line : breakPointLines)
            {
                int parsedAddress = assembler.getAddressMapping(line);
                if(parsedAddress >= 0)
                    toReturn.add(parsedAddress);
            }
        }
    }

    @Override protected boolean isTopLevel(CodeFile f)
    {
        if(f == mainAssembly)
            return super.isTopLevelProject();
        return false;
    }

    /**
     * Encapsulates whether or not this solution can be compiled. Only the top level
     * solution is buildable.
     * @return True if buildable, false otherwise.
     */
    @Override public boolean isBuildable()
    {
        return super.isTopLevelProject();
    }

    @Override public void processHitBreakpointAssembly(int address, List<ActiveBreakPoint> bkpts)
    {
        List<Token> mapping = assembler.getMapping(address);
        mainAssembly.setHitBreakpoint(mapping);
        bkpts.add(new ActiveBreakPoint(mainAssembly, mapping));
    }

    @Override public HardwareExtension hardwareFactory()
    {
        return new HardwareExtension(false);
    }

    @Override public boolean build(GuiFacade facade)
    {
        if(mainAssembly.isBuildable())
        {
            if(mainAssembly.getVersionNumber() == lastBuild)
            {
                facade.clear();
                facade.addMessage("No changes left to build.");
                facade.addMessage("Build complete.");
                return true;
            }

            mainAssembly.save();
            facade.clear();
            facade.addMessage("Project build initiated for " + solutionName);
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = new Date();
            facade.addMessage("\tBuild started at " + dateFormat.format(date));
            facade.addMessage("\tBuild files: " + mainAssembly.getName() + "\n");
            HardwareExtension hardware = hardwareFactory();
            assembler = new Assembler();
            try
            {
                // Perform preliminary assembly on the base rom code in order to get all of the necessary
                // ROM data generated (e.g. address mappings).
                StatementList doInstructions = assembler.assemble(RecursiveParser.parse(Lexer.lexAssembly(mainAssembly.getText())), hardware);
                doInstructions.assertOrgStart();

                // Now that we have the proper mappings, do a full second pass to generate our MIF files.
                for(Statement s : doInstructions.statements)
                    s.secondPassAssembly(assembler, hardware);

                Mif rom = new Mif("Automated build for " + mainAssembly.getName());
                String romContents = rom.generate(hardware, assembler, hardware.getRomStart(), hardware.getRomEnd());
                String ramContents = rom.generate(hardware, assembler, hardware.getRamStart(), hardware.getRamEnd());

                // Generate MIF files if they do not exist within the project.
                boolean refreshProject = false;
                if(mifs[0] == null)
                {
                    CodeFile generatedROM = new CodeFile("rom.mif", this, "MIF");
                    setRom(generatedROM);
                    refreshProject = true;
                }
                else
                {
                    // Load up the contents of the file so we can update the view in case the user
                    // decides to look under the hood to see what we just generated.
                    mifs[0].overWriteEditorContents(romContents);
                }
                if(mifs[1] == null)
                {
                    CodeFile generatedRAM = new CodeFile("ram.mif", this, "MIF");
                    setRam(generatedRAM);
                    refreshProject = true;
                }
                else
                {
                    // Load up the contents of the file so we can update the view in case the user
                    // decides to look under the hood to see what we just generated.
                    mifs[1].overWriteEditorContents(ramContents);
                }
                if(refreshProject)
                    facade.saveProject();

                // Output the generated MIF files.
                facade.addMessage("\tWriting MIF/rom.mif");
                mifs[0].saveText(romContents);
                facade.addMessage("\tWriting MIF/ram.mif");
                mifs[1].saveText(ramContents);
                updateChildren();
                facade.addMessage("Build complete.");
                lastBuild = mainAssembly.getVersionNumber();
                return true;
            }
            catch(AssemblerException e)
            {
                handleAssemblerException(mainAssembly, facade, e);
                scheduleHints();
                return false;
            }
        }
        else
            return false;
    }

    /**
     * Attempts to identify any issues with respect to the active editor. Any error found is
     * posted back to the UI thread to be displayed in the editor.
     */
    @Override public void handleHints(String content, AssemblerCodeEditor toCheck, int versionNumber)
    {
        if(mainAssembly.containsEditor(toCheck))
        {
            HardwareExtension hardware = hardwareFactory();
            toCheck.clearError();

            Assembler assembler = new Assembler();
            try
            {
                // Perform preliminary assembly on the code in order to get all of the necessary
                // data generated (e.g. address mappings).
                StatementList doInstructions = assembler.assemble(RecursiveParser.parse(Lexer.lexAssembly(content)), hardware);
                doInstructions.assertOrgStart();

                // Now that we have the proper mappings, do a full second pass to catch any remaining errors.
                for(Statement s : doInstructions.statements)
                    s.secondPassAssembly(assembler, hardware);
            }
            catch(AssemblerException e)
            {
                // Since we have left our assembly run, make sure we are still a valid thing to do.
                Platform.runLater(() ->
                    {
                        if(versionNumber == toCheck.versionNumber)
                        {
                            toCheck.setError(e);
                            toCheck.addErrorUnderline(e.source);
                        }
                    });
            }
        }
        else
            super.handleHints(content, toCheck, versionNumber);
    }

    @Override protected void disableActiveEditorsAssembly()
    {
        mainAssembly.setDisabled();
    }

    @Override public void enableActiveEditorsAssembly()
    {
        mainAssembly.setEnabled();
    }
}
