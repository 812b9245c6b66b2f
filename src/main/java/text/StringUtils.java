package text;

public final class StringUtils {
  /**
   * Checks if the CharSequence equals any of the given CharSequences.
   * 
   * @param cs the CharSequence to look for, may be null
   * @param searchStrings the CharSequence array to check against, may be null
   * @return {@code true} if any element equals cs, or if both are null
   */
  public static boolean equalsAny(final CharSequence cs, final CharSequence[] searchStrings) {
    // Starts true only when both are null; a null cs against a non-null array matches nothing,
    // since equals(null) is false.
    boolean result = cs == null && searchStrings == null;
    if (searchStrings != null) {
      for (int i = 0; i < searchStrings.length; i++) {
        // Once result is true, the short circuit skips equals for the remaining elements. Matching
        // uses each element's own equals, so a String and a StringBuilder with the same text do
        // not match. A null element reached before a match throws NullPointerException.
        result = (!result && !searchStrings[i].equals(cs)) ? false : true;
      }
    }

    return result;
  }

  /**
   * <p>
   * Checks if the CharSequence contains any character in the given set of characters.
   * </p>
   * 
   * <p>
   * A {@code null} CharSequence will return {@code false}. A {@code null} or zero length search
   * array will return {@code false}.
   * </p>
   * 
   * <pre>
   * StringUtils.containsAny(null, *)                = false
   * StringUtils.containsAny("", *)                  = false
   * StringUtils.containsAny(*, null)                = false
   * StringUtils.containsAny(*, "")                  = false
   * StringUtils.containsAny("zzabyycdxx", ['z', 'a']) = true
   * StringUtils.containsAny("zzabyycdxx", ['b', 'y']) = true
   * StringUtils.containsAny("zzabyycdxx", ['z', 'y']) = true
   * StringUtils.containsAny("ab", ['z'])            = false
   * </pre>
   * 
   * @param cs the CharSequence to check, may be null
   * @param searchChars the chars to search for, may be null
   * @return the {@code true} if any of the chars are found, {@code false} if no match or null input
   */
  public static boolean containsAny(final CharSequence cs, final CharSequence searchChars) {
    if (searchChars == null) {
      return false;
    }

    char[] _searchChars;
    // A String is copied with toCharArray and any other CharSequence char by char. A null or empty
    // cs is handled by the char[] overload.
    if (searchChars instanceof String) {
      _searchChars = ((String) searchChars).toCharArray();
    } else {
      int len = searchChars.length();
      _searchChars = new char[searchChars.length()];
      for (int i = 0; i < len; i++) {
        _searchChars[i] = searchChars.charAt(i);
      }
    }
    return containsAny(cs, _searchChars);
  }

  public static boolean containsAny(final CharSequence cs, final char[] searchChars) {
    if (isEmpty(cs) || searchChars == null || searchChars.length == 0) {
      return false;
    }
    final int csLength = cs.length();
    final int searchLength = searchChars.length;
    final int csLast = csLength - 1;
    final int searchLast = searchLength - 1;
    for (int i = 0; i < csLength; i++) {
      final char ch = cs.charAt(i);
      for (int j = 0; j < searchLength; j++) {
        if (searchChars[j] == ch) {
          // A matched high surrogate counts only if the following search char also equals the
          // following char of cs, so half of one surrogate pair does not match a different pair.
          if (Character.isHighSurrogate(ch)) {
            if (j == searchLast) {
              // missing low surrogate, fine, like String.indexOf(String)
              return true;
            }
            // The i < csLast check keeps charAt(i + 1) in range when the high surrogate is the
            // last char of cs.
            if (i < csLast && searchChars[j + 1] == cs.charAt(i + 1)) {
              return true;
            }
          } else {
            // ch is in the Basic Multilingual Plane
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * <p>
   * Checks if a CharSequence is empty ("") or null.
   * </p>
   * 
   * <pre>
   * StringUtils.isEmpty(null)      = true
   * StringUtils.isEmpty("")        = true
   * StringUtils.isEmpty(" ")       = false
   * StringUtils.isEmpty("bob")     = false
   * StringUtils.isEmpty("  bob  ") = false
   * </pre>
   * 
   * @param cs the CharSequence to check, may be null
   * @return {@code true} if the CharSequence is empty or null
   */
  public static boolean isEmpty(final CharSequence cs) {
    return cs == null || cs.length() == 0;
  }


  /**
   * <p>
   * Counts how many times the substring appears in the larger String.
   * </p>
   * 
   * <p>
   * A {@code null} or empty ("") String input returns {@code 0}.
   * </p>
   * 
   * <pre>
   * StringUtils.countMatches(null, *)       = 0
   * StringUtils.countMatches("", *)         = 0
   * StringUtils.countMatches("abba", null)  = 0
   * StringUtils.countMatches("abba", "")    = 0
   * StringUtils.countMatches("abba", "a")   = 2
   * StringUtils.countMatches("abba", "ab")  = 1
   * StringUtils.countMatches("abba", "xxx") = 0
   * </pre>
   * 
   * @param str the CharSequence to check, may be null
   * @param sub the substring to count, may be null
   * @return the number of occurrences, 0 if either CharSequence is {@code null}
   */
  public static int countMatches(final CharSequence str, final CharSequence sub) {
    if (isEmpty(str) || isEmpty(sub)) {
      return 0;
    }
    int count = 0;
    int idx = 0;
    // Matches do not overlap because the search resumes after each match, so countMatches("aaa",
    // "aa") is 1.
    while ((idx = str.toString().indexOf(sub.toString(), idx)) != -1) {
      count++;
      idx += sub.length();
    }
    return count;
  }
}
