/*
 * Builds the IDE toolbar: a create button with a popup for new projects and solutions, then open,
 * save, clipboard, undo/redo, build, simulation and settings buttons. Only create, open and
 * settings get handlers here. The other eleven buttons start disabled and are exposed by key in
 * bindButtons, and nothing in this class enables them or attaches actions. New projects and
 * solutions are written to disk at once and pushed to the GuiFacade, which holds the active
 * project for the GUI. Popup menus are kept in AtomicReference holders so a click can close the
 * previous menu before opening the next.
 */
package gcpu.frontend;

import gcpu.project.AssemblySolution;
import gcpu.project.CodeFile;
import gcpu.project.MifSolution;
import gcpu.project.Project;
import gcpu.project.ProjectLoader;

import java.io.File;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;
import javafx.util.Pair;

public class ControlBar extends ToolBar {

    //Controls
    public Map<String, Button> bindButtons = new TreeMap<>();

    public ControlBar(GuiFacade facade) {

        //Buttons
        Button newFile = new Button();
        newFile.setGraphic(new ImageView(Icons.createIcon));
        this.getItems().add(newFile);
        newFile.setTooltip(new Tooltip("Create"));

        // Holder for the menu now shown by the create button; a lambda can't reassign a local
        // variable, so the reference is mutated instead. It is null while no menu has been opened.
        AtomicReference<ContextMenu> contextMenu = new AtomicReference<>(null);

        // Losing focus, for example by clicking elsewhere, hides the open menu but leaves the
        // reference set; the next click hides it again and replaces it.
        newFile.focusedProperty().addListener((AE, old, newV) -> {
            if (!newV && contextMenu.get() != null) {
                contextMenu.get().hide();
            }
        });

        newFile.setOnMouseClicked(ME -> {

            // Any earlier menu is closed before a new one is built, so repeated clicks never stack
            // popups.
            if (contextMenu.get() != null) {
                contextMenu.get().hide();
                contextMenu.set(null);
            }

            ContextMenu list = new ContextMenu();

            MenuItem folder = new MenuItem("New Project");
            folder.setGraphic(new ImageView(Icons.addApplication));
            folder.setOnAction(AE -> {
                Optional<Pair<String, String>> result = Dialogs.newProject();

                if (result.isPresent()) {

                    String projectName = result.get().getKey().trim();

                    // The name was trimmed, and a long one is cut to 250 characters and trimmed
                    // again; a 260-character name keeps its first 250 characters, minus any spaces
                    // left at the cut.
                    if (projectName.length() > 250) {
                        projectName = projectName.substring(0, 250).trim();
                    }

                    String projectPath = result.get().getValue().trim();

                    File filePath = new File(projectPath);

                    // A project is created only when the path is an existing directory with no
                    // entry already named like the project. A missing directory does nothing and
                    // shows no message, while a name clash shows alreadyExists.
                    if (filePath.exists() && filePath.isDirectory()) {
                        if (!Paths.get(projectPath, projectName).toFile().exists()) {
                            Project newProject = new Project(projectName, projectPath);
                            // The project becomes the facade's active project before save writes
                            // it.
                            facade.setProject(newProject);
                            newProject.save();
                        } else {
                            Dialogs.alreadyExists(projectName);
                        }
                    }

                }

            });

            list.getItems().add(folder);

            // New Solution is offered only if a project is open when the menu is built.
            if (facade.hasProject()) {
                MenuItem file = new MenuItem("New Solution");
                file.setGraphic(new ImageView(Icons.addSolution));
                file.setOnAction(AE -> {
                    Optional<Pair<String, String>> result = Dialogs.newSolution();

                    if (result.isPresent()) {
                        // The project may have been closed between building the menu and
                        // confirming the dialog, so the check is repeated before use.
                        if (!facade.hasProject()) {
                            return;
                        }

                        String solutionName = result.get().getKey().trim();

                        if (solutionName.length() > 250) {
                            solutionName = solutionName.substring(0, 250).trim();
                        }

                        Project activeProject = facade.getProject();

                        // An existing file or directory with the solution's name under the project
                        // path blocks creation.
                        if (!Paths.get(activeProject.getProjectPath().getPath(), solutionName).toFile().exists()) {
                            String solutionType = result.get().getValue();

                            // An assembly solution gets one main file named after the solution
                            // plus .asm, e.g. demo.asm for "demo", created with an empty third
                            // argument.
                            if (solutionType.equals("Assembly Solution")) {
                                AssemblySolution toAdd = new AssemblySolution(solutionName, activeProject.getProjectPath(), false);
                                CodeFile solutionFile = new CodeFile(solutionName + ".asm", toAdd, "");
                                toAdd.setMainAssembly(solutionFile);
                                activeProject.addSolution(toAdd, facade);
                            } else if (solutionType.equals("MIF Solution")) {
                                // A MIF solution gets rom.mif and ram.mif, each created with "MIF"
                                // as the third argument.
                                MifSolution toAdd = new MifSolution(solutionName, activeProject.getProjectPath(), false);
                                CodeFile rom = new CodeFile("rom.mif", toAdd, "MIF");
                                CodeFile ram = new CodeFile("ram.mif", toAdd, "MIF");
                                toAdd.setRom(rom);
                                toAdd.setRam(ram);
                                activeProject.addSolution(toAdd, facade);
                            }

                            // These steps also run when the type matches neither string: nothing
                            // was added, but the project is still saved and its view rebuilt
                            // before the facade refreshes.
                            activeProject.save();
                            activeProject.buildView(facade);
                            facade.updateProjectView();
                        } else {
                            Dialogs.alreadyExists(solutionName);
                        }

                    }

                });

                list.getItems().add(file);
            }

            // The popup opens at the pointer's screen position; storing it afterwards lets the
            // focus listener and the next click close it.
            list.show(newFile, ME.getScreenX(), ME.getScreenY());

            contextMenu.set(list);

        });

        Button saveButton = new Button();
        // Icons are loaded relative to FrontEnd; getResource returns null for a missing file, so
        // toExternalForm throws and construction of the bar fails.
        saveButton.setGraphic(new ImageView(FrontEnd.class.getResource("disk.png").toExternalForm()));
        saveButton.setDisable(true);
        this.getItems().add(saveButton);
        this.bindButtons.put("save", saveButton);
        saveButton.setTooltip(new Tooltip("Save Current File"));

        Button openButton = new Button();
        openButton.setGraphic(new ImageView(FrontEnd.class.getResource("folder.png").toExternalForm()));
        this.getItems().add(openButton);
        openButton.setTooltip(new Tooltip("Open Project"));

        openButton.setOnAction(AE -> {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Open Project");

            if (facade.hasProject()) {
                // When a project is open, the chooser starts in its folder.
                fileChooser.setInitialDirectory(facade.getProject().getProjectPath());
            }

            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("GCPU IDE Project (.prj2)", "*.prj2"));
            File chosen = fileChooser.showOpenDialog(this.getScene().getWindow());

            // A cancelled dialog returns null and keeps the current project; otherwise the loaded
            // project replaces it in the facade.
            if (chosen != null) {
                Project loadedProject = ProjectLoader.loadProject(chosen.getPath());
                facade.setProject(loadedProject);
            }
        });

