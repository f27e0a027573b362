/*
 * Runs the IDE's jobs end to end on a real window. Each test gets a new stage and a project saved
 * in a temporary folder, and adds solutions as the control bar would. It then edits, builds,
 * simulates, watches or moves tabs through GuiFacade, checking files on disk, the build report,
 * and editor and simulator state. fx hands one piece of work to the JavaFX thread and blocks until
 * it finishes; waitFor polls a condition there for what happens later, such as highlighting, error
 * hints or a stop at a breakpoint. Line numbers given to editors count from 0.
 */
package gcpu.frontend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import gcpu.backend.hardware.Data;
import gcpu.project.AssemblySolution;
import gcpu.project.CodeFile;
import gcpu.project.MifSolution;
import gcpu.project.Openable;
import gcpu.project.Project;
import gcpu.project.ProjectLoader;
import gcpu.project.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The IDE's jobs, run on the JavaFX thread through GuiFacade as Main joins it.
 */
class IdeJobsTest {

    static final String SIM = String.join("\n",
            "\tORG\t0",
            "start\tLDAA\t#5",
            "\tLDAB\t#$12",
            "\tSTAA\t$1000",
            "\tLDX\t#$1000",
            "\tLDAB\t0,X",
            "\tBNE\tstart");
    static final String MIF_HEADER = "DEPTH = 4096;\nWIDTH = 8;\nADDRESS_RADIX = HEX;\nDATA_RADIX = HEX;\nCONTENT\nBEGIN\n";

    /**
     * A new empty folder for each test, holding the project P.
     */
    @TempDir
    Path dir;
    GuiFacade facade;
    BorderPane view;
    Stage stage;
    Project project;

    @BeforeAll
    static void startToolkit() {
        try {
            // The toolkit can be started only once per JVM, so a second start throws and is
            // ignored.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Started by an earlier test class.
        }
        // Without this, hiding each test's only stage would shut the toolkit down for the tests
        // after it.
        Platform.setImplicitExit(false);
    }

