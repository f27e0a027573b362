package gcpu.project;

/**
 * OS for windows systems
 */
public class WindowsOS extends OS {

    @Override
    public String getSettingsDir() {
        return System.getenv("APPDATA");
    }
}
