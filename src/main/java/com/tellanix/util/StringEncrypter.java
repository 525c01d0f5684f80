/*
 * Wraps one javax.crypto Cipher and a key built from a key string. Each call reinitialises the
 * shared cipher for its own direction, so encrypt and decrypt must not interleave, which
 * synchronized enforces.
 */
package com.tellanix.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Encrypts and decrypts strings with the symmetric scheme "DESede" and a key
 * string; the encrypted form is Base64 text.
 */
public class StringEncrypter {

  private static final String UNICODE_FORMAT = "UTF8"; //$NON-NLS-1$

  private Cipher cipher;

  private SecretKey key;

  public StringEncrypter(String scheme, String keyString) throws Exception {
    // DESedeKeySpec needs at least 24 bytes from the UTF-8 form of the key string and uses the
    // first 24; fewer throws.
    byte[] keyBytes = keyString.getBytes(UNICODE_FORMAT);
    key = SecretKeyFactory.getInstance(scheme).generateSecret(new DESedeKeySpec(keyBytes));
    cipher = Cipher.getInstance(scheme);
  }

  public synchronized String encrypt(String clear) throws Exception {
    cipher.init(Cipher.ENCRYPT_MODE, key);
    byte[] cipherText = cipher.doFinal(clear.getBytes(UNICODE_FORMAT));
    return Base64.getEncoder().encodeToString(cipherText);
  }

  public synchronized String decrypt(String encrypted) throws Exception {
    cipher.init(Cipher.DECRYPT_MODE, key);
    byte[] clear = cipher.doFinal(Base64.getDecoder().decode(encrypted));
    return new String(clear, UNICODE_FORMAT);
  }
}