    /**
     * FutureTask rethrows what the work throws, wrapped in ExecutionException, and get fails after
     * 20 seconds. Called from the JavaFX thread itself, it would wait out that timeout, as the
     * task could only run once the caller returned.
     */
    static <T> T fx(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    /**
     * Each check runs on the JavaFX thread while the sleep between checks runs on the test thread,
     * so FX work keeps going; after 15 seconds the test fails.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!fx(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            Thread.sleep(50);
        }
    }

    @BeforeEach
    void start() throws Exception {
        // Saving right away creates the project folder and its P.prj2 file, which later reads of
        // the project rely on.
        fx(() -> {
            facade = new GuiFacade(Settings.loadSettings());
            view = facade.generateView();
            stage = new Stage();
            stage.setScene(new Scene(view, 1200, 800));
            stage.show();
            project = new Project("P", dir.toString());
            facade.setProject(project);
            project.save();
            return null;
        });
    }

    @AfterEach
    void close() throws Exception {
        fx(() -> {
            // Hiding is enough between tests, since implicit exit is off.
            stage.hide();
            return null;
        });
    }

    /** What ControlBar's "New Solution" does for an assembly solution, then the file's text. */
    CodeFile addAssembly(String name, String source) throws Exception {
        // The solution is added, saved and shown in the explorer before the file's text is
        // written; the CodeFile returned is the solution's main assembly file.
        return fx(() -> {
            AssemblySolution solution = new AssemblySolution(name, project.getProjectPath(), false);
            CodeFile main = new CodeFile(name + ".asm", solution, "");
            solution.setMainAssembly(main);
            project.addSolution(solution, facade);
            project.save();
            project.buildView(facade);
            facade.updateProjectView();
            main.saveText(source);
            return main;
        });
    }

    CodeFile[] addMif(String name, String rom, String ram) throws Exception {
        return fx(() -> {
            MifSolution solution = new MifSolution(name, project.getProjectPath(), false);
            // The ROM file is set before the RAM file, and both texts are written through saveText
            // only after the solution is saved.
            CodeFile[] files = {new CodeFile("rom.mif", solution, "MIF"), new CodeFile("ram.mif", solution, "MIF")};
            solution.setRom(files[0]);
            solution.setRam(files[1]);
            project.addSolution(solution, facade);
            project.save();
            files[0].saveText(rom);
            files[1].saveText(ram);
            return files;
        });
    }

    AssemblerCodeEditor open(CodeFile file) throws Exception {
        // After open, generateTab(null) yields the file's tab, whose CodeEditorWrapper holds the
        // editor under test.
        AssemblerCodeEditor editor = fx(() -> {
            file.open(facade);
            return ((CodeEditorWrapper) file.generateTab(null).getContent()).mainEditor;
        });
        settle();
        return editor;
    }

    /** Lets the highlighting that an editor queues on the JavaFX thread finish first. */
    static void settle() throws Exception {
        // Each empty task queued here runs only after what was queued before it, so three round
        // trips drain the work the editor queued in between.
        for (int i = 0; i < 3; i++) {
            fx(() -> null);
        }
    }

    /** The file tab selected in the workspace, as the Project Explorer's double-click leaves it. */
    DraggableTab selectedFileTab() {
        // A group may sit inside a VBox as its first child. Tabs without a file are skipped, and
        // the first group whose selected tab has a file wins.
        for (Node item : facade.getWorkspace().getItems()) {
            TabPane group = (TabPane) (item instanceof VBox ? ((VBox) item).getChildren().get(0) : item);
            Tab tab = group.getSelectionModel().getSelectedItem();
            if (tab instanceof DraggableTab && ((DraggableTab) tab).getFile() != null) {
                return (DraggableTab) tab;
            }
        }
        return null;
    }

    Openable leaf(Project p, int solution, int... path) {
        // path gives child indexes below the solution's node: leaf(loaded, 1, 0, 1) is the second
        // solution's first child's second child, ram.mif.
        TreeItem<?> item = ((TreeView<?>) p.getView()).getRoot().getChildren().get(solution);
        for (int i : path) {
            item = item.getChildren().get(i);
        }
        return (Openable) item;
    }

    TabPane tabs(Node split, int index) {
        return (TabPane) ((SplitPane) split).getItems().get(index);
    }

    /** The Project/Register and Watch explorers, beside the workspace. */
    Node rightPanel() {
        // The centre is a split whose first item is another split: workspace first, then this
        // right panel.
        return ((SplitPane) ((SplitPane) view.getCenter()).getItems().get(0)).getItems().get(1);
    }

    String report() throws Exception {
        return fx(() -> {
            // The report is the first tab of the centre split's second item, a scrolling VBox of
            // Text lines, joined here with newlines.
            ScrollPane pane = (ScrollPane) tabs(view.getCenter(), 1).getTabs().get(0).getContent();
            return ((VBox) pane.getContent()).getChildren().stream().map(n -> ((Text) n).getText()).collect(Collectors.joining("\n"));
        });
    }

    static void mouseClick(Node target, int clicks) {
        // A click of the primary button, with the given click count, the button marked down and
        // the pointer still since press; all coordinates are 0.
        Event.fireEvent(target, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, clicks, false, false, false, false, true, false, false, true, false, false, null));
    }

    void click(String button) throws Exception {
        fx(() -> {
            // bindButtons maps a button name to its node in the control bar.
            mouseClick(((ControlBar) view.getTop()).bindButtons.get(button), 1);
            return null;
        });
    }

    void playTo(int address) throws Exception {
        fx(() -> {
            facade.play();
            return null;
        });
        // Done only when the simulation has stopped at exactly that address, so a stop elsewhere
        // keeps it waiting.
        waitFor(() -> facade.isAtBreakpoint() && facade.getApparentProgramCounter() == address);
    }

