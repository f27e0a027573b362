/*
 * Resolves every app icon image, once when the class loads, to an external URL string so that UI
 * code can share one string per image. Each lookup goes through FrontEnd's class resources.
 * Because the names have no leading slash, they are looked up relative to FrontEnd's package. If
 * any image is missing, getResource returns null and the toExternalForm call throws, so the first
 * use of this class fails.
 */
package gcpu.frontend;

//Class that stores the locations of the app icons.
public class Icons {
    /**
     * Fields are static final and set in declaration order, so all fifteen lookups run together on
     * first access to any one icon.
     */
    public static final String arrowIcon=FrontEnd.class.getResource("share-arrow-333.png").toExternalForm();
    public static final String assemblyIcon=FrontEnd.class.getResource("page.png").toExternalForm();
    public static final String folderIcon=FrontEnd.class.getResource("folder_page.png").toExternalForm();
    public static final String mifIcon=FrontEnd.class.getResource("page_white_database.png").toExternalForm();
    public static final String arrowBkpt=FrontEnd.class.getResource("bkpt.png").toExternalForm();
    public static final String applicationIcon=FrontEnd.class.getResource("application.png").toExternalForm();
    public static final String delApplication=FrontEnd.class.getResource("application_delete.png").toExternalForm();
    public static final String addApplication=FrontEnd.class.getResource("application_add.png").toExternalForm();
    public static final String addSolution=FrontEnd.class.getResource("page_add.png").toExternalForm();
    public static final String createIcon=FrontEnd.class.getResource("page_white_add.png").toExternalForm();
    public static final String miniCrocIcon=FrontEnd.class.getResource("croc.png").toExternalForm();
    public static final String largeCrocIcon=FrontEnd.class.getResource("croc32.png").toExternalForm();
    public static final String playIcon=FrontEnd.class.getResource("control_play_blue.png").toExternalForm();
    public static final String stepIcon=FrontEnd.class.getResource("control_end_blue.png").toExternalForm();
    public static final String settingsIcon=FrontEnd.class.getResource("settings.png").toExternalForm();

}
