package com.tellanix.util;

/**
 * Check whether the JRE in use is version 6 or higher.
 */
public class JreVersionCheck {
  /**
   * Check whether the JRE in use is version 6 or higher; print a message if
   * not.
   * 
   * @return version 6 or above
   */
  public static boolean sixOrAbove() {
    String javaVersion = System.getProperty("java.version");
    String numbers[] = javaVersion.split("[.]");
    // "1.x" style versions carry the major number in the second field
    String major = numbers[0].equals("1") && numbers.length > 1 ? numbers[1] : numbers[0];
    // Old style "1.8.0_292" yields 8 and new style "17.0.2" yields 17. A major field with a suffix
    // such as "9-ea" makes decode throw.
    Integer i = Integer.decode(major);
    // Only majors below 6 print the messages and return false.
    if (i < 6) {
      System.out.println(Messages.getString("JreVersionCheck.2") + javaVersion //$NON-NLS-1$
          + Messages.getString("JreVersionCheck.3")); //$NON-NLS-1$
      System.out.println(Messages.getString("JreVersionCheck.4")); //$NON-NLS-1$
      System.out.println(Messages.getString("JreVersionCheck.5")); //$NON-NLS-1$
      return false;
    }
    return true;
  }
}
