package gcpu.frontend;

import gcpu.project.Settings;

import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Spinner;
import javafx.scene.control.ToggleGroup;

public class TopMenu extends MenuBar {
    /**
     * Each call builds new View menu items bound to the given facade.
     */
    public static Menu getMenu(GuiFacade facade) {
        //Generates a menu container for the top menu bar.
        Menu view=new Menu("View");

        //The following code generates a custom menu item that when clicked will trigger
        //the associated call ack facade, in this case providing font size control to the user,
        //so therefore the binding uses facade.setReportFontSize().
        //---------------------------------------------------------------------------------------------------
        Menu reportSize=new Menu("Build Report Text Size");
        // Allows sizes 12 to 24, starting from the current setting. Every change goes to the
        // facade at once.
        Spinner<Integer> reportSizeSpinner = new Spinner<>(12,24,facade.getBuildReportFontSize());
        reportSizeSpinner.valueProperty().addListener((observable, oldValue, newValue) -> facade.setReportFontSize(newValue));
        reportSizeSpinner.setPrefWidth(60);
        CustomMenuItem reportSizeChanger=new CustomMenuItem(reportSizeSpinner);
        // Keeps the menu open so the spinner can be clicked more than once.
        reportSizeChanger.setHideOnClick(false);
        reportSize.getItems().add(reportSizeChanger);
        //---------------------------------------------------------------------------------------------------

        //The following code generates a custom menu item that when clicked will trigger
        //the associated call ack facade, in this case providing font size control to the user,
        //so therefore the binding uses facade.setCodeFontSize().
        //---------------------------------------------------------------------------------------------------
        Menu codeSize=new Menu("Code Text Size");
        Spinner<Integer> codeSizeSpinner = new Spinner<>(12,24,facade.getCodeFontSize());
        codeSizeSpinner.valueProperty().addListener((observable, oldValue, newValue) -> facade.setCodeFontSize(newValue));
        codeSizeSpinner.setPrefWidth(60);
        CustomMenuItem codeSizeChanger=new CustomMenuItem(codeSizeSpinner);
        codeSizeChanger.setHideOnClick(false);
        codeSize.getItems().add(codeSizeChanger);
        //---------------------------------------------------------------------------------------------------

        //The following code binds the action relating generating tab groups/workspaces to the facade.
        MenuItem addDividerItem=new MenuItem("Add Workspace Divider");
        addDividerItem.setOnAction ((event) -> facade.addGroup());

        //The following code generates a radio button to select the desired way to display Integer type variables.
        //It then binds this getter/setter to the set/getIntegerFormat() functions provided by the facade.
        ToggleGroup toggleGroup=new ToggleGroup();
        RadioMenuItem hexItem=new RadioMenuItem("Hexadecimal");
        hexItem.setOnAction((event) -> facade.setIntegerFormat(Settings.IntegerRenderings.HEX));
        hexItem.setSelected(facade.getIntegerFormat()== Settings.IntegerRenderings.HEX);
        hexItem.setToggleGroup(toggleGroup);

        RadioMenuItem decimalItem=new RadioMenuItem("Decimal");
        decimalItem.setOnAction((event) -> facade.setIntegerFormat(Settings.IntegerRenderings.DECIMAL));
        decimalItem.setSelected(facade.getIntegerFormat()== Settings.IntegerRenderings.DECIMAL);
        decimalItem.setToggleGroup(toggleGroup);

        //The following code binds the action for displaying the credits of the software to the dialogs page.
        MenuItem credits=new MenuItem("Credits");
        credits.setOnAction((event) -> Dialogs.credits());

        // Items appear in this order, and the separator sets the format choices apart.
        view.getItems().addAll(credits,addDividerItem,reportSize,codeSize,new SeparatorMenuItem(),hexItem,decimalItem);
        return view;
    }

    public TopMenu(GuiFacade facade) {
        // The bar holds only the View menu.
        getMenus().addAll(getMenu(facade));
    }
}
