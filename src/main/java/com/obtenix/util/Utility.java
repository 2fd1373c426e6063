package com.obtenix.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This is a general utility class that simplifies handling the Java
 * Resource class for internationalization.
 *
 */
public class Utility {
  private final static String s_sStrDefaultPropertiesFilename = "default";
  private final static String s_sStrResourceDirectoryName = "resource";
  
  /**
   * Number of slots in the direct-mapped bundle cache below. setResourceBundleHashSize replaces
   * it.
   */
  private static int s_iSavedResourceBundleRefs = 23;
  /**
   * Class name and class bundle of the last lookup that bundle answered, tried first on the next
   * call.
   */
  private static String s_oStrLastClassName = null;
  private static ResourceBundle s_oLastResourceBundle = null;

  /**
   * These are parallel arrays indexed by the class name's hash. Each slot holds one class name
   * with its class and package bundles, and either bundle may be null. A new name landing on the
   * same index evicts the old one. The methods that touch this static state are synchronized.
   */
  private static String[] s_oStrClassNameRefs = 
    new String[s_iSavedResourceBundleRefs];
  private static ResourceBundle[] s_oClassResourceBundles = 
    new ResourceBundle[s_iSavedResourceBundleRefs];
  private static ResourceBundle[] s_oPackageResourceBundles = 
    new ResourceBundle[s_iSavedResourceBundleRefs];

  /**
   * Thrown by getPropertiesString when neither bundle has the key. The getString overloads turn it
   * into fallback text.
   */
  public static class CantFindKey extends Exception {}

  /**
   * Returns the property defined by 'key' in the property file that has
   * the same name as the full string class name specified for the
   * the class.  Property file names are of the form:
   *   <fully-qualified-package-name>.resource.<base-class-name>
   * For example, if the string class name is:
   *
   *   com.obtenix.util.Utility
   *
   * The name of the property file searched would be:
   *
   *	com.obtenix.util.resource.Utility
   *
   * This file is a text file containing strings of the form
   *   key=value
   *   
   * The value is returned as a result of this call if the key is found,
   * otherwise the part of the key after the last dot is returned with
   * underscores replaced by spaces: base_class_name would return
   * base class name
   * 
   * @param strClassName The name of the class to know about key strings
   * @param key The name of the key in the properties file to look up
   *
   * @return the string found in the properties file labeled by key 
   */
   public static synchronized String getString(
       String strClassName, String key) {
    try {
      return getPropertiesString(strClassName, key);
    } catch (CantFindKey e) {
      // The fallback text comes from the key itself: "menu.file_open" yields "file open".
      return getBaseClassName(key).replace('_', ' ');
    }
  }

   /**
   * Returns the property defined by 'key' in the property file that has
   * the same name as the full string class name specified for the
   * object.  Property file names are of the form:
   *   <fully-qualified-package-name>.resource.<base-class-name>
   * For example, if the string class name is:
   *
   *   com.obtenix.util.Utility
   *
   * The name of the property file searched would be:
   *
   *	com.obtenix.util.resource.Utility
   *
   * This file is a text file containing strings of the form
   *   key=value
   *   
   * The value is returned as a result of this call if the key is found,
   * otherwise the part of the key after the last dot is returned with
   * underscores replaced by spaces: base_class_name would return
   * base class name
   * 
   * @param oClass The class to lookup the key in a properties file
   * @param key The name of the key in the properties file to look up
   *
   * @return the string found in the properties file labeled by key 
   */
   public static synchronized String getString(
       Class oClass, String key) {
    try {
      return getPropertiesString(oClass, key);
    } catch (CantFindKey e) {
      return getBaseClassName(key).replace('_', ' ');
    }
  }

  /**
   * This method gets a string defined in the properties file for the
   * String class name of the given class.
   */
  public static synchronized String getPropertiesString(
      Class oClass, String key)
      throws CantFindKey {
    return getPropertiesString(oClass.getName(), key);
  }

