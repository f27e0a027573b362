package gcpu.frontend;

import gcpu.project.OS;
import gcpu.project.WindowsOS;

public class Main {
    //This class is used to specify which version of the GCPU IDE is launched: Lite or Full.
    public static final OS ACTIVE_OS=new WindowsOS();
    /**
     * SplashScreen reads this flag and the version numbers to build its title text.
     */
    public static final boolean isLite=false;
    public static final int majorVersion=1;
    public static final int minorVersion=5;

    public static void main(String[] args) {
        FrontEnd.main(args);
    }
}
