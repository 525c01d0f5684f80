/*
 * Computes a file's MD5 digest by streaming it in 1024-byte chunks and returns it as 32 lowercase
 * hex characters.
 */
package com.tellanix.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Checksum {

  public static String getMD5Checksum(String filename) throws Exception {
    InputStream fis = new FileInputStream(filename);
    MessageDigest complete = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
    try {
      byte[] buffer = new byte[1024];
      int numRead;
      while ((numRead = fis.read(buffer)) > 0) {
        complete.update(buffer, 0, numRead);
      }
    } finally {
      fis.close();
    }
    StringBuilder result = new StringBuilder();
    for (byte b : complete.digest()) {
      // Masking turns a signed byte into 0..255, so -1 prints as ff rather than a sign-extended
      // value.
      result.append(String.format("%02x", b & 0xff)); //$NON-NLS-1$
    }
    return result.toString();
  }
}
