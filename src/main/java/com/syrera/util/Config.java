package com.syrera.util;

import com.syrera.util.security.PasswordUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Static methods for retrieving configuration information. Typical
 * use would be to store a value in Config.properties
 * e.g. foo.prop.val1=abc
 * and read it with
 * <PRE>
 * String val = Config.getString("foo.prop.val1")
 * // val will now have a value of "abc"
 * </PRE>
 * <p>
 * Values are read from JVM system properties first, then from the 'Local'
 * resource bundle and from the config bundle it names (default 'Config').
 * Passwords may be stored encrypted and are decrypted by getPassword.
 * </p>
 */
public class Config {
    private static Logger logger =
            Logger.getLogger("com.syrera.util.Config");

    private static Set errors = new HashSet();

    /**
     * The fields are already set by their initializers, so the null checks only matter if a call
     * comes before those initializers have run, as from the static block.
     */
    private static void staticInit() {
        if (errors==null)
            synchronized ("LOCK") {
                if (errors==null) {
                    errors = new HashSet();
                    logger =
                            Logger.getLogger("com.syrera.util.Config");
                }
            }
    }

    private static void printError(String message) {
        printError(message, null);
    }

    /**
     * Each distinct message is logged once per JVM, so repeated lookups of a missing key do not
     * flood the log.
     */
    private static void printError(String message, Exception e) {
        staticInit();
        if (!errors.contains(message)) {
            errors.add(message);
            logger.log(Level.INFO, "CONFIG:" + message, e);
        }
    }

    private Config() {}

    /**
     * Retieve and return an int.
     * @param name the name of the parameter to be read
     * @return an int value of what was read either 0 if there are errors reading
     * or the string version is non-numeric
     */
    public static int getInt(String name) {
        return getInt(name, 0);
    }


    /**
     * Retieve and return an int.
     * @param name the name of the parameter to be read
     * @param defaultValue value to be returned if the orig value not found
     * @return an int value of what was read from name
     * or the defaultValue value if name is not set or is not a number
     */
    public static int getInt(String name, int defaultValue) {
        // The default goes through the same string path, so a missing key parses
        // String.valueOf(defaultValue) back to the same number.
        String ans = getString(name, String.valueOf(defaultValue)).trim();
        try {
            return Integer.parseInt(ans);
        } catch (Exception e) {
            printError("Error in config file: '" + name +
                       "' has a value of '" + ans +
                       "' which is not a number", e);
            // A bad value gives defaultValue, not 0; with the one-argument form that default is 0.
            return defaultValue;
        }
    }

    /**
     * Retieve and return a double.
     * @param name the name of the parameter to be read
     * @return an double value of what was read either 0 if there are errors reading
     * or the string version is non-numeric
     */
      public static double getDouble(String name) {
          return getDouble(name, 0.0);
      }
    /**
     * Retieve and return a double.
     * @param name the name of the parameter to be read
     * @param defaultValue value to be returned if the orig value not found
     * @return an double value of what was read from name
     * or the defaultValue value if name is not set or is not a number
     */
    public static double getDouble(String name,double defaultValue) {
        String ans = getString(name, String.valueOf(defaultValue)).trim();
        try {
            return Double.parseDouble(ans);
        } catch (Exception e) {
            printError("Error in config file: '" + name +
                       "' has a value of '" + ans +
                       "' which is not a number", e);
            return defaultValue;
        }
    }