  /**
   * This method gets a string defined in the properties file associated
   * with the given string class name.
   */
  public static synchronized String getPropertiesString(
      String strClassName, String key)
      throws CantFindKey {
    // Compared by reference, not equals, so only the same String object hits. A key missing from
    // this bundle falls through to the full lookup.
    if (s_oStrLastClassName == strClassName) {
      try {
        return s_oLastResourceBundle.getString(key);
      } catch (MissingResourceException e) {
      }
    }

    ResourceBundle oClassResourceBundle = null;
    ResourceBundle oPackageResourceBundle = null;
    ResourceBundle oDefaultResourceBundle = null;
    // The remainder lies between -22 and 22 at the default size, so negating it gives a valid
    // index. A hash of -47 gives -1, then 1.
    int iHashIndex = strClassName.hashCode() % s_iSavedResourceBundleRefs;

    if (iHashIndex < 0) {
      iHashIndex = (-iHashIndex) % s_iSavedResourceBundleRefs;
    }

    // Also compared by reference. Another String with equal text reloads both bundles into this
    // slot.
    if (s_oStrClassNameRefs[iHashIndex] == strClassName) {
      oClassResourceBundle = s_oClassResourceBundles[iHashIndex];
      oPackageResourceBundle = s_oPackageResourceBundles[iHashIndex];
    } else {
      s_oStrClassNameRefs[iHashIndex] = strClassName;
      // Missing bundles are cached as null, so they are not searched for again while the slot
      // keeps this name.
      s_oClassResourceBundles[iHashIndex] = oClassResourceBundle =
        createClassResourceBundle(strClassName);
      s_oPackageResourceBundles[iHashIndex] = oPackageResourceBundle =
        createPackageResourceBundle(strClassName);
    }

    // The class bundle is tried before the package bundle. Only the class bundle becomes the
    // fast-path bundle, so a key that both bundles hold always comes from the class bundle.
    if (oClassResourceBundle != null) {
      try {
        String str = oClassResourceBundle.getString(key); 
        s_oStrLastClassName = strClassName;
        s_oLastResourceBundle = oClassResourceBundle;
        return str;
      } catch (MissingResourceException e) {
      }
    }

    if (oPackageResourceBundle != null) {
      try {
        return oPackageResourceBundle.getString(key);
      } catch (MissingResourceException e) {
      }
    }

    throw new CantFindKey();
  }

  /**
   * Returns a ResourceBundle class full name.  The property file is
   * expected to be in the directory named by <package-name>.resource.
   *
   * @param strFullPackageName The package name of the class as returned
   *                       by fully qualified package name.
   * @param strClassName The name of the class for which the bundle is 
   *                     supposed to be bound to.
   * @return bundle The property file bundled into Java resource form,
   *                or null if it cannot be found.
   */
  public static synchronized ResourceBundle getResourceBundle(
      String strFullPackageName, String strClassName) {
    // Returns null rather than throwing when no such bundle exists.
    ResourceBundle bundle = null;
    try {
      bundle = ResourceBundle.getBundle(
                   getPropertiesFileName(strFullPackageName, strClassName));
    } catch (MissingResourceException e) {      
    }
    return bundle;
  }

  /**
   * Returns a ResourceBundle for the given Java Class. Knows how to
   * search through some directory conventions.  The first is that
   * the file of interest will be in a compiled class hierarchy
   * where <fully-qualified-package-name>.resource.<base-class-name>.properties
   * is the directory structure; the package bundle is used otherwise.
   * 
   * @param oClass The class for which the bundle is supposed to be
   *               bound to.
   * @return bundle The property file bundled into Java resource form
   */
  public static synchronized ResourceBundle getResourceBundle(Class oClass) {
    // May return null when neither the class bundle nor the package bundle exists.
    ResourceBundle oResourceBundle = createClassResourceBundle(oClass);
    if (oResourceBundle != null)
      return oResourceBundle;

    oResourceBundle = createPackageResourceBundle(oClass);
    return oResourceBundle;
  }

  /**
   * Returns a formatted string for the given Java Class. Knows how to
   * search through some directory conventions.  The first is that
   * the file of interest will be in a compiled class hierarchy
   * where <fully-qualified-package-name>.resource.<base-class-name>.properties
   * is the directory structure.
   * 
   * @param oClass The class of interest 
   * @param strKey The string to be looked up inside the class or package.
   * @param aArgs The list of arguments to be inserted into the string.
   */
  public static String getString(Class oClass, String strKey, String[] aArgs) {
    // Placeholders such as {0} in the looked-up text are replaced by aArgs. Fallback text is
    // formatted the same way.
    return MessageFormat.format(getString(oClass, strKey), aArgs);
  }

  /**
   * Allow the user to set the memorization hash size for the resource table
   * reference lookup.
   * 
   * @param iSize The new size of the reference hash table.
   */
  public static synchronized void 
      setResourceBundleHashSize(int iSize) {
    // iSize must be positive. At 0, the index remainder divides by zero, and a negative size fails
    // array creation. Replacing the arrays drops every cached bundle, but the last-hit fields are
    // kept.
    s_iSavedResourceBundleRefs = iSize;
    s_oStrClassNameRefs = new String[s_iSavedResourceBundleRefs];
    s_oClassResourceBundles = new ResourceBundle[s_iSavedResourceBundleRefs];
    s_oPackageResourceBundles = new ResourceBundle[s_iSavedResourceBundleRefs];
  }
  