    /** A click on the line number of a line holding an instruction. */
    BreakpointLabel setBreakpoint(AssemblerCodeEditor editor, int line) throws Exception {
        // Waits until highlighting marks character 2 of the line, inside the mnemonic of a
        // tab-indented line, as a keyword. Only then is the line's label taken from the graphic
        // factory and clicked.
        waitFor(() -> editor.getStyleOfChar(line, 2).contains("keyword"));
        return fx(() -> {
            BreakpointLabel label = (BreakpointLabel) editor.getParagraphGraphicFactory().apply(line);
            mouseClick(label, 1);
            return label;
        });
    }

    /** The view's laid-out cell of the type that passes the test. */
    static <T extends Node> T cell(Parent view, Class<T> type, Predicate<T> test) throws Exception {
        // lookupAll finds only cells that exist after layout, so the view is laid out on each try;
        // the final lookup returns the cell that passed.
        Callable<T> find = () -> {
            view.layout();
            return view.lookupAll(".cell").stream().filter(type::isInstance).map(type::cast).filter(test).findFirst().orElse(null);
        };
        waitFor(() -> find.call() != null);
        return fx(find);
    }

    static void pressEnter(Node target) {
        // Fired straight at the node without needing focus: a KEY_PRESSED of ENTER with no
        // modifiers.
        Event.fireEvent(target, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
    }

    static int openFiles() throws Exception {
        // Counts this process's descriptors through /proc/self/fd, which exists only on Linux; the
        // listing's own handle is counted too.
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return (int) fds.count();
        }
    }

    // Jobs 2 to 4: new project and solutions, saved and opened again.
    @Test
    void projectWithSolutionsReopens() throws Exception {
        addAssembly("Prog", SIM);
        addMif("Mifs", "", "");
        // The project folder holds P.prj2, and the MIF solution gets a MIF folder of its own.
        assertTrue(Files.isRegularFile(dir.resolve("P/P.prj2")));
        assertTrue(Files.isDirectory(dir.resolve("P/Mifs/MIF")));

        String path = project.getProjectConfigPath().getPath();
        // Reading the saved config back gives the same solutions in order, with the assembly one
        // on top, and records this file as the last project in the settings.
        Project loaded = ProjectLoader.loadProject(path);
        fx(() -> {
            facade.setProject(loaded);
            return null;
        });
        assertTrue(loaded.getTopLevelSolution() instanceof AssemblySolution);
        assertEquals(List.of("Prog", "Mifs"), ((TreeView<?>) loaded.getView()).getRoot().getChildren().stream().map(item -> item.getValue()).collect(Collectors.toList()));
        assertEquals("ram.mif", ((TreeItem<?>) leaf(loaded, 1, 0, 1)).getValue());
        assertEquals(path, Settings.loadSettings().getLastProjectFile());

        // Deleting a solution closes the tab of its open file.
        DraggableTab tab = fx(() -> {
            // leaf(loaded, 0, 0) is the assembly solution's main file; opening it from the
            // explorer leaves its tab selected.
            leaf(loaded, 0, 0).open(facade);
            return selectedFileTab();
        });
        fx(() -> {
            loaded.getTopLevelSolution().closeAllActiveEditors(facade);
            return null;
        });
        // A tab with no TabPane has been taken out of the workspace.
        assertNull(tab.getTabPane());
    }

