package gcpu.project;

import gcpu.frontend.Dialogs;
import gcpu.frontend.GuiFacade;
import gcpu.frontend.Icons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;

/**
 * Main class representing the user's project being worked on. Its objects are stored as serializable members,
 * anything containing a javafx object is transient and must be rebuilt after loading
 */
public class Project implements Serializable {

    private String projectName; // Name of the project (maps to folder name also)

    private String projectPath; // The parent directory of where the project is stored on disk

    private final List<Solution> solutions; // The code bases including assembly and hdl code

    // -------------- Transient javafx vars
    private transient TreeView<String> view;

    /**
     * View root node, containing solutions as children
     */
    private transient NonLeaf rootNode;
    // ---------------

    /**
     * Create a new project storing the files for it in the given directory, creating a folder in the given path with
     * "name" as its name
     * @param name The name to use for the project
     * @param projectPath The parent directory of where the project should be created
     */
    public Project(String name, String projectPath){
        projectName = name;
        this.projectPath = projectPath;
        solutions = new ArrayList<>();

        File solutionDir = Paths.get(this.projectPath, projectName).toFile();
        if (!solutionDir.isDirectory()){
            boolean created = solutionDir.mkdir();
            if (!created){
                System.out.println("Make folder failed");
            }
        }
    }

    /**
     * Retrieves the full project (.prj2) path
     */
    public File getProjectConfigPath(){
        return Paths.get(projectPath, projectName, projectName + ".prj2").toFile();
    }

    /**
     * Get the project directory for this project
     */
    public File getProjectPath() {
        return Paths.get(projectPath, projectName).toFile();
    }

    /**
     * Sets the new project path
     * @param newPath The new path of the project
     */
    public void setProjectPath(String newPath) {
        this.projectPath = newPath;
    }

    /**
     * Returns the name of the project
     */
    public String getName(){
        return projectName;
    }

    public void save(){
        try (FileOutputStream fileOut = new FileOutputStream(Paths.get(projectPath, projectName, projectName + ".prj2").toFile())) {

            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(this);
            out.close();

        } catch (IOException e) {
            Dialogs.handleException(e);
            e.printStackTrace();
        }
    }

    /**
     * Called after deserialization to rebuild the transient state of all solutions
     */
    public void postSerialization(){
        for (Solution s: solutions){
            s.buildSerialized();
        }
    }

    // -------------- View Code

    public void buildView(GuiFacade facade){

        this.view = new TreeView<>();

        /**
         * Maintains a reference to the last displayed context menu to allow it to be removed
         */
        final ContextMenu[] lastMenu = {null};

        this.view.setOnMouseClicked(mouseEvent -> {

            if (lastMenu[0] != null){
                lastMenu[0].hide();
                lastMenu[0] = null;
            }

            if(mouseEvent.getClickCount() == 2  && this.view.getSelectionModel().getSelectedItem() != null){

                // User wants to open the selected file/destination
                Openable item = (Openable) this.view.getSelectionModel().getSelectedItem();
                item.open(facade);

            }else if (mouseEvent.getButton().equals(MouseButton.SECONDARY) && this.view.getSelectionModel().getSelectedItem() != null && this.view.getSelectionModel().getSelectedItem() != this.view.getRoot()){

                // User wants to open a context menu

                Openable item = (Openable) this.view.getSelectionModel().getSelectedItem();

                ContextMenu contextMenu = new ContextMenu();

                MenuItem deleteItem = new MenuItem("Delete " + item.getSolution().solutionName);
                deleteItem.setGraphic(new ImageView(Icons.delApplication));

                // Show context menu specific for the item
                if (!item.isTopLevel()) {
                    MenuItem topLevelEntity = new MenuItem("Set " + item.getSolution().solutionName + " as Top Level Entity");
                    topLevelEntity.setGraphic(new ImageView(Icons.arrowIcon));
                    contextMenu.getItems().add(topLevelEntity);
                    topLevelEntity.setOnAction(event -> {

                        // Only one solution can be the top level one
                        for (Solution s: solutions){
                            s.setNotTopLevelProject();
                        }

                        item.getSolution().setTopLevelProject();
                        facade.enableBuildIfTopLevelSet();
                        buildView(facade);
                        facade.updateProjectView();

                        save();
                    });
                }

                deleteItem.setOnAction(event -> {
                    final Alert alert = new Alert(Alert.AlertType.WARNING);
                    alert.setTitle("Delete Confirmation");
                    alert.setHeaderText("Are you sure you would like to delete " + item.getSolution().solutionName + "?");
                    alert.getButtonTypes().clear();
                    alert.getButtonTypes().add(ButtonType.NO);
                    alert.getButtonTypes().add(ButtonType.YES);

                    Optional<ButtonType> result = alert.showAndWait();
                    if (result.isPresent() && result.get() == ButtonType.YES) {
                        item.getSolution().closeAllActiveEditors(facade);
                        solutions.remove(item.getSolution());
                        facade.enableBuildIfTopLevelSet();
                        buildView(facade);
                        facade.updateProjectView();
                        save();
                    }

                });

                contextMenu.getItems().add(deleteItem);

                contextMenu.show(this.view, mouseEvent.getScreenX(), mouseEvent.getScreenY());

                lastMenu[0] = contextMenu;
            }

        });

        this.rootNode = new NonLeaf(projectName, null);
        this.view.setRoot(rootNode);

        for (Solution s : solutions){
            s.buildView(facade);
            rootNode.getChildren().add(s.getView());
        }
    }

    // --------------- View code ends

    /**
     * Adds a new solution to the project
     * @param toAdd The solution to add
     */
    public void addSolution(Solution toAdd, GuiFacade facade){
        solutions.add(toAdd);
        toAdd.buildView(facade);
        rootNode.getChildren().add(toAdd.getView());

        if (getTopLevelSolution() == null){
            toAdd.setTopLevelProject();
        }
    }

    /**
     * Retrieves the view of all solutions/sub items from this project
     */
    public TreeView getView() {
        return view;
    }

    /**
     * Retrieves the solution for a given code file
     * @param file The code file
     * @return The solution that the file is part of or null if not found
     */
    public Solution getSolutionForFile(CodeFile file) {
        for (Solution s: solutions){
            if (s.containsCodeFile(file)){
                return s;
            }
        }
        return null;
    }

    /**
     * Retrieves the solution set to be the top level project
     * @return Null if none are found else the top level solution
     */
    public Solution getTopLevelSolution() {
        for (Solution s: solutions){
            if (s.isTopLevelProject()){
                return s;
            }
        }
        return null;
    }
}
