/*
 * Holds small static helpers. md5Hex gives an MD5 hex digest padded to 32 characters, and
 * toLongList makes a boxed copy of a long array. deriveCode builds a string at run time from a
 * fixed digit sequence: it passes the digits through expandPairs, then mixDigits, and reads the
 * result two digits at a time as character codes.
 */
package com.lorredex.push;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

final class HashUtil {

    static String md5Hex(String msg) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md.update(msg.getBytes());
            // Signum 1 treats the digest as a positive number. toString(16) drops leading zeros,
            // which the loop below puts back. Example: a digest whose first byte is 0x0a gives 31
            // hex characters, and one "0" is prepended.
            digest = new BigInteger(1, md.digest()).toString(16);
            StringBuilder sb = new StringBuilder(digest);
            while (sb.length() < 32) {
                sb.insert(0, "0");
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns the empty string, because digest is still unset when getInstance fails.
            return digest;
        }
    }

    static List<Long> toLongList(long[] array) {
        List<Long> list = new ArrayList<>();
        for (long value : array) {
            list.add(Long.valueOf(value));
        }
        return list;
    }

    static String deriveCode() {
        StringBuilder stringBuilder = new StringBuilder();
        char[] codeNumber = new char[5];
        codeNumber[0] = '1';
        codeNumber[1] = '8';
        codeNumber[2] = '1';
        codeNumber[3] = '7';
        codeNumber[4] = '1';
        for (char codePart : codeNumber) {
            // getNumericValue followed by toString turns each digit character back into the same
            // digit, giving a five-digit string.
            stringBuilder.append(Integer.toString(Character.getNumericValue(codePart)));
        }
        char[] digits = mixDigits(expandPairs(stringBuilder.toString())).toCharArray();
        StringBuilder code = new StringBuilder();
        // Every two digits form the decimal value of one character
        for (int i = 0; i < digits.length; i += 2) {
            // A trailing unpaired digit has no partner and is dropped.
            if (i + 1 < digits.length) {
                code.append(Character.toString((char) Integer.parseInt("" + digits[i] + digits[i + 1])));
            }
        }
        return code.toString();
    }

    /**
     * Each input position appends two numbers in full, so the output length varies. Even positions
     * other than the last append d + (d << d) and then d << d. Odd positions append |d - mirror|
     * and then that value plus d. The last position appends itself and "0". Example: "21" gives 10
     * and 8, then 1 and 0, which is "10810".
     */
    private static String expandPairs(String numbers) {
        if (numbers == null || numbers.isEmpty()) {
            return "";
        }
        StringBuilder expanded = new StringBuilder();
        char[] expandedArray = numbers.toCharArray();
        for (int i = 0; i < expandedArray.length; i++) {
            int num = 0;
            if (i % 2 == 0 && i < expandedArray.length - 1) {
                num = Character.getNumericValue(expandedArray[i]) << Character.getNumericValue(expandedArray[i]);
                expanded.append(Character.getNumericValue(expandedArray[i]) + num);
                expanded.append(num);
            } else if (i < expandedArray.length - 1) {
                // The mirror index 4 - i stays in range only while i is at most 4, which holds for
                // inputs of up to six characters.
                expanded.append(Math.abs(Character.getNumericValue(expandedArray[i]) - Character.getNumericValue(expandedArray[4 - i])));
                expanded.append(Math.abs(Character.getNumericValue(expandedArray[i]) - Character.getNumericValue(expandedArray[4 - i])) + Character.getNumericValue(expandedArray[i]));
            } else {
                expanded.append(expandedArray[i]);
                expanded.append("0");
            }
        }
        return expanded.toString();
    }

    /**
     * Reads digits in pairs (a, b). Pairs starting before index 4 append a*b and then b. Pairs
     * starting at index 4 to 7 append a*b + 1 and then b. From index 8 on, or for an unpaired last
     * digit, it appends a*6 and then "0". Example: "2345" gives 6 and 3, then 20 and 5, which is
     * "63205".
     */
    private static String mixDigits(String numbers) {
        if (numbers == null || numbers.isEmpty()) {
            return "";
        }
        StringBuilder mixed = new StringBuilder();
        char[] expandedArray = numbers.toCharArray();
        for (int i = 0; i < expandedArray.length; i += 2) {
            if (i >= 4 || i + 1 >= expandedArray.length) {
                if (i >= 8 || i + 1 >= expandedArray.length) {
                    mixed.append(Character.getNumericValue(expandedArray[i]) * 6);
                    mixed.append("0");
                } else {
                    mixed.append((Character.getNumericValue(expandedArray[i]) * Character.getNumericValue(expandedArray[i + 1])) + 1);
                    mixed.append(Character.getNumericValue(expandedArray[i + 1]));
                }
            } else {
                mixed.append(Character.getNumericValue(expandedArray[i]) * Character.getNumericValue(expandedArray[i + 1]));
                mixed.append(Character.getNumericValue(expandedArray[i + 1]));
            }
        }
        return mixed.toString();
    }
}
