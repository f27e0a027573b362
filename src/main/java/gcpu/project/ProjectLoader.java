package gcpu.project;

import gcpu.frontend.Dialogs;
import gcpu.frontend.GuiFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Provides static methods for loading/creating projects
 */
public class ProjectLoader {

    /**
     * Creates a dummy project with an assembly and a MIF solution
     */
    public static Project buildDummyProject(GuiFacade facade, String projName, String projPath){
        Project project = new Project(projName, projPath);
        facade.setProject(project);

        AssemblySolution mainEditor = new AssemblySolution("Lab1", project.getProjectPath(), true);
        CodeFile welcome = new CodeFile("Lab1.s", mainEditor, "");
        mainEditor.setMainAssembly(welcome);
        project.addSolution(mainEditor, facade);

        MifSolution sidebar = new MifSolution("Lab2", project.getProjectPath(), false);
        CodeFile welcome2 = new CodeFile("rom.mif", sidebar, "MIF");
        CodeFile welcome3 = new CodeFile("ram.mif", sidebar, "MIF");
        sidebar.setRom(welcome2);
        sidebar.setRam(welcome3);
        project.addSolution(sidebar, facade);

        project.save();
        return project;
    }

    /**
     * Loads the specified project from disk
     * @param path The path to load the project from
     * @return null on failure or the loaded project
     */
    public static Project loadProject(String path){
        if (new File(path).exists()){
            Project toReturn = null;
            try (FileInputStream fileIn = new FileInputStream(path)) {

                ObjectInputStream in = new ObjectInputStream(fileIn);
                toReturn = (Project)in.readObject();
                in.close();
                fileIn.close();
                toReturn.postSerialization();

                return toReturn;
            } catch (IOException | ClassNotFoundException e) {
                Dialogs.handleException(e);
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }
}