    // Jobs 5, 6 and 15: open from the explorer, paste, breakpoint, save, reopen, close.
    @Test
    void editedFileSavesWithBreakpoints() throws Exception {
        // The paste button replaces the selected text with the clipboard, so the file ends up
        // holding exactly text.
        addAssembly("Prog", "\tORG\t0\n");
        String text = "\tORG\t0\n\tLDAA\t#1\n\tLDAB\t#2";
        AssemblerCodeEditor editor = fx(() -> {
            leaf(project, 0, 0).open(facade);
            return ((CodeEditorWrapper) selectedFileTab().getContent()).mainEditor;
        });
        settle();
        fx(() -> {
            facade.setFocusedEditor(editor);
            editor.selectAll();
            Clipboard.getSystemClipboard().setContent(Map.of(DataFormat.PLAIN_TEXT, text));
            return null;
        });
        click("paste");
        BreakpointLabel label = setBreakpoint(editor, 2);
        assertTrue(((StackPane) label.getGraphic()).getChildren().stream().anyMatch(n -> n instanceof Circle && n.isVisible()));
        fx(() -> {
            facade.saveAll();
            return null;
        });
        assertEquals(text, Files.readString(dir.resolve("P/Prog/Prog.asm")));

        Project loaded = ProjectLoader.loadProject(project.getProjectConfigPath().getPath());
        DraggableTab tab = fx(() -> {
            facade.setProject(loaded);
            leaf(loaded, 0, 0).open(facade);
            return selectedFileTab();
        });
        AssemblerCodeEditor reopened = ((CodeEditorWrapper) tab.getContent()).mainEditor;
        waitFor(() -> reopened.getBreakpoints().equals(List.of(2)));
        assertEquals(text, fx(reopened::getText));

        fx(() -> {
            // Exiting closes every open file and removes every tab group from the workspace.
            facade.exit();
            return null;
        });
        assertFalse(tab.getFile().isOpen());
        assertTrue(facade.getWorkspace().getItems().isEmpty());
    }

    // Job 7: a few moments after an edit the error is set and underlined.
    @Test
    void editShowsErrorHint() throws Exception {
        AssemblerCodeEditor editor = open(addAssembly("Prog", "\tORG\t0\n"));
        fx(() -> {
            editor.replaceText("\tORG\t0\n\tLDAA\t#999");
            return null;
        });
        waitFor(() -> editor.getErrors() != null && editor.getStyleOfChar(1, 8).contains("error"));
        assertEquals("The value 999 takes more than 8 bits to represent", editor.getErrors().getMessage());
    }

    // Job 8: a build writes the MIFs; a failing one writes nothing and reports where.
    @Test
    void buildWritesMifsOrReportsError() throws Exception {
        CodeFile main = addAssembly("Prog", SIM);
        fx(() -> {
            // A build of SIM writes a ROM that starts with LDAA #5 as 02 05. The empty RAM image
            // is written as one zero range over all 4096 bytes, [0000..0fff].
            facade.initiateBuild();
            return null;
        });
        String rom = Files.readString(dir.resolve("P/Prog/MIF/rom.mif"));
        assertTrue(rom.contains("0000\t\t:\t02;") && rom.contains("0001\t\t:\t05;"), rom);
        assertTrue(Files.readString(dir.resolve("P/Prog/MIF/ram.mif")).contains("[0000..0fff]\t:\t00;"));
        assertTrue(report().contains("Build complete."));
        // Reading a closed file, as the build does, keeps no file open.
        int before = openFiles();
        // Forty reads that each left a descriptor open would raise the count by about forty, so
        // fewer than twenty extra passes.
        for (int i = 0; i < 40; i++) {
            main.getText();
        }
        assertTrue(openFiles() < before + 20);

        AssemblerCodeEditor editor = open(main);
        fx(() -> {
            // The build uses the editor's unsaved text. The 999 sits on the third line, which the
            // report gives as lines: 3, and the ROM on disk keeps its earlier contents.
            editor.replaceText("\tORG\t0\n\tLDAA\t#1\n\tLDAB\t#999");
            facade.initiateBuild();
            return null;
        });
        assertEquals(rom, Files.readString(dir.resolve("P/Prog/MIF/rom.mif")));
        String report = report();
        assertTrue(report.contains("The value 999 takes more than 8 bits to represent") && report.contains("at Prog.asm")
                && report.contains("lines: 3"), report);
    }

