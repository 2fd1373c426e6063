package com.obtenix.product.selectserver.licensecheck;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/** 
 * General purpose utility object for maintaining user preference information.  <code>SavedSettings</code>
 * encapsulates this retrieval and storage of the Preferences file, as well as the information
 * it contains.  
 *
 */
public class SavedSettings extends Properties {
	
	/**
	 * Gets value of an options setting from the hash table.
	 * 
	 * @param key		the name of the desired setting
	 * @return 		the value of the setting (or <code>null</code> if it is not currently set
	 */
	public String getSetting(String key) {					
		return getProperty(key);
	}
		
	/**
	 * Gets value of an options setting from the hash table.
	 * Allows a default to be assigned.
	 * 
	 * @param key			the name of the desired setting
	 * @param defaultValue	the desired default value
	 * @return 		the value of the setting (or <code>defaultValue</code> if it is not currently set
	 */
	public String getSetting(String key, String defaultValue) {					
		return getProperty(key,defaultValue);
	}
		
	/**
	 * Put a new/updated setting into the hash table.
	 * 
	 * @param key the name of the setting to change
	 * @param value the value to set the setting to 
	 */
	public void putSetting(String key, String value) {	
		// Hashtable.put throws NullPointerException for a null key or value.
		put(key,value);
	}
		
	/** 
	 * Wrapper method that loads the settings file. This should be called before any
	 * other method attempts to obtain information from the preferences file. 
	 *
	 * @param fileName name of settings file
	 */
	public void loadSettings(String fileName) {
		// The stream is closed on leaving, also when reading fails.
		try (FileInputStream in = new FileInputStream(fileName + ".properties")) {
			// The ".properties" suffix is always added, so callers pass the base name. Keys read
			// from the file overwrite entries already present, and other entries stay.
			load(in);
		}
		catch (FileNotFoundException e) {
			// A missing file leaves the current settings unchanged and prints no message.
			return;  // Not a big deal.
		}
		catch (IOException e) {
			System.out.println("Unable to load Settings from file:  " + fileName+ ".properties");
		}
	}
		
	/**
	 * Flush changes to the "Preferences" settings to disk.
	 * 
	 * @param 	fileName		name of settings file
	 * @param 	product			the branded product's name
	 */
	public void saveSettings(String fileName, String product) {
		try (FileOutputStream out = new FileOutputStream(fileName + ".properties")) {
			// save() discards its own write errors, so the catch below only sees a failure to open
			// or close the file.
			save(out, "\n" +
					"# " +product+" Preferences File\n" +
					"# Example Software Corp.\n" +
					"#");
		}
		catch (IOException e) {
			System.out.println("Unable to open Settings file:  " + fileName+ ".properties");
		}
	}
}
