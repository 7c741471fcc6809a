// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * How the server encrypts stored passwords: AES with a key made from the settings' password
 * secret. The same text always gives the same bytes, so a password is checked by encrypting it.
 */
public class EncryptionRoutine
{
    private final SecretKeySpec m_key;

    /** Stand-in internal: made by Parameters from the settings' secret. */
    public EncryptionRoutine(String p_secret)
    {
        try
        {
            byte[] l_hash = MessageDigest.getInstance("SHA-256").digest(p_secret.getBytes("UTF-8"));
            byte[] l_key = new byte[16];
            System.arraycopy(l_hash, 0, l_key, 0, 16);
            m_key = new SecretKeySpec(l_key, "AES");
        }
        catch (Exception l_e)
        {
            throw new IllegalStateException("EncryptionRoutine: no AES key", l_e);
        }
    }

    /** The encrypted form of the bytes. */
    public byte[] encrypt(byte[] p_plain) throws GeneralSecurityException
    {
        Cipher l_cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        l_cipher.init(Cipher.ENCRYPT_MODE, m_key);
        return l_cipher.doFinal(p_plain);
    }

    /** Stand-in internal: the bytes that encrypt() turned into p_encrypted. */
    public byte[] decrypt(byte[] p_encrypted) throws GeneralSecurityException
    {
        Cipher l_cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        l_cipher.init(Cipher.DECRYPT_MODE, m_key);
        return l_cipher.doFinal(p_encrypted);
    }
}
