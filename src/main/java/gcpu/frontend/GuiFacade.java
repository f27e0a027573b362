/*
 * Acts as the hub between the IDE's views and the simulator: it owns the control bar, build
 * report, workspace, register, memory and watch views, and each is built with a reference back to
 * it. The disabled states of the toolbar buttons in buttonBar.bindButtons double as state flags,
 * since isSaveable, isBuildable, isPlayable and isStepable just read them. activeSimulation is
 * null whenever no simulation runs; play creates one through initiateSimulation, a breakpoint
 * refreshes registered views and unlocks tabs, and endSimulation resets buttons and views.
 * generateView must run before setProject, addMessage or addError, because it creates projectTab
 * and southTabs.
 */
package gcpu.frontend;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.hardware.Data;
import gcpu.contracts.BuildReportInterface;
import gcpu.contracts.SettingsInterface;
import gcpu.contracts.WorkspaceInterface;
import gcpu.project.CodeFile;
import gcpu.project.Project;
import gcpu.project.Settings;
import gcpu.project.Solution;
import gcpu.simulator.HardwareExtension;
import gcpu.simulator.Simulate;
import gcpu.simulator.Simulateable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javafx.geometry.Orientation;
import javafx.geometry.Side;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;

public class GuiFacade implements WorkspaceInterface, BuildReportInterface, SettingsInterface {

	private final BuildReport report;
	private final ControlBar buttonBar;
	private final Workspace workspace;
	private final Settings settings;
	private final RegisterView registers;
	private final AddressViewWrapper memoryV;
	private final WatchViewWrapper watchView;
	private TabPane southTabs;
	/**
	 * Views notified through update when the integer display format changes.
	 */
	private List<Updatable> renderOnNumberFormatChange;
	/**
	 * Views refreshed at each breakpoint and told to end when the simulation views are disabled.
	 */
	private List<Simulateable> renderOnBreakpoint;
	/**
	 * Tabs unlocked at a breakpoint; the protected list is unlocked only when the simulated
	 * hardware is not protected.
	 */
	private List<Tab> enableTabOnBreakpoint, enableTabOnBreakpointProtected;
	private Project project;
	private Tab projectTab;
	/**
	 * Created on the first scheduleHints call, then shared by every editor.
	 */
	private ActiveTimer hintTimer;
	/**
	 * Null whenever no simulation runs; most simulation methods then do nothing or return a
	 * fallback value.
	 */
	private Simulate activeSimulation;

	/**
	 * setHandlers needs buttonBar, which is built first; enableBuildIfTopLevelSet returns at once
	 * here because no project is set yet.
	 */
	public GuiFacade(Settings settings) {
		this.settings = settings;
		this.renderOnBreakpoint = new ArrayList<>();
		this.renderOnNumberFormatChange = new ArrayList<>();
		this.enableTabOnBreakpoint = new ArrayList<>();
		this.enableTabOnBreakpointProtected = new ArrayList<>();
		this.buttonBar = new ControlBar(this);
		this.report = new BuildReport(this);
		this.workspace = new Workspace(this);
		this.registers = new RegisterView(this);
		this.memoryV = new AddressViewWrapper(this);
		this.watchView = new WatchViewWrapper(this);
		setHandlers();
		enableBuildIfTopLevelSet();
	}