    // Job 9: play stops at 0, then at a breakpoint; step; pause; stop.
    @Test
    void simulationStopsStepsAndEnds() throws Exception {
        AssemblerCodeEditor editor = open(addAssembly("Prog", SIM));
        setBreakpoint(editor, 5);
        // The first play stops at 0, and the editor stays read-only while the simulation lasts.
        playTo(0);
        assertFalse(editor.isEditable());
        // At 10, LDAB 0,X has not run yet: A is 5, B still $12 and X $1000, and STAA has written 5
        // to $1000.
        playTo(10);
        assertEquals(10, (int) fx(() -> facade.evaluateExpression("(PC)")));
        assertEquals(5, (int) fx(() -> facade.evaluateExpression("A")));
        assertEquals(0x12, (int) fx(() -> facade.evaluateExpression("B")));
        assertEquals(0x1000, (int) fx(() -> facade.evaluateExpression("X")));
        assertEquals(5, fx(() -> facade.getSimulationHardware().load(0x1000).toUnsignedInt()));

        fx(() -> {
            facade.step();
            return null;
        });
        // One step runs LDAB 0,X, so B becomes the 5 stored at $1000 and the stop moves to 12, the
        // BNE. start is 0, so start+2 gives 2.
        waitFor(() -> facade.isAtBreakpoint() && facade.getApparentProgramCounter() == 12);
        assertEquals(5, (int) fx(() -> facade.evaluateExpression("B")));
        assertEquals(2, (int) fx(() -> facade.evaluateExpression("start+2")));

        // Without its breakpoint the loop runs on until Pause.
        fx(() -> {
            editor.setParagraphStyle(5, Set.of());
            editor.registerBreakpoint();
            facade.play();
            return null;
        });
        assertFalse(facade.isAtBreakpoint());
        click("pause");
        waitFor(facade::isAtBreakpoint);

        // Stop ends the simulation: no stop remains, play is possible again and the editor is
        // editable.
        click("stop");
        assertFalse(facade.isAtBreakpoint());
        assertTrue(facade.isPlayable() && editor.isEditable());
        assertTrue(report().endsWith("Simulation terminated."));
    }

    @Test
    void hardwareExceptionEndsRun() throws Exception {
        // STAA $10 stores to address 16, outside RAM. The second play runs into it, and the
        // program counter reads -1 once the run has ended on the exception.
        addAssembly("Prog", "\tORG\t0\n\tSTAA\t$10");
        playTo(0);
        fx(() -> {
            facade.play();
            return null;
        });
        waitFor(() -> facade.getApparentProgramCounter() == -1);
        assertTrue(report().contains("Hardware Exception: Address used during store is outside the scope of RAM\n\tat address: 16"));
        assertTrue(facade.isPlayable());
    }

    // Job 9 for a MIF solution, and a MIF error reported on its file.
    @Test
    void mifSolutionSimulates() throws Exception {
        // The RAM text is not a valid header, so play reports the error against ram.mif and the
        // IDE stays ready to play.
        CodeFile[] files = addMif("Mifs", MIF_HEADER + "0 : 02 07 06 00 10 21 05;\nEND", "DEPTH = x;");
        fx(() -> {
            facade.play();
            return null;
        });
        assertTrue(report().contains("at ram.mif"));
        assertTrue(facade.isPlayable());

        fx(() -> {
            // With a valid RAM file, its address 0 loads at $1000 as 9. Two steps stop at 2 and
            // then 5, after which $1000 holds 7.
            files[1].saveText(MIF_HEADER + "0 : 09;\nEND");
            return null;
        });
        playTo(0);
        assertEquals(9, fx(() -> facade.getSimulationHardware().load(0x1000).toUnsignedInt()));
        for (int pc : new int[] {2, 5}) {
            fx(() -> {
                facade.step();
                return null;
            });
            waitFor(() -> facade.isAtBreakpoint() && facade.getApparentProgramCounter() == pc);
        }
        assertEquals(7, fx(() -> facade.getSimulationHardware().load(0x1000).toUnsignedInt()));
        click("stop");
    }

