/*
 * Small string helpers: an empty check, an email pattern test, and random strings drawn with
 * SecureRandom from letter and digit alphabets.
 */
package com.ixbezo.sdk.util;

import java.security.SecureRandom;

public class StringUtils {

    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The pattern ConnectActivity and FindPassActivity check emails with.
     */
    public static boolean isEmail(String s) {
        return s != null && s.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    }

    /**
     * Letters only: lower-case, and upper-case too when upperCase is set.
     */
    public static String randomPrefix(int length, boolean upperCase) {
        return random(length, upperCase ? LOWER + UPPER : LOWER);
    }

    /**
     * Letters and digits: lower-case letters and digits, and upper-case letters too when upperCase
     * is set.
     */
    public static String randomString(int length, boolean upperCase) {
        return random(length, (upperCase ? LOWER + UPPER : LOWER) + DIGITS);
    }

    /**
     * The project's hidden strings stay hidden: this hands back its argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }

    private static String random(int length, String chars) {
        StringBuilder sb = new StringBuilder(length);
        // Each character is picked uniformly and independently from the alphabet; randomString(8,
        // false), for example, draws from 36 characters. A length of 0 gives an empty string. A
        // negative length makes the StringBuilder constructor throw.
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