  /**
   * This method simply unwraps and attempts to obtain a resource from
   * the given bundle.
   * 
   * @param oResourceBundle The resource bundle to get the string from. 
   * @param strKey The string key to get the string of
   */
  public static String getResourceString(ResourceBundle oResourceBundle,
        String strKey) {
    try {
      // A null bundle gives the same fallback text as a missing key.
      if (oResourceBundle != null)
        return oResourceBundle.getString(strKey);
    } catch (MissingResourceException e) {
    }    
    return getBaseClassName(strKey).replace('_', ' ');
  }

  /**
   * Gets a string from the given bundle and formats it with the given
   * arguments.
   * 
   * @param oResourceBundle The resource bundle to get the string from.
   * @param strKey The key to the resource bundle
   * @param aArgs a list of arguments to be passed a context to the string
   */
  public static String getResourceString(ResourceBundle oResourceBundle, 
      String strKey, String[] aArgs) {
    return MessageFormat.format(getResourceString(oResourceBundle, strKey), 
        aArgs);
  }

  /**
   * Gets the resource bundle specifically for the given name of a class.
   * 
   * @param strClassName The name of the class to get a resource bundle
   *										 for.
   */
  public static ResourceBundle createClassResourceBundle(String strClassName) {
    try {
      // For com.obtenix.util.Utility this loads com.obtenix.util.resource.Utility.
      return ResourceBundle.getBundle(
          getPropertiesFileName(getFullyQualifiedPackageName(strClassName), 
                                getBaseClassName(strClassName)));
    } catch (MissingResourceException e) {
      return null;
    }
  }

  /**
   * Gets the resource bundle specifically for the given class.
   *
   * @param oClass The class to create the resource bundle for 
   */
  public static ResourceBundle createClassResourceBundle(Class oClass) {
    return createClassResourceBundle(oClass.getName());
  }

  /**
   * Gets the resource bundle that a class might fall back to
   *
   * @param strClassName The name of the class to get a resource bundle for
   */
  public static ResourceBundle createPackageResourceBundle(String strClassName) {
    String strFullPackageName = getFullyQualifiedPackageName(strClassName);
    try {
      // The bundle is named after the last package segment. For com.obtenix.util.Utility this
      // loads com.obtenix.util.resource.util.
      return ResourceBundle.getBundle(
                 getPropertiesFileName(strFullPackageName, 
                                       getBaseClassName(strFullPackageName)));
    } catch (MissingResourceException e) {
      return null;
    }
  }

  /**
   * Gets the resource bundle that the given class might fall back to
   *
   * @param oClass The class to get the resource bundle for 
   */
  public static ResourceBundle createPackageResourceBundle(Class oClass) {
    return createPackageResourceBundle(oClass.getName());
  }

  /**
   * Create the file name by looking for the property file's
   * fully qualified package name and base class name concatenated
   * to.
   * 
   * @param strFullPackageName The fully qualified package name of the class 
   * @param strClassName The base class name for the class (e.g. Utility)
   */
  private static String getPropertiesFileName(String strFullPackageName,
                                                 String strClassName) {
    StringBuffer oFileName = new StringBuffer();
    oFileName.append(strFullPackageName);
    // No leading dot is added for the default package, so ("", "Utility") gives
    // "resource.Utility".
    if (!strFullPackageName.equals("")) {
      oFileName.append(".");
    }
    oFileName.append(s_sStrResourceDirectoryName);
    oFileName.append(".");
    oFileName.append(strClassName);

    return oFileName.toString();
  }

  /**
   * Gets the base class from the fully qualified package name or class
   * name.
   *
   * @param strClassName The name of the class to get the name of.
   */
  public static String getBaseClassName(String strClassName) {
    // The class name is after the last dot in the full package name
    int iLastDot = strClassName.lastIndexOf('.');
    // With no dot, the whole string is already the base name.
    if (iLastDot >= 0) {
      return strClassName.substring(iLastDot + 1);
    }
    return strClassName;
  }

  /**
   * Gets the package name from the fully qualified package name or class
   * name.
   *
   * @param strClassName The name of the class to get the name of.
   */
  public static String getPackageName(String strClassName) {
    String strFullPackageName = getFullyQualifiedPackageName(strClassName);
    int iLastDot = strFullPackageName.lastIndexOf('.');
    // Only the last package segment is returned: "com.obtenix.util.Utility" gives "util". A
    // package with one segment, or none, gives "".
    if (iLastDot >= 0) {
      return strFullPackageName.substring(iLastDot + 1);
    }
    return "";
  }
  
  /**
   * Gets the fully qualified package from the class name.
   *
   * @param strClassName The name of the class to get the name of.
   */
  public static String getFullyQualifiedPackageName(String strClassName) {
    int iLastDot = strClassName.lastIndexOf('.');
    if (iLastDot >= 0) {
      return strClassName.substring(0, iLastDot);
    }
    // A class in the default package has an empty package name.
    return "";
  }
}
