/*
 * Read-only contract supplying font sizes for the build report and the code editor.
 */
package gcpu.contracts;

public interface SettingsInterface {
    
    int getBuildReportFontSize();
    
    int getCodeFontSize();
}
