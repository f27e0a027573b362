package gcpu.project;

import gcpu.backend.hardware.Data;
import gcpu.contracts.SettingsInterface;
import gcpu.frontend.Dialogs;
import gcpu.frontend.GuiFacade;
import gcpu.frontend.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Class continually saved to settings directories based on the OS.  This object acts as the single point of truth for
 * settings on the local computer, all updates should be executed through methods in this object which
 * are then saved to disk immediately
 */
public class Settings implements SettingsInterface, Serializable{

    public enum IntegerRenderings{
        HEX,
        DECIMAL
    }

    private int buildReportFontSize = 12;
    private int codeFontSize = 20;
    private IntegerRenderings memoryFormatOption = IntegerRenderings.HEX;
    private String lastProjectFile = ""; // The string path of the last opened project

    public static WorkspaceEnrichment loadEnrichment(GuiFacade facade){
        File settingsFile = Main.ACTIVE_OS.getEnrichmentFile();
        if (settingsFile.exists()){
            try (FileInputStream fileIn = new FileInputStream(settingsFile)) {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                WorkspaceEnrichment toReturn = (WorkspaceEnrichment)in.readObject();
                in.close();
                toReturn.load(facade); // All transient objects will initialize
                return toReturn;
            } catch (IOException | ClassNotFoundException e) {
                Dialogs.handleException(e);
                e.printStackTrace();
            }
        }
        WorkspaceEnrichment toReturn = new WorkspaceEnrichment(facade);
        toReturn.save();
        return toReturn;
    }

    public static Settings loadSettings() {
        File settingsFile = Main.ACTIVE_OS.getSettingsFile();
        if (settingsFile.exists()){
            try (FileInputStream fileIn = new FileInputStream(settingsFile)) {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                Settings toReturn = (Settings)in.readObject();
                in.close();
                return toReturn;
            } catch (IOException | ClassNotFoundException e) {
                Dialogs.handleException(e);
                e.printStackTrace();
            }
        }
        Settings toReturn = new Settings();
        toReturn.save();
        return toReturn;
    }

    public void save(){
        try (FileOutputStream fileOut = new FileOutputStream(Main.ACTIVE_OS.getSettingsFile())) {

            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(this);
            out.close();

        } catch (IOException e) {
            Dialogs.handleException(e);
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the last loaded project as a file path
     * @return The path of the project file
     */
    public String getLastProjectFile() {
        return lastProjectFile;
    }

    /**
     * Sets the last project file to be loaded
     * @param activeProject The project file on the local computer's filesystem
     */
    public void setLastProjectFile(String activeProject){
        if (!this.lastProjectFile.equals(activeProject)){
            this.lastProjectFile = activeProject;
            save();
        }
    }

    /**
     * Sets the size of the text in the code editor
     */
    public void setCodeFontSize(int codeFontSize) {
        if (this.codeFontSize != codeFontSize){
            this.codeFontSize = codeFontSize;
            save();
        }
    }

    /**
     * Changes the size of the font in build reports
     */
    public void setReportFontSize(int reportFontSize){
        if (this.buildReportFontSize != reportFontSize){
            this.buildReportFontSize = reportFontSize;
            save();
        }
    }

    /**
     * Retrieves how integers are being formatted
     */
    public IntegerRenderings getIntegerFormatStyle(){
        return memoryFormatOption;
    }

    @Override
    public int getBuildReportFontSize() {
        return buildReportFontSize;
    }

    @Override
    public int getCodeFontSize() {
        return codeFontSize;
    }

    /**
     * Returns the Data type as a integer formatted string
     * @param toRender The data object to render
     * @param pad The total length of the string (zero padded)
     */
    public String formatString(Data toRender, int pad) {
        if (memoryFormatOption == IntegerRenderings.HEX){
            return formatString(toRender.toUnsignedInt(), pad);
        }else if (memoryFormatOption == IntegerRenderings.DECIMAL){
            return formatString(toRender.toUnsignedInt(), pad);
        }
        return "";
    }

    /**
     * Returns the integer toFormat as a formatted string (in settings radix)
     * @param toFormat The int to format
     * @param textLength The total length of the output (zero left padded, hex only)
     */
    public String formatString(int toFormat, int textLength){
        if (memoryFormatOption == IntegerRenderings.HEX){
            String converted = "";
            if (toFormat < 0){
               converted = "-" + Integer.toHexString(-1 * toFormat).toUpperCase();
            }else{
                converted = Integer.toHexString(toFormat).toUpperCase();
            }
            if (textLength != 0 ){
                while (converted.length() < textLength){
                    converted = "0" + converted;
                }
            }
            return converted;
        }else if (memoryFormatOption == IntegerRenderings.DECIMAL){
            return String.valueOf(toFormat);
        }
        return "";
    }

    /**
     * Converts the Data toRender to a string with the current formatter as per setting
     * @param toRender The Data entry to render
     * @param padding The length of the output
     * @return The string equivalent in the current format (hex it will be "$0A" for example)
     */
    public String formatStringPrefixed(Data toRender, int padding){
        if (memoryFormatOption == IntegerRenderings.HEX){
            return "$" + formatString(toRender, padding);
        }else {
            return formatString(toRender, padding);
        }
    }

    /**
     * Converts the integer value to a string which could be turned back in the configured base (hex will be "$0A" for example)
     */
    public String formatStringPrefixed(int toFormat, int padding){
        if (memoryFormatOption == IntegerRenderings.HEX){
            return "$" + formatString(toFormat, padding);
        }else {
            return formatString(toFormat, padding);
        }
    }

    /**
     * Updates the format of integers
     * @param toSet The formatting to set
     */
    public void setIntegerFormat(IntegerRenderings toSet) {
        if (toSet != this.memoryFormatOption){
            this.memoryFormatOption = toSet;
            save();
        }
    }
}
