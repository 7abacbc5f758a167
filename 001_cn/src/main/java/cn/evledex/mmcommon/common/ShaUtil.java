/*
 * Computes a SHA-1 digest (the "SHA" alias in MessageDigest) of a byte array in one call,
 * returning 20 bytes.
 */
package cn.evledex.mmcommon.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class ShaUtil {
    
    public static byte[] digest2(byte[] pbuf) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA");
        byte[] resultBuf = digest.digest(pbuf);
        return resultBuf;
    }

}
