/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters, or
 * "" for null or empty input or when MessageDigest has no MD5.
 */
package ixvivex.com.kimsdk.utils;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
    public static String md5(String data)
    {
        if (TextUtils.isEmpty(data))
        {
            return "";
        }
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
            {
                // Masking makes the byte unsigned and one-digit results get a leading zero, so
                // byte -1 gives "ff" and byte 10 gives "0a".
                int i = b & 0xff;
                String hexString = Integer.toHexString(i);
                if (hexString.length() == 1)
                {
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return "";
    }

}