	/**
	 * Returns -1 when no simulation is running.
	 */
	public int getApparentProgramCounter() {
		if (activeSimulation != null) {
			return activeSimulation.getApparentProgramCounter();
		}
		return -1;
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public void requestRenderOnBreakpoint(Simulateable toAdd) {
		this.renderOnBreakpoint.add(toAdd);
	}

	public void requestRenderOnNumberFormatChange(Updatable toAdd) {
		this.renderOnNumberFormatChange.add(toAdd);
	}

	public void setCodeFontSize(int toSet) {
		this.settings.setCodeFontSize(toSet);
		workspace.updateFontSize();
	}

	public boolean hasProject() {
		return project != null;
	}

	public Project getProject() {
		return project;
	}

	public void setReportFontSize(int toSet) {
		this.settings.setReportFontSize(toSet);
		this.report.updateFontSizes();
	}

	private void buildChildren() {
		if (project != null) {
			project.buildView(this);
		}
	}

	/**
	 * Requires generateView() to have created projectTab and a non-null project.
	 */
	public void updateProjectView() {
		enableBuildIfTopLevelSet();
		projectTab.setContent(project.getView());
	}

	/**
	 * A null project is ignored. Otherwise the path is stored in settings, and any simulation is
	 * ended and the editors are closed before the new project's view is built and shown. Editing
	 * tools are then disabled as if no editor had focus.
	 */
	public void setProject(Project toUse) {
		if (toUse != null) {
			settings.setLastProjectFile(toUse.getProjectConfigPath().getPath());
			endSimulation();
			workspace.closeAllEditors();
			project = toUse;
			buildChildren();
			updateProjectView();
			enableBuildIfTopLevelSet();
			setFocusedEditor(true);
			workspace.buildWelcome(this);
		}
	}

	public void exit() {
		workspace.closeAllEditors();
	}

	/**
	 * Builds the layout: the control bar on top, the workspace beside a vertical stack of
	 * project/register and watch tabs, and the build report and memory tabs below.
	 */
	public BorderPane generateView() {
		SplitPane rightPanel = new SplitPane();
		rightPanel.setOrientation(Orientation.VERTICAL);

		// Top Right Panel

		TabPane rightNorthPanel = new TabPane();
		rightNorthPanel.setSide(Side.RIGHT);
		if (project != null) {
			projectTab = new Tab("Project Explorer", project.getView());
		} else {
			projectTab = new Tab("Project Explorer");
		}
		projectTab.setClosable(false);
		rightNorthPanel.getTabs().add(projectTab);

		Tab registerTab = new Tab("Register Explorer", registers.getView());
		registerTab.setClosable(false);
		rightNorthPanel.getTabs().add(registerTab);

		// Bottom Right Panel

		TabPane rightSouthPanel = new TabPane();
		rightSouthPanel.setSide(Side.RIGHT);
		Tab watchTab = new Tab("Watch Explorer", watchView.getView());
		watchTab.setClosable(false);
		rightSouthPanel.getTabs().add(watchTab);

		// Core Panel

		BorderPane toReturn = new BorderPane();
		toReturn.setTop(buttonBar);
		SplitPane s = new SplitPane();
		rightPanel.getItems().addAll(rightNorthPanel, rightSouthPanel);
		s.getItems().addAll(workspace, rightPanel);
		SplitPane.setResizableWithParent(rightPanel, false);
		s.setDividerPositions(.8, .2);

		// South Panel

		SplitPane south = new SplitPane();
		south.setOrientation(Orientation.VERTICAL);
		south.setDividerPositions(.8, .2);
		south.getItems().add(s);
		southTabs = new TabPane();
		// The build report is added as the first tab, so the index 0 that addMessage and addError
		// select is this tab.
		Tab reportTab = new Tab("Build Report", report.getView());
		reportTab.setClosable(false);
		southTabs.getTabs().add(reportTab);
		Tab memoryTab = new Tab("Memory View", memoryV.getView());
		south.getItems().add(southTabs);
		memoryTab.setClosable(false);
		southTabs.getTabs().add(memoryTab);

		// Finish setting all up

		SplitPane.setResizableWithParent(southTabs, false);
		toReturn.setCenter(south);
		// This runs before the register and memory tabs join their lists, so they are disabled
		// explicitly below; the memory tab goes in the protected list.
		disableSimulationViews();
		enableTabOnBreakpointProtected.add(memoryTab);
		memoryTab.setDisable(true);
		enableTabOnBreakpoint.add(registerTab);
		registerTab.setDisable(true);
		enableBuildIfTopLevelSet();

		return toReturn;
	}

	public boolean isAtBreakpoint() {
		return activeSimulation != null && activeSimulation.atBreakpoint();
	}

	/**
	 * Throws AssemblerException with an empty token list when no simulation is running.
	 */
	public int evaluateExpression(String expression) throws AssemblerException {
		if (activeSimulation == null) {
			throw new AssemblerException("Not in a simulation", new ArrayList<Token>());
		}
		return activeSimulation.evaluateExpression(expression);
	}

	/**
	 * Play is enabled when a top-level solution exists and no simulation runs, and build also
	 * needs that solution to be buildable. With no project nothing changes; a missing solution or
	 * a running simulation disables both.
	 */
	public void enableBuildIfTopLevelSet() {
		if (project == null) {
			return;
		}
		if (project.getTopLevelSolution() != null && activeSimulation == null) {
			enablePlay();
			if (project.getTopLevelSolution().isBuildable()) {
				enableBuild();
			} else {
				disableBuild();
			}

		} else {
			disableBuild();
			disablePlay();

		}
	}

	/**
	 * Paste is re-enabled first. With no active editor it and the other editing tools are then
	 * disabled; with an editor only paste changes.
	 */
	public void setFocusedEditor(boolean noActiveEditor) {
		buttonBar.bindButtons.get("paste").setDisable(false);
		if (noActiveEditor) {
			this.buttonBar.bindButtons.get("save").setDisable(true);
			this.buttonBar.bindButtons.get("paste").setDisable(true);
			this.buttonBar.bindButtons.get("cut").setDisable(true);
			this.buttonBar.bindButtons.get("copy").setDisable(true);
			this.buttonBar.bindButtons.get("redo").setDisable(true);
			this.buttonBar.bindButtons.get("undo").setDisable(true);
		}
	}

	public void setMemory(int address, Data toSet) {
		if (activeSimulation != null) {
			activeSimulation.getSimulationHardware().store(address, toSet);
		}
	}

	/**
	 * Runs only with a project and no active simulation. Buttons switch to the running state and
	 * breakpoints are collected before start; if preBuild leaves the simulation unbuildable,
	 * postBuild runs and endSimulation discards it.
	 */
	public void initiateSimulation() {
		if (project != null && activeSimulation == null) {
			Solution solution = project.getTopLevelSolution();
			if (solution != null) {
				this.activeSimulation = new Simulate(solution, this);
				this.activeSimulation.preBuild();
				if (activeSimulation.buildable()) {
					this.buttonBar.bindButtons.get("play").setDisable(true);
					this.buttonBar.bindButtons.get("pause").setDisable(false);
					this.buttonBar.bindButtons.get("stop").setDisable(false);
					this.buttonBar.bindButtons.get("step").setDisable(true);
					activeSimulation.buildBreakpoints();
					activeSimulation.start();
				} else {
					activeSimulation.postBuild();
					this.endSimulation();
				}
			}
		}
	}

	public Settings.IntegerRenderings getIntegerFormat() {
		return this.settings.getIntegerFormatStyle();
	}

	/**
	 * Stores the new format first so every registered Updatable renders with it.
	 */
	public void setIntegerFormat(Settings.IntegerRenderings toSet) {
		this.settings.setIntegerFormat(toSet);
		for (Updatable u : renderOnNumberFormatChange) {
			u.update(this);
		}
	}

	/**
	 * Breakpoints are rebuilt in a live simulation and copied into the file; bumping the active
	 * editor's versionNumber and enabling save marks the change as unsaved.
	 */
	public void onBreakpointChange(AssemblerCodeEditor editor) {
		if (activeSimulation != null) {
			activeSimulation.buildBreakpoints();
		}
		editor.getFile().setVisualBreakpoints(editor.getBreakpoints());
		if (this.getActiveEditor() != null) {
			this.getActiveEditor().versionNumber++;
			this.enableSave();
		}
	}

	/**
	 * Requires a non-null project. isBuildable is checked before build runs, and the build button
	 * is disabled only when build returns true.
	 */
	public void initiateBuild() {
		Solution solution = project.getTopLevelSolution();
		if (solution != null && solution.isBuildable() && solution.build(this)) {
			this.disableBuild();
		}
	}

	/**
	 * Non-editable editors get no hints. The text is captured now, together with versionNumber,
	 * and passed to the shared timer.
	 */
	public void scheduleHints(AssemblerCodeEditor toScheduleFor, int versionNumber, CodeFile file) {
		if (toScheduleFor.isEditable()) {
			if (hintTimer == null) {
				hintTimer = new ActiveTimer();
			}
			hintTimer.schedule(toScheduleFor, toScheduleFor.getText(), versionNumber, file);
		}
	}

	/**
	 * Hardware is exposed only while paused at a breakpoint; otherwise null.
	 */
	public HardwareExtension getSimulationHardware() {
		if (activeSimulation != null && isAtBreakpoint()) {
			return activeSimulation.getSimulationHardware();
		}
		return null;
	}

	/**
	 * hardware must be non-null. Breakpoint views update first, then ordinary tabs unlock;
	 * protected tabs stay disabled when the hardware reports itself protected.
	 */
	public void updateSimulationViews(Assembler assembler, HardwareExtension hardware) {
		for (Simulateable s : renderOnBreakpoint) {
			s.update(this);
		}
		for (Tab t : enableTabOnBreakpoint) {
			t.setDisable(false);
		}
		if (!hardware.isProtected()) {
			for (Tab t : enableTabOnBreakpointProtected) {
				t.setDisable(false);
			}
		}
	}

	/**
	 * Does nothing unless a project, its top-level solution and a simulation all exist.
	 */
	public void kickOffUpdateSimulationViews() {
		if (this.project != null && this.project.getTopLevelSolution() != null && activeSimulation != null) {
			this.project.getTopLevelSolution().updateViews(this, this.activeSimulation.getSimulationHardware());
		}
	}

	public String formatStringPrefixed(int toFormat, int padding) {
		return settings.formatStringPrefixed(toFormat, padding);
	}

	public String formatStringPrefixed(Data toRender, int padding) {
		return settings.formatStringPrefixed(toRender, padding);
	}

	@Override
	public CodeFile getCodeFileFromEditor(AssemblerCodeEditor editor) {
		return workspace.getCodeFileFromEditor(editor);
	}

	@Override
	public TabGroup containsCodeFile(CodeFile toGet) {
		return workspace.containsCodeFile(toGet);
	}

	public TabGroup addFile(CodeFile toAdd) {
		return workspace.addFile(toAdd, this);
	}

	public void addGroup() {
		workspace.addGroup(this);
	}

	public void removeGroup(TabGroup toRemove) {
		workspace.removeGroup(toRemove);
	}

	public void setFocusedEditor(AssemblerCodeEditor toSet) {
		workspace.setFocusedEditor(toSet, this);
	}

	@Override
	public boolean hasActiveEditor() {
		return workspace.hasActiveEditor();
	}

	@Override
	public CodeFile getActiveCodeFile() {
		return workspace.getActiveCodeFile();
	}

	@Override
	public AssemblerCodeEditor getActiveEditor() {
		return workspace.getActiveEditor();
	}

	@Override
	public void flipToFile(CodeFile switchTo) {
		workspace.flipToFile(switchTo);
	}

	@Override
	public void addMessage(String messageContent) {
		southTabs.getSelectionModel().select(0);
		report.addMessage(messageContent);
	}

	@Override
	public void addError(String message) {
		southTabs.getSelectionModel().select(0);
		report.addError(message);
	}

	@Override
	public void clear() {
		report.clear();
	}

	@Override
	public int getBuildReportFontSize() {
		return settings.getBuildReportFontSize();
	}

	@Override
	public int getCodeFontSize() {
		return settings.getCodeFontSize();
	}

	public void setApparentPC(int newValue) {
		if (this.activeSimulation != null) {
			activeSimulation.setApparentPC(newValue);
		}
	}

	public void setBreakpointHit(int address) {
		if (this.activeSimulation != null) {
			this.activeSimulation.setExaminable(address);
		}
	}

	/**
	 * A click runs toRun on the active code file, then flips back to that file. The button is
	 * disabled after every click, even when no editor is active.
	 */
	public void addMouseDispatcher(String buttonName, DisaptchableFile toRun) {
		buttonBar.bindButtons.get(buttonName).setOnMouseClicked(me -> {
			if (workspace.hasActiveEditor()) {
				CodeFile currentFile = workspace.getActiveCodeFile();
				toRun.clickOperation(currentFile);
				workspace.flipToFile(currentFile);
			}
			buttonBar.bindButtons.get(buttonName).setDisable(true);
		});
	}

	/**
	 * Editor variant: runs toRun on the active editor and leaves the button's state unchanged.
	 */
	public void addMouseDispatcher(String buttonName, DisaptchableEditor toRun) {
		buttonBar.bindButtons.get(buttonName).setOnMouseClicked(me -> {
			if (workspace.hasActiveEditor()) {
				CodeFile currentFile = workspace.getActiveCodeFile();
				toRun.clickOperation(workspace.getActiveEditor());
				workspace.flipToFile(currentFile);
			}
		});
	}

	/**
	 * Installs the editor handler and disables the button straight away; it stays disabled until
	 * one of the enable methods is called.
	 */
	public void disableAfterMouseDispatcher(String buttonName, DisaptchableEditor toRun) {
		addMouseDispatcher(buttonName, toRun);
		buttonBar.bindButtons.get(buttonName).setDisable(true);
	}

	public void saveProject() {
		project.save();
	}

	public void step() {
		if (activeSimulation != null) {
			activeSimulation.step();
		}
		buttonBar.bindButtons.get("step").setDisable(true);
	}

	/**
	 * Saves only the active code file, if any, then the project, and disables save.
	 */
	public void saveAll() {
		if (getActiveCodeFile() != null) {
			getActiveCodeFile().save();
		}
		saveProject();
		disableSave();
	}

	/**
	 * Keyboard shortcuts use these checks, so a key works exactly when its button is enabled.
	 */
	public boolean isStepable() {
		return !buttonBar.bindButtons.get("step").isDisabled();
	}

	public boolean isPlayable() {
		return !buttonBar.bindButtons.get("play").isDisabled();
	}

	public boolean isSaveable() {
		return !buttonBar.bindButtons.get("save").isDisabled();
	}

	public boolean isBuildable() {
		return !buttonBar.bindButtons.get("build").isDisabled();
	}
	public boolean isRunnable() {
		return !buttonBar.bindButtons.get("play").isDisabled();
	}
	/**
	 * With no simulation this starts one. Otherwise it resumes from a breakpoint, switching
	 * buttons to the running state and disabling simulation views before continuing.
	 */
	public void play() {
		if (activeSimulation == null) {
			initiateSimulation();
		} else {
			buttonBar.bindButtons.get("play").setDisable(true);
			buttonBar.bindButtons.get("pause").setDisable(false);
			buttonBar.bindButtons.get("step").setDisable(true);
			disableSimulationViews();
			activeSimulation.continueBreakpoint();
		}
	}

	/**
	 * The casts pick the DisaptchableEditor overload, since a one-parameter implicit lambda fits
	 * both functional interfaces; paste, cut and copy need none because
	 * disableAfterMouseDispatcher has one signature. Save goes through the dispatcher, so a click
	 * saves only when an editor is active.
	 */
	public void setHandlers() {
		addMouseDispatcher("save", (DisaptchableEditor) currentEditor -> {
			saveAll();
		});

		disableAfterMouseDispatcher("paste", (currentEditor) -> {
			currentEditor.paste();
			currentEditor.doHighlighting();
		});
		disableAfterMouseDispatcher("cut", (currentEditor) -> currentEditor.cut());
		disableAfterMouseDispatcher("copy", (currentEditor) -> currentEditor.copy());
		addMouseDispatcher("redo", (DisaptchableEditor) currentEditor -> currentEditor.redo());
		addMouseDispatcher("undo", (DisaptchableEditor) currentEditor -> currentEditor.undo());

		buttonBar.bindButtons.get("build").setOnMouseClicked((me) -> {
			initiateBuild();
		});

		// Pause is disabled after every click, whether or not a simulation exists.
		buttonBar.bindButtons.get("pause").setOnMouseClicked((me) -> {
			if (activeSimulation != null) {
				activeSimulation.pause();
			}
			buttonBar.bindButtons.get("pause").setDisable(true);
		});

		// With no simulation, stop only disables itself.
		buttonBar.bindButtons.get("stop").setOnMouseClicked((me) -> {
			if (activeSimulation != null) {
				activeSimulation.stop();
			} else {
				buttonBar.bindButtons.get("stop").setDisable(true);
			}
		});

		buttonBar.bindButtons.get("step").setOnMouseClicked((me) -> {
			step();
		});

		buttonBar.bindButtons.get("play").setOnMouseClicked((me) -> {
			play();
		});

	}

	/**
	 * Buttons are reset and build/play re-evaluated only when a simulation existed; views are
	 * disabled in every case.
	 */
	public void endSimulation() {
		if (activeSimulation != null) {
			buttonBar.bindButtons.get("step").setDisable(true);
			buttonBar.bindButtons.get("play").setDisable(false);
			buttonBar.bindButtons.get("pause").setDisable(true);
			buttonBar.bindButtons.get("stop").setDisable(true);
			activeSimulation = null;
			enableBuildIfTopLevelSet();
		}
		disableSimulationViews();
		System.gc();

	}

	private void disableSimulationViews() {
		for (Simulateable s : renderOnBreakpoint) {
			s.endSimulation();
		}
		for (Tab t : enableTabOnBreakpoint) {
			t.setDisable(true);
		}
		for (Tab t : enableTabOnBreakpointProtected) {
			t.setDisable(true);
		}
	}

	public void closeFile(CodeFile toClose) {
		workspace.closeFile(toClose);
	}

	/**
	 * Breakpoint state: step and play enabled, pause disabled.
	 */
	public void enableBreakedTools() {
		buttonBar.bindButtons.get("step").setDisable(false);
		buttonBar.bindButtons.get("play").setDisable(false);
		buttonBar.bindButtons.get("pause").setDisable(true);
	}

	public void enableCutCopy() {
		buttonBar.bindButtons.get("cut").setDisable(false);
		buttonBar.bindButtons.get("copy").setDisable(false);
	}

	public void disableCutCopy() {
		buttonBar.bindButtons.get("cut").setDisable(true);
		buttonBar.bindButtons.get("copy").setDisable(true);
	}

	public void disableCut() {
		buttonBar.bindButtons.get("cut").setDisable(true);
	}

	public void enableUndo() {
		buttonBar.bindButtons.get("undo").setDisable(false);
	}

	public void disableUndo() {
		buttonBar.bindButtons.get("undo").setDisable(true);
	}

	public void enableRedo() {
		buttonBar.bindButtons.get("redo").setDisable(false);
	}

	public void disableRedo() {
		buttonBar.bindButtons.get("redo").setDisable(true);
	}

	public void disablePlay() {
		buttonBar.bindButtons.get("play").setDisable(true);
	}

	public void enablePlay() {
		buttonBar.bindButtons.get("play").setDisable(false);
	}

	public void enableBuild() {
		buttonBar.bindButtons.get("build").setDisable(false);
	}

	public void disableBuild() {
		buttonBar.bindButtons.get("build").setDisable(true);
	}

	public void enablePaste() {
		buttonBar.bindButtons.get("paste").setDisable(false);
	}

	public void disablePaste() {
		buttonBar.bindButtons.get("paste").setDisable(true);
	}

	public void enableSave() {
		buttonBar.bindButtons.get("save").setDisable(false);
	}

	public void disableSave() {
		buttonBar.bindButtons.get("save").setDisable(true);
	}

	/**
	 * Returns null when no simulation runs, so callers must check.
	 */
	public TreeSet<Integer> getActiveBreakPoints(CodeFile f) {
		if (activeSimulation != null) {
			return activeSimulation.getActiveBreakPoints(f);
		}
		return null;
	}

	public List<List<Token>> getActiveBreakpointTokens(CodeFile f) {
		if (activeSimulation != null) {
			return activeSimulation.getAllActiveBreakPoints(f);
		}
		return null;
	}

	/**
	 * Click actions that addMouseDispatcher hands the active code file or the active editor.
	 */
	interface DisaptchableFile {
		void clickOperation(CodeFile file);
	}

	interface DisaptchableEditor {
		void clickOperation(AssemblerCodeEditor editor);
	}

}
