package com.tellanix.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * printf into String
 * 
 */
public class PrintUtil {
  /**
   * printf into a String
   * 
   * @param fmt like printf formatting string
   * @param o objects
   * @return string
   */
  public static String printf(String fmt, Object... o) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      PrintStream ps = new PrintStream(baos);
      ps.printf(fmt, o);
      ps.close();
    } catch (Exception e) {
    }
    // A bad format is swallowed, and the result is whatever was printed before it, possibly an
    // empty string.
    return baos.toString();
  }

}// end PrintUtil
