/*
 * Computes MD5 digests of strings or whole files with Guava hashing, each returned as a lowercase
 * hexadecimal string.
 */
package com.ixvivex.kl.utils;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public class MD5Utils {

    public static final Charset DEFAULT_CHARSET = Charsets.UTF_8;

    /**
     * 使用默认字符集"UTF-8"的md5加密方法
     */
    public static String md5(String str) {
        // Fixing UTF-8 makes the same text hash the same whatever the platform default charset is.
        return md5(str, DEFAULT_CHARSET);
    }

    /**
     * @return 加密后的十六进制字符串
     */
    public static String md5(String str, Charset charset) {
        return Hashing.md5()
                .newHasher()
                .putString(str, charset)
                .hash()
                .toString();
    }

    /**
     * @return 加密文件后的十六进制字符串
     */
    public static String md5(File file) throws IOException {
        // Hashes the whole file content, and read errors propagate as IOException.
        return Files.hash(file, Hashing.md5()).toString();
    }
}
