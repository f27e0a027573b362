package gcpu.project;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class OS {
	
	/**
	 * Gets the directory where settings are stored for the current OS
	 * 
	 * @return the OS directory
	 */
	public abstract String getSettingsDir();		
	
	/**
	 * @return the current version of G-CPU
	 */
	public String getVersionString() {
		// Becomes part of the settings file names, so changing it points to different files.
		return "-1.5";
	}
	
	public String filePostfix() {
		// Creates the G-IDE folder as a side effect, so the settings paths below always have their
		// folder; mkdir does not create missing parents.
		Path configFolder = Paths.get(getSettingsDir(),"G-IDE");
		if (!configFolder.toFile().exists()) {
			configFolder.toFile().mkdir();
		}
		// Gives "-full" plus the version, e.g. "-full-1.5", as in settings-full-1.5.bin.
		String postFix = "-full";	
	
		postFix += getVersionString();
		return postFix;
	}
	
	/**
	 * Retrieve the file where user settings are stored
	 * This file may not exist
	 * 
	 * @return the file
	 */
	public File getSettingsFile() {
		Path path = Paths.get(getSettingsDir(),"G-IDE","settings" + filePostfix() + ".bin");
		return path.toFile();
	}

	/**
	 * Retrieive the file where the enrichment file is stored
	 * This file may not exist
	 *
	 * @return the file
	 *
	 */
	public File getEnrichmentFile() {
		Path path = Paths.get(getSettingsDir(), "G-IDE", "enrichment" + filePostfix() + ".bin");
		return path.toFile();
	}
}
