/*
 * Builds the fixed 926 by 690 startup scene: the logo with a version label pinned to the bottom
 * centre, on a white background. Any mouse press on the scene only sets the didClick flag on the
 * FrontEnd it was given.
 */
package gcpu.frontend;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class SplashScreen {
    public static Scene createSplash(FrontEnd ref) {
        ImageView logo=new ImageView(FrontEnd.class.getResource("3701_logo.png").toExternalForm());
        // With isLite false, majorVersion 1 and minorVersion 5, the label reads "GCPU IDE Full
        // v1.5".
        String versionString=(Main.isLite ? "Lite ": "Full ");
        versionString+= ("v"+String.valueOf(Main.majorVersion)+"."+String.valueOf(Main.minorVersion));
        Label version=new Label("GCPU IDE "+versionString);
        version.setFont(Font.font("Comic Sans MS", FontWeight.BOLD, 40));
        version.setTextFill(Color.DARKBLUE);
        StackPane.setAlignment(version, Pos.BOTTOM_CENTER);
        StackPane mainPane=new StackPane(logo,version);

        Scene scene=new Scene(mainPane,926,690);
        // A fill with null radii and insets covers the whole pane with square corners.
        mainPane.setBackground(new Background(new BackgroundFill(Color.WHITE,null,null)));

        scene.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ref.didClick=true;
            }
        });
        return scene;
    }
}
