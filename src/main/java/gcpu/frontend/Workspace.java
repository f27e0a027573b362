package gcpu.frontend;

import gcpu.contracts.WorkspaceInterface;
import gcpu.project.CodeFile;
import gcpu.project.Settings;
import gcpu.project.WorkspaceEnrichment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.VBox;

/**
 * Defines the workspace containing open editors. This also provides support to integrate with the
 * {@see WorkspaceEnrichment} class to handle miscellaneous global settings, such as watch view settings.
 */
public class Workspace extends SplitPane implements WorkspaceInterface
{
    private List<TabGroup> currentDocuments;
    private DraggingTabPaneSupport dragSupport = new DraggingTabPaneSupport();
    private WeakReference<AssemblerCodeEditor> lastFocused;
    private WorkspaceEnrichment enrichments;

    public Workspace(GuiFacade facade)
    {
        super();
        currentDocuments = new ArrayList<>();
        enrichments = new WorkspaceEnrichment(facade);
        enrichments = Settings.loadEnrichment(facade);
        buildWelcome(facade);
    }

    public ObservableList getWatchData()
    {
        return enrichments.getWatchData();
    }

    /**
     * Builds out the welcome screen.
     */
    public void buildWelcome(GuiFacade facade)
    {
        TabGroup toAdd = new TabGroup(facade);
        toAdd.getTabs().add(new WelcomePanel(toAdd));
        currentDocuments.add(toAdd);
        getItems().add(toAdd);
        dragSupport.addSupport(toAdd);
    }

    /**
     * Closes all open editors in the workspace.
     */
    public void closeAllEditors()
    {
        while(currentDocuments.size() > 0)
            currentDocuments.get(0).closeAll();
    }

    /**
     * Gets the code file associated with an open code editor.
     * @param editor Editor to query.
     * @return Associated code file.
     */
    @Override public CodeFile getCodeFileFromEditor(AssemblerCodeEditor editor)
    {
        for(TabGroup candidate : currentDocuments)
        {
            CodeFile fetched = candidate.getCodeFileForEditor(editor);
            if(fetched != null)
                return fetched;
        }

        return null;
    }

    /**
     * Checks whether or not a code file is contained within the workspace.
     * @param toGet Code file to get.
     * @return The tab group containing the code file, null otherwise.
     */
    @Override public TabGroup containsCodeFile(CodeFile toGet)
    {
        for(TabGroup candidate : currentDocuments)
        {
            if(candidate.containsCodeFile(toGet))
                return candidate;
        }

        return null;
    }

    /**
     * Adds a code file to the workspace.
     * @param toAdd Code file to add.
     * @return The tab group the code file was added to.
     */
    public TabGroup addFile(CodeFile toAdd, GuiFacade facade)
    {
        if(currentDocuments.size() > 0)
        {
            TabGroup tg = currentDocuments.get(currentDocuments.size() - 1);
            tg.addFile(toAdd);
            return tg;
        }
        else
        {
            VBox container = new VBox();
            TabGroup tg = new TabGroup(facade);
            container.getChildren().add(tg);
            tg.prefHeightProperty().bind(heightProperty());
            currentDocuments.add(tg);
            getItems().add(container);
            dragSupport.addSupport(tg);
            tg.addFile(toAdd);
            return tg;
        }
    }

    /**
     * Adds new group to workspace
     */
    public void addGroup(GuiFacade facade)
    {
        if(currentDocuments.size() == 0)
            return;
        if(currentDocuments.get(currentDocuments.size() - 1).countOpenTabs() == 0)
            return;

        buildWelcome(facade);
        resize();
    }

    /**
     * Resizes the amount of space used up by each document.
     */
    public void resize()
    {
        int divCount = getDividerPositions().length;
        double equalSize = 1.0d / (divCount + 1);
        double[] divPosValues = new double[divCount];
        for(int count = 1; count < divCount+1; count++)
            divPosValues[count-1] = (equalSize * count);
        setDividerPositions(divPosValues);
    }

    /**
     * Removes a tab group from the workspace
     * @param toRemove Tab group to remove.
     */
    public void removeGroup(TabGroup toRemove)
    {
        for(int i = 0; i < currentDocuments.size(); i++)
        {
            if(currentDocuments.get(i) == toRemove)
            {
                getItems().remove(i);
                currentDocuments.remove(i);

                resize();
                return;
            }
        }
    }

    /**
     * Sets the focused editor so we can interop with the document currently being worked on.
     * Wrapped in a weak reference to allow garbage collection to take place.
     * @param toSet New editor being focused.
     */
    public void setFocusedEditor(AssemblerCodeEditor toSet, GuiFacade facade)
    {
        lastFocused = new WeakReference<>(toSet);
        facade.setFocusedEditor(toSet == null);
    }

    /**
     * Checks if there is an active editor that we can do things with (e.g., cut/copy-paste/etc).
     * @return True if an active editor exists, false otherwise.
     */
    @Override public boolean hasActiveEditor()
    {
        return lastFocused != null && lastFocused.get() != null && lastFocused.get().isEditable();
    }

    /**
     * Gets the currently active code file, which corresponds to the most recent code file the user
     * has double-clicked on.
     * @return The code file for the most recent active code file, null if no active code file exists.
     */
    @Override public CodeFile getActiveCodeFile()
    {
        if(hasActiveEditor())
            return getCodeFileFromEditor(lastFocused.get());
        else
            return null;
    }

    /**
     * Returns the active editor that the user had last clicked inside of.
     * @return The recently active editor, or null if no editor is active.
     */
    @Override public AssemblerCodeEditor getActiveEditor()
    {
        if(hasActiveEditor())
            return lastFocused.get();
        else
            return null;
    }

    /**
     * Flips to the given code file in the user interface.
     * @param switchTo Code file to flip to.
     */
    @Override public void flipToFile(CodeFile switchTo)
    {
        for(TabGroup candidate : currentDocuments)
        {
            if(candidate.flipToFile(switchTo))
                break;
        }
    }

    /**
     * Goes through and resets the font size of all open editors in the workspace.
     */
    public void updateFontSize()
    {
        for(TabGroup candidate : currentDocuments)
            candidate.resetFontSize();
    }

    /**
     * Handles closing the requested code file. Handles removing the editor from the
     * contained tab group and disposing of active editors from the window.
     * @param toClose Code file to close.
     */
    public void closeFile(CodeFile toClose)
    {
        if(toClose.isOpen())
        {
            for(TabGroup candidate : currentDocuments)
            {
                if(candidate.containsCodeFile(toClose))
                {
                    candidate.getTabs().remove(toClose.generateTab(candidate));
                    toClose.empty();
                    candidate.childTabExited(toClose);

                    return;
                }
            }
        }
    }

    /**
     * Saves enrichment edits to continue between sessions.
     */
    public void saveEnrichment()
    {
        enrichments.save();
    }
}
