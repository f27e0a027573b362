package gcpu.frontend;

import java.io.File;
import java.util.Optional;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.util.Pair;

/**
 * The IDE's dialogs. Each returns what the user entered; callers check and act on it.
 */
public class Dialogs {

    /**
     * Asks for a project name and the folder to create it in. OK gives Pair(name, folder path).
     */
    public static Optional<Pair<String, String>> newProject() {
        Dialog<Pair<String, String>> dialog = new Dialog<>();
        dialog.setTitle("New Project");
        dialog.setHeaderText("Create a new project");

        TextField name = new TextField();
        TextField folder = new TextField();
        Button browse = new Button("Browse");
        browse.setOnAction(AE -> {
            DirectoryChooser chooser = new DirectoryChooser();
            chooser.setTitle("Project Folder");
            File chosen = chooser.showDialog(dialog.getDialogPane().getScene().getWindow());
            if (chosen != null) {
                folder.setText(chosen.getPath());
            }
        });

        GridPane grid = form(dialog);
        grid.addRow(0, new Label("Name:"), name);
        grid.addRow(1, new Label("Folder:"), folder, browse);

        dialog.setResultConverter(button -> button == ButtonType.OK ? new Pair<>(name.getText(), folder.getText()) : null);
        return dialog.showAndWait();
    }

    /**
     * Asks for a solution name and its type, "Assembly Solution" or "MIF Solution". OK gives
     * Pair(name, type).
     */
    public static Optional<Pair<String, String>> newSolution() {
        Dialog<Pair<String, String>> dialog = new Dialog<>();
        dialog.setTitle("New Solution");
        dialog.setHeaderText("Add a solution to the project");

        TextField name = new TextField();
        ChoiceBox<String> type = new ChoiceBox<>();
        type.getItems().addAll("Assembly Solution", "MIF Solution");
        type.getSelectionModel().selectFirst();

        GridPane grid = form(dialog);
        grid.addRow(0, new Label("Name:"), name);
        grid.addRow(1, new Label("Type:"), type);

        dialog.setResultConverter(button -> button == ButtonType.OK ? new Pair<>(name.getText(), type.getValue()) : null);
        return dialog.showAndWait();
    }

    private static GridPane form(Dialog<?> dialog) {
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));
        dialog.getDialogPane().setContent(grid);
        return grid;
    }

    public static void alreadyExists(String name) {
        final Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle("Already Exists");
        alert.setHeaderText(name + " already exists.");
        alert.setContentText("Choose another name.");
        alert.showAndWait();
    }

    public static void credits() {
        final Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Credits");
        alert.setHeaderText("GCPU IDE " + (Main.isLite ? "Lite" : "Full") + " v" + Main.majorVersion + "." + Main.minorVersion);
        alert.setContentText("An editor, assembler and simulator for the 8-bit GCPU.");
        alert.showAndWait();
    }

    /**
     * Shown later on the JavaFX thread without waiting, so it may be called from any thread, even
     * during start-up or animation; it never throws.
     */
    public static void handleException(Exception e) {
        try {
            Platform.runLater(() -> {
                final Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Error");
                alert.setHeaderText("An error occurred.");
                alert.setContentText(String.valueOf(e.getMessage()));
                alert.show();
            });
        } catch (RuntimeException notStarted) {
            // No JavaFX toolkit to show it on; the caller prints the stack trace.
        }
    }
}