    // Jobs 10 to 12: edits at a stop show in the register and watch views; watch rows are kept.
    @Test
    void registerMemoryAndWatchEdits() throws Exception {
        AssemblerCodeEditor editor = open(addAssembly("Prog", SIM));
        setBreakpoint(editor, 5);
        playTo(0);
        playTo(10);
        // Tab 1 of the right panel's first group shows the registers, and a is the first register
        // of their first group; the watch view is the first tab of the second group.
        TreeView<?> registers = (TreeView<?>) tabs(rightPanel(), 0).getTabs().get(1).getContent();
        Register a = (Register) registers.getRoot().getChildren().get(0).getChildren().get(0);
        WatchView watch = (WatchView) tabs(rightPanel(), 1).getTabs().get(0).getContent();
        WatchData row = watch.rows.get(0);
        fx(() -> {
            // Register, memory and watch edits, then one refresh. The watch row X+1 gives $1001
            // and shows the 33 just stored there.
            a.commitChange(new Data(0x42), facade.getSimulationHardware());
            facade.setMemory(0x1001, new Data(0x33));
            row.expressionProperty().set("X+1");
            facade.kickOffUpdateSimulationViews();
            return null;
        });
        assertEquals(0x42, a.getData());
        assertEquals(0x42, (int) fx(() -> facade.evaluateExpression("A")));
        assertEquals(fx(() -> facade.formatStringPrefixed(0x1001, 0)), row.valueProperty().get());
        assertEquals(fx(() -> facade.formatStringPrefixed(0x33, 2)), row.memoryProperty().get());

        // Watch rows are written to the enrichment settings, so the changed expression is read
        // back.
        List<?> kept = fx(() -> Settings.loadEnrichment(facade).getWatchData());
        assertEquals("X+1", ((WatchData) kept.get(0)).expressionProperty().get());

        // Enter on a cleared row removes that row alone; Enter on the blank last row adds none.
        fx(() -> {
            watch.rows.setAll(new WatchData(facade), new WatchData(facade), new WatchData(facade));
            watch.rows.get(0).expressionProperty().set("X+1");
            watch.rows.get(1).expressionProperty().set("Y");
            return null;
        });
        // Rows start as X+1, Y and blank. Clearing row 0 removes it, leaving Y then blank.
        // Clearing the blank row 1 leaves it in place, so Y and blank remain.
        for (int index : new int[] {0, 1}) {
            ExpressionCell edited = cell(watch, ExpressionCell.class, c -> c.getIndex() == index);
            TextField field = fx(() -> {
                edited.startEdit();
                return (TextField) edited.getGraphic();
            });
            fx(() -> {
                field.setText("");
                pressEnter(field);
                return null;
            });
            assertNull(fx(edited::getGraphic));
            // Waits until the cell at this index shows the row now there; the second Enter on the
            // detached field must not remove that row as well.
            cell(watch, ExpressionCell.class, c -> c.getIndex() == index && c.getTableRow().getItem() == watch.rows.get(index));
            fx(() -> {
                pressEnter(field);
                return null;
            });
        }
        assertEquals(List.of("Y", ""), fx(() -> watch.rows.stream().map(r -> r.expressionProperty().get()).collect(Collectors.toList())));

        // A PC edit committed with Enter moves the focus and leaves nothing behind on the FX thread.
        List<Throwable> thrown = new ArrayList<>();
        Register pc = (Register) registers.getRoot().getChildren().get(2).getChildren().get(0);
        fx(() -> {
            // Exceptions thrown on the FX thread during the edit are collected here, and the
            // handler is removed after settle.
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
            // Expanding every group and showing the registers tab lets the PC cell be laid out and
            // found.
            registers.getRoot().getChildren().forEach(group -> group.setExpanded(true));
            tabs(rightPanel(), 0).getSelectionModel().select(1);
            return null;
        });
        TextFieldTreeCellImpl pcCell = cell(registers, TextFieldTreeCellImpl.class, c -> c.getTreeItem() == pc);
        TextField field = fx(() -> {
            pcCell.startEdit();
            ((TextField) pcCell.getGraphic()).requestFocus();
            return (TextField) pcCell.getGraphic();
        });
        waitFor(field::isFocused);
        fx(() -> {
            // The label start evaluates to 0, so the PC moves from 10 to 0.
            field.setText("start");
            pressEnter(field);
            return null;
        });
        settle();
        fx(() -> {
            Thread.currentThread().setUncaughtExceptionHandler(null);
            return null;
        });
        // No exception escaped on the FX thread, and the PC holds the committed value.
        assertEquals(List.of(), thrown);
        assertEquals(0, fx(pc::getData));

        click("stop");
    }

