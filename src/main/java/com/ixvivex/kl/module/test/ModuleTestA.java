/*
 * Prints whether several strings contain at least one ASCII letter or digit, using regex checks on
 * a fixed error text and on three short samples.
 */
package com.ixvivex.kl.module.test;

import java.util.regex.Pattern;

public class ModuleTestA {

    public static void main(String[] args) {
        String str= "400 BAD_REQUEST\u597d \\\"Required String parameter 'mobileNo' is not present\\";
        // Pattern.matches must match the whole string, so the pattern needs .* on both sides; for
        // example "123好" prints true, while "你好", which has no ASCII letter or digit, prints
        // false.
        boolean eeeerrr = Pattern.matches(".*[a-zA-Z0-9].*", str);
        System.out.println(eeeerrr);
        System.out.println(Pattern.matches(".*[a-zA-Z0-9].*", "adsad好"));
        System.out.println(Pattern.matches(".*[a-zA-Z0-9].*", "123好"));
        System.out.println(Pattern.matches(".*[a-zA-Z0-9].*", "你好"));
    }
}
