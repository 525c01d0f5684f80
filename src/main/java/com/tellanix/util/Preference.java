/*
 * Keeps user settings in memory and persists them as properties files under a per-user directory.
 * Global values (signal thresholds, connect timeout, advance mode) live in home/preferences, and
 * per-access-point values (FTP user and password, HTTP port) live in home/<apName>/preferences.
 * Callers construct it, call load to fill the fields from disk, change them through setters, and
 * call save to write both files back. The FTP password goes through a StringEncrypter when one
 * could be built, so load and save rely on the same encrypter to round-trip it.
 */
package com.tellanix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * user preference manager
 * 
 */
public class Preference {
  private static final Log log = LogFactory.getLog(Preference.class);

  private static final String subdir = ".trafficdot";

  private static final int DEFAULT_CONNECT_TIMEOUT = 30;

  private static final int DEFAULT_RSSI_THRESHOLD = -90;

  private static final int DEFAULT_LQI_THRESHOLD = 80;

  private static final String DEFAULT_FTP_USER = "root";

  private static final String DEFAULT_FTP_PASSWORD = "CHANGE_ME";

  private static final int DEFAULT_HTTP_PORT = 80;

  private int rssiThreshold = DEFAULT_RSSI_THRESHOLD;

  private int lqiThreshold = DEFAULT_LQI_THRESHOLD;

  private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

  /**
   * Holds the full base path including the subdirectory, for example /home/u/.trafficdot, not the
   * bare user home.
   */
  private String home; // home directory, where preferences stored

  private String ftpUser = DEFAULT_FTP_USER;

  private String ftpPassword = DEFAULT_FTP_PASSWORD;

  private int httpPort = DEFAULT_HTTP_PORT;

  private boolean advanceMode;

  public boolean isAdvanceMode() {
    return advanceMode;
  }

  public void setAdvanceMode(boolean advanceMode) {
    this.advanceMode = advanceMode;
  }

  /**
   * Stays null if construction fails; load then keeps the stored password as read, and save writes
   * the trimmed plain password.
   */
  private StringEncrypter encrypter = null;

  public Preference() {
    Properties prop = System.getProperties();
    home = prop.getProperty("user.home");
    if (home == null)
      home = prop.getProperty("java.io.tmpdir");
    home = home + '/' + subdir;

    directorySanity(home);

    String scheme = "DESede";
    String key = "CHANGE_ME"; // min length is 8, for DES or AES
    try {
      // The key string is repeated three times before being handed to the DESede encrypter; any
      // exception is swallowed and leaves encrypter null.
      encrypter = new StringEncrypter(scheme, key + key + key);
    } catch (Exception nse) {
    }
  }

  /**
   * Reads the global file, then the access point's file when apName is non-null. The two parts
   * fail independently: an error in the first is logged at debug level and the second still runs.
   */
  public void load(String apName) {
    String filename = home + "/preferences"; //$NON-NLS-1$
    directorySanity(home);
    try {
      Properties props = new Properties();
      File file = new File(filename);
      // If the file is missing this throws before any field is reset, so the thresholds, timeout
      // and mode keep their current values.
      props.load(new FileInputStream(file));
      String prop = props.getProperty("rssiThreshold");
      // Each field is reset to its default before parsing, so an absent or unparsable key yields
      // the default rather than a value left from an earlier load; for example rssiThreshold=abc
      // gives -90 plus a warning.
      rssiThreshold = DEFAULT_RSSI_THRESHOLD;
      if (prop != null) {
        try {
          rssiThreshold = Integer.valueOf(prop);
        } catch (Exception e) {
          log.warn("failed to parse rssi: " + String.valueOf(prop));
        }
      }

      prop = props.getProperty("lqiThreshold");
      lqiThreshold = DEFAULT_LQI_THRESHOLD;
      if (prop != null) {
        try {
          lqiThreshold = Integer.valueOf(prop);
        } catch (Exception e) {
          log.warn("failed to parse lqi: " + String.valueOf(prop));
        }
      }

      prop = props.getProperty("connectTimeout");
      connectTimeout = DEFAULT_CONNECT_TIMEOUT;
      if (prop != null) {
        try {
          connectTimeout = Integer.valueOf(prop);
        } catch (Exception e) {
          log.warn(Messages.getString("Preference.10") + String.valueOf(prop));
        }
      }
      
      
      prop = props.getProperty("advanceMode");
      advanceMode = false;
      // parseBoolean gives true only for "true" in any letter case; any other text gives false.
      if (null != prop)
        advanceMode = Boolean.parseBoolean(prop);

    } catch (Exception e) {
      log.debug("problem loading from " + String.valueOf(filename), e);
    }

    if (apName != null) {

      filename = home + '/' + apName + "/preferences";
      directorySanity(home + '/' + apName);
      try {
        Properties props = new Properties();

        File file = new File(filename);
        File dir = file.getParentFile();
        if (!dir.exists())
          dir.mkdirs();

        // Resetting before the existence check means an access point without a file gets the
        // defaults instead of values from a previously loaded access point.
        ftpUser = DEFAULT_FTP_USER;
        ftpPassword = DEFAULT_FTP_PASSWORD;
        httpPort = DEFAULT_HTTP_PORT;

        if (file.exists()) {
          props.load(new FileInputStream(file));
          String prop = props.getProperty("ftpUser");
          ftpUser = DEFAULT_FTP_USER;
          if (prop != null)
            ftpUser = prop;

          prop = props.getProperty("ftpPassword");
          ftpPassword = DEFAULT_FTP_PASSWORD;
          if (prop != null) {
            ftpPassword = prop;
            if (encrypter != null) {
              try {
                // When decryption throws, ftpPassword keeps the raw stored text assigned just
                // above.
                ftpPassword = encrypter.decrypt(prop);
              } catch (Exception e) {
              }
            }
          }

          prop = props.getProperty("httpPort");
          httpPort = DEFAULT_HTTP_PORT;
          if (prop != null) {
            try {
              httpPort = Integer.valueOf(prop);
            } catch (Exception e) {
              log.warn(Messages.getString("Preference.17") + String.valueOf(prop));
            }
          }
        }
      } catch (Exception e) {
        log.debug("problem loading from " + String.valueOf(filename), e);
      }
    }
  }

