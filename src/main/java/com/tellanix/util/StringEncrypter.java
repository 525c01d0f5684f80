package com.tellanix.util;

import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts and decrypts strings with a symmetric scheme ("DESede" or "DES")
 * and a key string; the encrypted form is Base64 text.
 */
public class StringEncrypter {

  private static final String UNICODE_FORMAT = "UTF8"; //$NON-NLS-1$

  private Cipher cipher;

  private SecretKey key;

  public StringEncrypter(String scheme, String keyString) throws Exception {
    byte[] keyBytes = keyString.getBytes(UNICODE_FORMAT);
    KeySpec keySpec;
    if (scheme.equals("DESede")) //$NON-NLS-1$
      keySpec = new DESedeKeySpec(keyBytes);
    else
      keySpec = new DESKeySpec(keyBytes);
    key = SecretKeyFactory.getInstance(scheme).generateSecret(keySpec);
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
