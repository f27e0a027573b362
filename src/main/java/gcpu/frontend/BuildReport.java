/*
 * Shows build output as lines of text stacked in a vertical box inside a scroll pane. Messages and
 * errors are kept in separate lists so that updateFontSizes can give each kind its own weight,
 * using the facade's current build report font size. Each added line scrolls the view to the
 * bottom. Errors also appear in bold dark red and sound a beep.
 */
package gcpu.frontend;

import gcpu.contracts.BuildReportInterface;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

public class BuildReport implements BuildReportInterface{

	private VBox contents;
	private ScrollPane view;
	private GuiFacade facade;
	/**
	 * These lists hold the same Text nodes as contents; clear must empty all three together.
	 */
	private List<Text> errors;
	private List<Text> messages;
	public BuildReport(GuiFacade facade) {
		this.facade = facade;
		errors = new ArrayList<Text>();
		messages = new ArrayList<Text>();
		contents = new VBox();
		view = new ScrollPane(contents);
		contents.setPadding(new Insets(10, 10, 10, 10));
	}
	
	@Override
	public void addMessage(String messageContent) {
		Text message = new Text(messageContent);
		message.setFont(Font.font("Courier New", FontWeight.NORMAL, facade.getBuildReportFontSize()));
		messages.add(message);
		
		contents.getChildren().add(message);
		
		
		// The nested runLater delays the scroll until after the new line has been laid out, so 1.0
		// reaches the true bottom.
		Platform.runLater(() -> {
			Platform.runLater(() -> {
				view.setVvalue(1.0);
			});
		});
	}

	@Override
	public void addError(String message) {
		Text error = new Text(message);
		error.setFill(Color.DARKRED);
		error.setFont(Font.font("Courier New", FontWeight.BOLD, facade.getBuildReportFontSize()));
		errors.add(error);
		
		contents.getChildren().add(error);
		Toolkit.getDefaultToolkit().beep();
		
		Platform.runLater(() -> {
			Platform.runLater(() -> {
				view.setVvalue(1.0);
			});
		});
	}
	
	public ScrollPane getView() {
		return view;
	}
	
	public void updateFontSizes() {
		for (Text t: messages) {
			t.setFont(Font.font("Courier New", FontWeight.NORMAL, facade.getBuildReportFontSize()));
		}
		for (Text t: errors) {
			t.setFont(Font.font("Courier New", FontWeight.BOLD, facade.getBuildReportFontSize()));
		}
	}

	@Override
	public void clear() {
		errors.clear();
		messages.clear();
		contents.getChildren().clear();
	}
	
}
