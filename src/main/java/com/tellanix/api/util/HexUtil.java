/*
 * Converts between raw bytes and lowercase hex text, and between six-byte Ethernet addresses and
 * their colon-separated form, which is built on those two conversions.
 */
package com.tellanix.api.util;

import com.tellanix.util.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities for converting binary to hex (ASCII).
 */
public class HexUtil {
   private static final Log log = LogFactory.getLog("HexUtil.class");
   
   private HexUtil() {}
   
   private static byte[] LETTERS = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
   };
   
   /**
    * Each byte becomes two characters, high nibble first; masking with 0xf drops the sign
    * extension, so -1 gives "ff" and 0x3C gives "3c". The result holds length*2 bytes.
    */
   public static byte[] toHex(byte[] binary, int offset, int length) {
      byte[] ret = new byte[length * 2];
      for (int i = offset, j = 0; i < offset + length; i++, j += 2) {
         int b = binary[i];
         ret[j + 0] = LETTERS[(b >> 4) & 0xf];
         ret[j + 1] = LETTERS[b & 0xf];
      }
      return ret;
   }
   
   public static byte[] toHex(byte[] binary) {
   	return toHex(binary, 0, binary.length);
   }

   public static byte[] toBin(byte[] string, int offset, int length) {
      byte[] ret = new byte[length / 2];
      // Upper-casing first lets 'a' to 'f' fall into the 'A' branch below; the range must be all
      // hex digits and of even length, else IllegalArgumentException.
      string = new String(string).toUpperCase().getBytes();
      if (!new String(string, offset, length).matches("^[a-fA-F0-9]+$")) {
         throw new IllegalArgumentException(Messages.getString("HexUtil.0"));
      }
      if ((length & 1) != 0) {
         throw new IllegalArgumentException(Messages.getString("HexUtil.1"));
      }
      for (int i = offset, j = 0; i < offset + length; i += 2, j++) {
         int high = string[i];
         int low = string[i+1];
         if (high >= '0' && high <= '9') {
            high -= '0';
         } else {
            high -= 'A';
            high += 10;
         }
         if (low >= '0' && low <= '9') {
            low -= '0';
         } else {
            low -= 'A';
            low += 10;
         }
         // Example: "7f" becomes "7F", so high is 7 and low is 'F'-'A'+10 = 15, giving 0x7F.
         ret[j] = (byte) ((high << 4) | low);
      }
      return ret;
   }
   
   public static byte[] toBin(byte[] string) {
   	return toBin(string, 0, string.length);
   }
   
   
   public static byte[] etherAddrStringToBinArray(byte[] etherAddrString) {
	   String etherString = new String(etherAddrString);
	   return etherAddrStringToBinArray(etherString);
   }
   
   public static byte[] etherAddrStringToBinArray(String etherAddrString) {
	   int i, j, l;

	   byte[] retAddr = new byte[6];
	   String[] splitString = etherAddrString.split(":");
	   
	   // Each colon-separated group must be exactly two characters, else null is returned; e.g.
	   // "00:1a:2b:3c:4d:5e" yields six bytes, and fewer than six groups leave the remaining bytes
	   // zero.
	   for (i = 0, j = 0; i < splitString.length; i++) {
		   byte[] ret;
		   
		   String numStr = splitString[i];
		   l = numStr.length();
		   if (l != 2) {
			   log.error(" ethernet addr format error, element length is "+l);
			   return null;
		   }
		   ret = HexUtil.toBin(numStr.getBytes(), 0, 2);
		   retAddr[j++] = ret[0];
	   }
	   return retAddr;
   }

   
   public static String binArrayToEtherAddrString(byte[] binArray) {
	   String etherStr = new String();
	   
	   // Anything but exactly six bytes gives null; otherwise each byte is written as two
	   // lowercase hex digits joined by colons, e.g. 00:1a:2b:3c:4d:5e.
	   if (binArray.length != 6) {
		   log.error(" ether addr format error "+binArray.length);
		   return null;
	   }

	   etherStr += new String(toHex(binArray, 0, 1));
	   etherStr += ":";
	   etherStr += new String(toHex(binArray, 1, 1));
	   etherStr += ":";
	   etherStr += new String(toHex(binArray, 2, 1));
	   etherStr += ":";
	   etherStr += new String(toHex(binArray, 3, 1));
	   etherStr += ":";
	   etherStr += new String(toHex(binArray, 4, 1));
	   etherStr += ":";
	   etherStr += new String(toHex(binArray, 5, 1));

	   return etherStr;
   }
}