        this.getItems().add(new Separator());

        Button cutButton = new Button();
        cutButton.setGraphic(new ImageView(FrontEnd.class.getResource("cut_red.png").toExternalForm()));
        this.getItems().add(cutButton);
        cutButton.setDisable(true);
        cutButton.setTooltip(new Tooltip("Cut"));
        this.bindButtons.put("cut", cutButton);

        Button copyButton = new Button();
        copyButton.setGraphic(new ImageView(FrontEnd.class.getResource("page_white_copy.png").toExternalForm()));
        this.getItems().add(copyButton);
        copyButton.setDisable(true);
        copyButton.setTooltip(new Tooltip("Copy"));
        this.bindButtons.put("copy", copyButton);

        Button pasteButton = new Button();
        pasteButton.setGraphic(new ImageView(FrontEnd.class.getResource("page_white_paste.png").toExternalForm()));
        this.getItems().add(pasteButton);
        pasteButton.setDisable(true);
        pasteButton.setTooltip(new Tooltip("Paste"));
        this.bindButtons.put("paste", pasteButton);

        this.getItems().add(new Separator());

        Button redoButton = new Button();
        redoButton.setGraphic(new ImageView(FrontEnd.class.getResource("arrow_redo.png").toExternalForm()));
        this.getItems().add(redoButton);
        redoButton.setDisable(true);
        this.bindButtons.put("redo", redoButton);
        redoButton.setTooltip(new Tooltip("Redo Edit"));