    /**
     * Retieve the string value for name and return a file version of it
     * The string value must either be a fully defined path name (e.g c:\foo.txt)
     * or a relative path (e.g. foo.txt). In the latter case it will be relative
     * to the current user.dir for the file
     * @param name the name of the parameter to be read
     * @return a file for the name passed in, or null if it could not be created.
     * Recommended use is:
     * if (f!=null && f.exists()) {
     *   try {} read file
     * else {
     * // error
     * }
     */
    public static File getFile(String name) {
        // With no value and no default, ans is null and the File constructor throws, so this
        // method returns null instead.
        String ans = getString(name, null);
        try {
            return new File(ans);
        } catch (Exception e) {
            printError("Error in config file: '" + name + "'", e);
            return null;
        }
    }
    /**
     * return true or false value for read in from name paramameter
     * legal values are "true" or "false"
     * defaults to false if not present or not match true|false (ignore case)
     * @param name the name of the parameter to be read
     * @return boolean value for parameter
     */
    public static boolean getBoolean(String name) {
        return getBoolean(name, false);
    }
    /**
     * return true or false value for read in from name paramameter
     * legal values are "true" or "false"
     * defaults to defaultValue if not present or not match true|false (ignore case)
     * @param name the name of the parameter to be read
     * @param defaultValue value to be returned if the orig value not found
     * @return boolean value for parameter

     */
    public static boolean getBoolean(String name, boolean defaultValue) {
        // Matching ignores case and surrounding blanks, so " TRUE " reads as true.
        String ans = getString(name, String.valueOf(defaultValue)).trim();
        if ("true".equalsIgnoreCase(ans)) {
            return true;
        } else if ("false".equalsIgnoreCase(ans)) {
            return false;
        } else {
            printError("Error in config file: '" + name +
                       "' has a value of '" + ans +
                       "' which is not [true|false]", null);
            return defaultValue;
        }
    }

