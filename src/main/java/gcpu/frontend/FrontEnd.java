/*
 * Starts the JavaFX application: start shows a splash scene on an undecorated primary stage, and
 * scheduleScreen queues a one-second timeline. When that timeline fires, its handler either
 * postpones itself by four seconds while didClick is set, or builds the main IDE window and closes
 * the splash. The main window is driven by a GuiFacade, which must have generateView called before
 * setProject, because the project view is placed into a tab that generateView creates. Keyboard
 * shortcuts and the window close request are routed to that facade, and each shortcut runs only
 * when the matching toolbar button is enabled.
 */
package gcpu.frontend;

import gcpu.project.Project;
import gcpu.project.ProjectLoader;
import gcpu.project.Settings;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class FrontEnd extends Application {

	/**
	 * Set from outside this class. If it is true when the timer fires, the main window is
	 * postponed and the flag is cleared.
	 */
	public boolean didClick;
	private KeyFrame splashFrame;
	private GuiFacade main;

	public static void main(String[] args) {
		launch(args);
	}

	private void closeWindowEvent(WindowEvent event) {
		if (main != null) {
			main.exit();
		}
	}

	private void scheduleScreen(Stage primaryStage) {

		splashFrame = new KeyFrame(Duration.seconds(1), e -> {

			if (didClick) {
				didClick = false;
				// splashFrame.getOnFinished() is read from the old frame before splashFrame is
				// reassigned, so the new frame reruns this same handler.
				splashFrame = new KeyFrame(Duration.seconds(4), splashFrame.getOnFinished());
				Timeline rescheduled = new Timeline(splashFrame);
				Platform.runLater(rescheduled::play);
			} else {
				Stage mainStage = new Stage();
				Settings settings = Settings.loadSettings();
				main = new GuiFacade(settings);
				Project project = ProjectLoader.loadProject(settings.getLastProjectFile());
				Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
				Scene scene = new Scene(main.generateView(), 1200, 800);
				// Example: visual bounds of 1366 by 768 fail the 800 height check, so the window
				// opens maximized instead of at 1200 by 800.
				if (screenBounds.getHeight() < 800 || screenBounds.getWidth() < 1200) {
					mainStage.setMaximized(true);
				}
				mainStage.initStyle(StageStyle.DECORATED);
				// This must come after generateView above, because setProject puts the project
				// view into the projectTab that generateView creates.
				main.setProject(project);
				scene.getStylesheets().add(FrontEnd.class.getResource("java-keywords.css").toExternalForm());
				scene.setOnKeyPressed(kp -> {
					if (kp.getCode() == KeyCode.S && kp.isControlDown()) {
						if (main.isSaveable()) {
							main.saveAll();
						}
					} else if (kp.getCode() == KeyCode.F7) {
						if (main.isBuildable()) {
							main.initiateBuild();
						}
					} else if (kp.getCode() == KeyCode.F5) {
						if (main.isPlayable()) {
							main.play();
						}
					} else if (kp.getCode() == KeyCode.F11) {
						if (main.isStepable()) {
							main.step();
						}
					}
				});
				mainStage.setScene(scene);
				mainStage.centerOnScreen();
				// A close request on the main window closes all open editors through the facade
				// before the window goes away.
				mainStage.getScene().getWindow().addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, this::closeWindowEvent);
				String postFix = "Full";
				mainStage.getIcons().add(new Image(Icons.miniCrocIcon));
				mainStage.getIcons().add(new Image(Icons.largeCrocIcon));
				mainStage.setTitle("GCPU IDE " + postFix + " v" + Main.majorVersion + "." + Main.minorVersion);
				mainStage.show();
				primaryStage.close();
			}
		});
		Timeline timeline = new Timeline(splashFrame);
		Platform.runLater(timeline::play);
	}

	@Override
	public void start(Stage primaryStage) {
		primaryStage.setScene(SplashScreen.createSplash(this));
		primaryStage.initStyle(StageStyle.UNDECORATED);
		scheduleScreen(primaryStage);
		primaryStage.show();
	}

}
