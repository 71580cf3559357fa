package com.ixvivex.kl.utils;

/**
 * 字符串工具类
 */
public final class StringUtils {
    /**
     * 替换占位符
     * @param id strings 中的ID
     * @param args String.format 替换字符
     * @return value
     */
    public static String format(int id, Object... args) {
        // A format mismatch with args throws IllegalFormatException; the default locale is used.
        return String.format(ResUtils.getString(id), args);
    }

    /**
     * 格式化 String
     * {@link String#format(String, Object...)}
     */
    public static String format(String format, Object... args) {
        // Uses the default locale.
        return String.format(format, args);
    }
}