    private static Set beenPrinted = new HashSet(200);
    private static ResourceBundle configBundleBase=null;
    private static ResourceBundle configBundleCurrent=null;
    static {
        String configName = null;
        try {
            configBundleCurrent=
                    ResourceBundle.getBundle("Local");
            try {
                configName=
                        configBundleCurrent.getString("Config.fileName");
            } catch (MissingResourceException mia) {
                // ignore missing resource file config file
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Properties file 'Local' not found");
            // ignore missing resource file config file
        }
        // Until the named bundle loads, the base bundle is the Local bundle, so staticGetValue
        // inside getBundle can already read Local values.
        configBundleBase = configBundleCurrent;
        if (configName == null)
            configName = "Config";
        try {
            logger.log(Level.INFO,"CONFIG:" + "INFO:"+"Config file: " + configName+"\n\n");         
            // getBundle returns null rather than throwing when the bundle is missing, so the base
            // can become null here even after Local loaded.
            configBundleBase=getBundle(configName);
        } catch (Exception e) {
            logger.log(Level.INFO, "Properties file '" + configName + "' not found");
            // ignore missing resource file config file
        }
        // When Local is absent both lookups use the named bundle, so getString asks the same
        // bundle twice; that is harmless.
        if (configBundleCurrent == null)
            configBundleCurrent = configBundleBase;
        // This must stay after both bundles are assigned, because getString reads them; a key set
        // in a system property or in either bundle wins over the default.
        CONFIG_PWD_KEY=getString("Config.passwordKey","CONFIG_PASSWORD_KEY_PLACEHOLDER");
    }
    
    /**
     * This is assigned in the static block above, which runs before any static method can be
     * called from outside the class.
     */
    static String CONFIG_PWD_KEY;

    /**
     * Retieve the value from property name or return a null value
     * @param name the name of the parameter to be read
     */
    public static String getString(String name) {
        return getString(name, null);
    }
    public static String getPassword(String name) throws IOException {
        return getPassword(CONFIG_PWD_KEY,name);
    }
    public static String getPassword(String key,String name) throws IOException {
        // A missing key gives the literal "password" and never reaches decrypt.
        String ans = getString(name);
        if ( ans == null )
            ans="password";
        else 
            ans= PasswordUtil.decrypt(key,ans);
        return ans;
    }
    public static java.net.URL getURL(String name) throws java.net.MalformedURLException {
        return getURL(name,null);
    }
    public static java.net.URL getURL(String name,String defaultValue) throws java.net.MalformedURLException {
        String url= getString(name,defaultValue);
        if (url == null)
            return null;
        // Setting the handler property changes URL handling for the whole JVM, not just this call.
        if (url.startsWith("https"))
            // install a ssl protocol handler for this protocol
            System.setProperty("java.protocol.handler.pkgs",
                               getString("Config.HttpsUrlHandlerClass","com.sun.net.ssl.internal.www.protocol"));
        return new java.net.URL(url);
    }
    /**
     * Retieve the string value from parameter name
     * or a default value of defaultValue
     * This method will first look in System.properties for a value
     * of parameter name,
     * then if one is not found use the static set of values read in
     * on Class initialization
     * Then use the defaultValue as a default if nothing is found
     * @param name the name of the parameter to be read
     * @param defaultValue value to be returned if the orig value not found
     */
    public static String getString(String name, String defaultValue) {
        // Lookup order: system property, then the current (Local) bundle, then the base bundle,
        // then defaultValue.
        String ans = System.getProperty(name); // system properties take precedence
        if (ans == null && configBundleCurrent != null)
            try {
                ans = configBundleCurrent.getString(name);
            } catch (java.util.MissingResourceException mre2) {
                // NO value return default
            }
        if (ans == null && configBundleBase != null)
            try {
                ans = configBundleBase.getString(name);
            } catch (java.util.MissingResourceException mre2) {
                // NO value return default
            }
        if (ans == null) {
            printError("Config file: does not contain value for '" + name +
                        "' using default",null);
            ans = defaultValue;
        }
        // Each name is logged at FINE only once; values of names containing "password" in any case
        // are masked.
        if (beenPrinted == null || !beenPrinted.contains(name)) {
            if (beenPrinted != null)
                beenPrinted.add(name);
            if (name.toLowerCase().indexOf("password")==-1)
                logger.log(Level.FINE,
                           "CONFIG:SETTING:" + name +
                           "=" + ans);
            else 
                logger.log(Level.FINE,
                           "CONFIG:SETTING:" + name +
                           "=???");
        }
        return ans;
    }
    /**
     * Returns the sorted names of all system properties and configured parameters.
     */
    public static Set<String> getParameterNames() {
        Set<String> names=new java.util.HashSet();
        for (Object name:System.getProperties().keySet()) 
            names.add(String.valueOf(name));
        if ( configBundleCurrent != null )
            for ( java.util.Enumeration<String> e=configBundleCurrent.getKeys();e.hasMoreElements();)
                names.add(e.nextElement());
        if ( configBundleBase != null )
            for ( java.util.Enumeration<String> e=configBundleBase.getKeys();e.hasMoreElements();)
                names.add(e.nextElement());
        // The TreeSet gives the sorted order the doc promises; a name present in several sources
        // appears once.
        return new java.util.TreeSet(names);
    }
    public static String encryptPassword(String password) {
        return PasswordUtil.encrypt(CONFIG_PWD_KEY, password);
    }
    
    public static void main(String[] args) {
        String ans=PasswordUtil.encrypt(CONFIG_PWD_KEY,args[0]);
        System.out.println(ans);
    }

    private static ResourceBundle getBundle(String name) {
        // name.configFile names the bundle to load, by default name itself.
        name = staticGetValue( name+".configFile",name);
        try {
            return ResourceBundle.getBundle(name);
        } catch (java.util.MissingResourceException mre) {
            return null;
        }
    }
    /**
     * This follows the same order as getString but logs nothing and records no errors, so it is
     * usable while the class is still initialising.
     */
    private static String staticGetValue(String name, String defaultValue) {
        String ans =System.getProperty(name); // system properties take precedence
        if (ans == null && configBundleCurrent != null)
            try {
                ans = configBundleCurrent.getString(name);
            } catch (java.util.MissingResourceException mre1) {}
        if (ans == null && configBundleBase != null)
            try {
                ans = configBundleBase.getString(name);
            } catch (java.util.MissingResourceException mre2) {}
        if (ans != null)
            return ans;
        return defaultValue;
        
    }
}
