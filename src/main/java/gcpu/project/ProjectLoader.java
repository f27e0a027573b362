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

        AssemblySolution assemblySolution = new AssemblySolution("Lab1", project.getProjectPath(), true);
        CodeFile assemblyFile = new CodeFile("Lab1.s", assemblySolution, "");
        assemblySolution.setMainAssembly(assemblyFile);
        project.addSolution(assemblySolution, facade);

        MifSolution mifSolution = new MifSolution("Lab2", project.getProjectPath(), false);
        CodeFile rom = new CodeFile("rom.mif", mifSolution, "MIF");
        CodeFile ram = new CodeFile("ram.mif", mifSolution, "MIF");
        mifSolution.setRom(rom);
        mifSolution.setRam(ram);
        project.addSolution(mifSolution, facade);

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
