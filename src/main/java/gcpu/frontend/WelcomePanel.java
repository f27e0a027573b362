/*
 * Builds the welcome tab, which holds a single TextFlow of short text runs mixed with small
 * toolbar icons. Three bold headings mark the getting started, simulating and debugging sections.
 * inlineImageFactory wraps each icon in a Label so the icon flows inline with the words around it.
 * The panel has no controls and holds no code file.
 */
package gcpu.frontend;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * Defines the tab-level content that will welcome users into the IDE.
 */
public class WelcomePanel extends DraggableTab
{
    /**
     * Helper to insert images into a TextFlow.
     * @param imageContent Location of the image.
     * @return Newly rendered image.
     */
    private static Label inlineImageFactory(String imageContent)
    {
        // The ImageView constructor treats the string as an image URL. The Label has empty text
        // and the image as its graphic, so TextFlow lays it out like a single word.
        ImageView toReturn = new ImageView(imageContent);
        return new Label("", toReturn);
    }

    public WelcomePanel(TabGroup parent)
    {
        super("Welcome", null, parent);
        Text welcome1 = new Text("Welcome to the ");
        Text welcome2 = new Text(" Gator IDE!");
        // The leading "\n\n" ends the previous paragraph and leaves a blank line above the
        // heading, because TextFlow breaks lines at newline characters inside Text nodes.
        Text header1 = new Text("\n\nGetting Started");
        // Only the weight changes: the default family and size are reused, so the heading matches
        // the body text apart from being bold.
        header1.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, Font.getDefault().getSize()));
        Text welcome3 = new Text("\nTo get started, create a project. Projects organize solutions. To create a new project, select ");
        Text welcome4 = new Text(" from the toolbar. ");
        Text welcome5 = new Text("Next, create a solution. Solutions create an executable image for the GCPU. To create a new project, select ");
        Text welcome6 = new Text(" from the toolbar. ");
        Text welcome7 = new Text("Solutions within the project will appear in the project browser on the right. Double-click on a code file to open it within the editor.");
        Text header2 = new Text("\n\nSimulating");
        header2.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, Font.getDefault().getSize()));
        Text welcome8 = new Text("\nTo simulate your solution, first ensure your solution is set as the top leve entity. Check that a ");
        Text welcome9 = new Text(" appears next to the solution name in the project browser. Select the ");
        Text welcome10 = new Text(" button from the toolbar to begin simulating.");
        Text header3 = new Text("\n\nDebugging");
        header3.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, Font.getDefault().getSize()));
        Text welcome11 = new Text("\nTo debug your solution, you can inspect the state of the GCPU using the Memory View, Register View, and Watch panels. " +
                "You can run your solution instruction-by-instruction using the ");
        Text welcome12 = new Text(" button from the toolbar.");
        // The argument order is the display order. Each icon sits between the text runs that
        // mention it; for example, createIcon goes between welcome3 and welcome4 so it reads as
        // the toolbar item to select.
        TextFlow toSet = new TextFlow(welcome1, inlineImageFactory(Icons.miniCrocIcon), welcome2, header1, welcome3, inlineImageFactory(Icons.createIcon),
                welcome4, welcome5, inlineImageFactory(Icons.createIcon), welcome6, welcome7, header2, welcome8, inlineImageFactory(Icons.arrowIcon),
                welcome9, inlineImageFactory(Icons.playIcon), welcome10, header3, welcome11, inlineImageFactory(Icons.stepIcon), welcome12);
        toSet.setPadding(new Insets(10, 10, 10, 10));
        setContent(toSet);
    }

    /**
     * No code file lives in this tab, so it always adds nothing to the count.
     */
    @Override public int count()
    {
        // Number of code files open within the workspace.
        return 0;
    }
}