    // Job 13: view settings are kept in the settings file.
    @Test
    void viewSettingsAreKept() throws Exception {
        AssemblerCodeEditor editor = open(addAssembly("Prog", SIM));
        fx(() -> {
            // Each setter is saved at once: a fresh load of the settings sees all three values,
            // and the editor's style carries the 16pt size.
            facade.setCodeFontSize(16);
            facade.setReportFontSize(14);
            facade.setIntegerFormat(Settings.IntegerRenderings.DECIMAL);
            return null;
        });
        Settings kept = Settings.loadSettings();
        assertEquals(16, kept.getCodeFontSize());
        assertEquals(14, kept.getBuildReportFontSize());
        assertEquals(Settings.IntegerRenderings.DECIMAL, kept.getIntegerFormatStyle());
        assertTrue(editor.getStyle().contains("16pt"));
        // DECIMAL renders 255 as plain 255; HEX renders it as $FF.
        assertEquals("255", facade.formatStringPrefixed(255, 2));
        fx(() -> {
            facade.setIntegerFormat(Settings.IntegerRenderings.HEX);
            return null;
        });
        assertEquals("$FF", facade.formatStringPrefixed(255, 2));
    }

    // Job 14: a tab moved to another group lives there; its old group goes once empty.
    @Test
    void tabMovesBetweenGroups() throws Exception {
        AssemblerCodeEditor editor = open(addAssembly("Prog", SIM));
        fx(() -> {
            // The appended newline, saved before the move, gives the editor undo history, which
            // must survive the move along with the text.
            editor.appendText("\n");
            facade.setFocusedEditor(editor);
            facade.saveAll();
            facade.addGroup();
            return null;
        });
        // addGroup adds a second group. Moving all of the first group's tabs into it empties the
        // first, which then leaves the workspace.
        List<Node> groups = List.copyOf(facade.getWorkspace().getItems());
        TabGroup first = (TabGroup) groups.get(0);
        TabGroup second = (TabGroup) groups.get(1);
        List<Tab> moved = List.copyOf(first.getTabs());
        DraggingTabPaneSupport support = new DraggingTabPaneSupport();
        fx(() -> {
            for (Tab tab : moved) {
                assertTrue(support.moveTab((DraggableTab) tab, second));
            }
            return null;
        });
        assertEquals(List.of(second), facade.getWorkspace().getItems());
        // Index 1 of moved is the file's tab, and it is the one selected in the new group after
        // the moves.
        DraggableTab fileTab = (DraggableTab) moved.get(1);
        assertTrue(second.getSelectionModel().getSelectedItem() == fileTab && editor.isUndoAvailable());
        assertEquals(SIM + "\n", editor.getText());

        fx(() -> {
            // Close the group's own tab first, so only the moved tabs can empty it.
            for (Tab tab : List.copyOf(second.getTabs())) {
                // Each tab is removed and then sent CLOSED_EVENT, so the file's tab closes its
                // file and the emptied group leaves the workspace.
                second.getTabs().remove(tab);
                Event.fireEvent(tab, new Event(Tab.CLOSED_EVENT));
            }
            return null;
        });
        assertFalse(fileTab.getFile().isOpen());
        assertTrue(facade.getWorkspace().getItems().isEmpty());
    }
}