  /**
   * The parameter shadows the home field. mkdirs creates any missing parents; its result is
   * ignored, so a failure shows up only when a later read or write on that path fails.
   */
  public void directorySanity(String home) {
    File d = new File(home);
    if (d.isDirectory())
      return;
    d.mkdirs();
  }

  /**
   * Writes the global file and then, when apName is non-null, the access point's file; each write
   * logs and swallows its own failure, so one failing does not stop the other.
   */
  public void save(String apName) {
    String filename = home + "/preferences";
    directorySanity(home);
    try {
      Properties props = new Properties();
      props.put("rssiThreshold", String.valueOf(rssiThreshold));
      props.put("lqiThreshold", String.valueOf(lqiThreshold));
      props.put("connectTimeout", String.valueOf(connectTimeout));
      props.put("advanceMode", String.valueOf(advanceMode));

      File file = new File(filename);
      props.store(new FileOutputStream(file), "Gui Preference");
    } catch (Exception e) {
      log.warn("problem saving to " + String.valueOf(filename), e);
    }

    if (apName != null) {
      filename = home + '/' + apName + "/preferences";
      directorySanity(home + '/' + apName);

      try {
        Properties props = new Properties();
        // Null credentials are replaced by the defaults in the fields themselves, so the getters
        // return the defaults after saving.
        if (ftpUser == null) {
          ftpUser = DEFAULT_FTP_USER;
        }
        if (ftpPassword == null) {
          ftpPassword = DEFAULT_FTP_PASSWORD;
        }

        // Without an encrypter the trimmed password is stored as is; with one, the untrimmed
        // password is encrypted, and load reverses that through decrypt.
        String encrypted = ftpPassword.trim();
        if (encrypter != null) {
          encrypted = encrypter.encrypt(ftpPassword);
        }

        props.put("ftpUser", ftpUser);
        props.put("ftpPassword", encrypted);
        props.put("httpPort", String.valueOf(httpPort));

        File file = new File(filename);
        props.store(new FileOutputStream(file), "Access Point Preference");
      } catch (Exception e) {
        log.warn("problem saving to " + String.valueOf(filename), e);
      }
    }

  }

  /**
   * Only builds an instance, which as a side effect creates the settings directory.
   */
  public static void main(String[] args) {
    new Preference();
  }

  /**
   * @return local home
   */
  public String getHome() {
    return home;
  }

  /**
   * @return lqi threshold
   */
  public int getLqiThreshold() {
    return lqiThreshold;
  }

  /**
   * @return rssi threshold
   */
  public int getRssiThreshold() {
    return rssiThreshold;
  }

  /**
   * get ftp user
   * 
   * @return ftp user
   */
  public String getFtpUser() {
    return ftpUser;
  }

  /**
   * get ftp password
   * 
   * @return ftp password
   */
  public String getFtpPassword() {
    return ftpPassword;
  }

  /**
   * set ftp password
   * 
   * @param ftpPassword
   */
  public void setFtpPassword(String ftpPassword) {
    this.ftpPassword = ftpPassword;
  }

  /**
   * set ftp user
   * 
   * @param ftpUser
   */
  public void setFtpUser(String ftpUser) {
    this.ftpUser = ftpUser;
  }

  /**
   * @param home
   */
  public void setHome(String home) {
    // Changes where later load and save calls read and write; the directory is created by those
    // calls, not here.
    this.home = home;
  }

  /**
   * @param lqiThreshold
   */
  public void setLqiThreshold(int lqiThreshold) {
    this.lqiThreshold = lqiThreshold;
  }

  /**
   * @param rssiThreshold
   */
  public void setRssiThreshold(int rssiThreshold) {
    this.rssiThreshold = rssiThreshold;
  }

  /**
   * @return connect timeout
   */
  public int getConnectTimeout() {
    return connectTimeout;
  }

  /**
   * @param connectTimeout
   */
  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  /**
   * @return http port
   */
  public int getHttpPort() {
    return httpPort;
  }

  /**
   * set http port
   * 
   * @param httpPort
   */
  public void setHttpPort(int httpPort) {
    this.httpPort = httpPort;
  }

}// end Preference