        Button undoButton = new Button();
        undoButton.setGraphic(new ImageView(FrontEnd.class.getResource("arrow_undo.png").toExternalForm()));
        this.getItems().add(undoButton);
        undoButton.setDisable(true);
        this.bindButtons.put("undo", undoButton);
        undoButton.setTooltip(new Tooltip("Undo Edit"));

        this.getItems().add(new Separator());

        Button buildButton = new Button();
        buildButton.setGraphic(new ImageView(FrontEnd.class.getResource("brick_go.png").toExternalForm()));
        this.getItems().add(buildButton);
        buildButton.setDisable(true);
        this.bindButtons.put("build", buildButton);
        buildButton.setTooltip(new Tooltip("Build Assembly"));

        this.getItems().add(new Separator());

        Button simulate = new Button();
        simulate.setGraphic(new ImageView(Icons.playIcon));
        this.getItems().add(simulate);
        simulate.setDisable(true);
        this.bindButtons.put("play", simulate);
        simulate.setTooltip(new Tooltip("Start/Continue Simulation"));

        Button pause = new Button();
        pause.setGraphic(new ImageView(FrontEnd.class.getResource("control_pause_blue.png").toExternalForm()));
        this.getItems().add(pause);
        pause.setDisable(true);
        this.bindButtons.put("pause", pause);
        pause.setTooltip(new Tooltip("Pause Simulation"));

        Button step = new Button();
        step.setGraphic(new ImageView(Icons.stepIcon));
        this.getItems().add(step);
        step.setDisable(true);
        this.bindButtons.put("step", step);
        step.setTooltip(new Tooltip("Step"));

        Button stop = new Button();
        stop.setGraphic(new ImageView(FrontEnd.class.getResource("control_stop_blue.png").toExternalForm()));
        this.getItems().add(stop);
        stop.setDisable(true);
        this.bindButtons.put("stop", stop);
        stop.setTooltip(new Tooltip("End Simulation"));

        this.getItems().add(new Separator());

        Button settings = new Button();
        settings.setGraphic((new ImageView(Icons.settingsIcon)));
        this.getItems().add(settings);
        // Same hide-and-replace holder as the create menu, but without a focus listener, so this
        // menu stays until it hides itself or the button is clicked again.
        AtomicReference<ContextMenu> viewMenu = new AtomicReference<>(null);

        settings.setOnMouseClicked(ME -> {

            if (viewMenu.get() != null) {
                viewMenu.get().hide();
                viewMenu.set(null);
            }

            ContextMenu list = new ContextMenu();

            // The popup holds a single entry, the menu TopMenu.getMenu builds for this facade.
            list.getItems().add(TopMenu.getMenu(facade));

            list.show(settings, ME.getScreenX(), ME.getScreenY());

            viewMenu.set(list);

        });

        this.setPadding(new Insets(10, 10, 10, 10));

    }

}
