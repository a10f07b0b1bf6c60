/*
 * Null-safe string checks, small text transformations, formatting helpers and shared string
 * constants. ShareUtils, for example, uses isNullOrEmpty.
 */
package net.quamera.business.salon.utils;

import android.os.Build;

import androidx.annotation.NonNull;

import java.text.Normalizer;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class StringUtils {

    public static final String EMPTY = "";
    public static final String DOT = "•";
    public static final String DOTS = "...";
    public static final String DOTS_LARGE = "•••";
    public static final String COLON = ":";
    public static final String NEW_LINE = "\n";
    public static final String SLASH = "/";
    public static final String PLUS = "+";
    public static final String SPACE = " ";
    public static final String DOT_WITH_SPACES = " • ";
    public static final String DOT_WITH_SPACES_2_VALUES_FORMAT = "%s • %s";
    public static final String DASH_WITH_SPACES_2_VALUES_FORMAT = "%s - %s";
    public static final String DOT_WITH_SPACES_3_VALUES_FORMAT = "%s • %s • %s";
    public static final String DASH = "-";
    public static final String UNDERSCORE = "_";
    public static final String PERCENT = "%";


    /**
     * True for null or ""; a whitespace-only string such as " " counts as non-empty.
     */
    public static boolean isNullOrEmpty(String text) {
        if (text == null) {
            return true;
        }
        if (text.equals(EMPTY)) {
            return true;
        }
        return false;
    }

    /**
     * Treats null as "", so safeEquals(null, "") is true.
     */
    public static boolean safeEquals(String str1, String str2) {
        return StringUtils.getNotNull(str1).equals(StringUtils.getNotNull(str2));
    }

    /**
     * The reverse of getNotNull: "" becomes null.
     */
    public static String getNullIfEmpty(String text) {
        if (text != null && text.length() > 0) {
            return text;
        } else {
            return null;
        }
    }

    /**
     * Adds a leading zero below 10: 7 gives "07", and 10 gives "10".
     */
    public static String padInt(int value) {
        if (value >= 10) {
            return String.valueOf(value);
        } else {
            return "0" + String.valueOf(value);
        }
    }

    /**
     * Uppercases only the first character, using the default locale; the rest is unchanged.
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * Lowercases the whole string with the US locale, then uppercases the first character: "hELLO"
     * gives "Hello". An empty string throws StringIndexOutOfBoundsException.
     */
    public static String getFirstLetterCapitalise(String value){
        String name = value.toLowerCase(Locale.US);
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append(name);
        nameBuilder.setCharAt(0, Character.toUpperCase(nameBuilder.charAt(0)));
        return nameBuilder.toString();
    }

    /**
     * NFD splits accented letters into a base letter and a combining mark, and the regex then
     * drops every non-ASCII character, so "é" becomes "e". "ł" does not decompose this way, so it
     * is replaced first; other such characters are removed.
     */
    public static String getTextOnlyAsciiLetters(String text) {
        text = text.replace("ł","l");
        text = text.replace("Ł","L");
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Removes only U+0020 spaces; tabs and other whitespace stay.
     */
    public static String removeSpaces(@NonNull String text) {
        return text.replaceAll(" +", "");
    }

    /**
     * Removes at most one leading '(' and one trailing ')', each on its own: "(a)" and "(a" both
     * give "a", and "()" gives "". Strings of length 0 or 1 are returned unchanged.
     */
    public static String removeBracketsFromStartAndEnd(@NonNull String value) {
        if (StringUtils.isNullOrEmpty(value) || value.length() == 1) {
            return value;
        }
        if (value.charAt(0) == '(') {
            value = value.substring(1);
        }
        if (value.charAt(value.length() - 1) == ')') {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Returns U+FEFF on API 21 and later, and an empty string otherwise.
     */
    public static String getZeroWidthNonBreakingSpace() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return "\uFEFF";
        } else {
            return StringUtils.EMPTY;
        }
    }

    /**
     * For example, "a" and "b" give "a • b"; a null argument is formatted as "null".
     */
    public static String format2ValuesWithDot(String firstValue, String secondValue) {
        return String.format(StringUtils.DOT_WITH_SPACES_2_VALUES_FORMAT, firstValue, secondValue);
    }

    public static String format3ValuesWithDot(String firstValue, String secondValue, String thirdValue) {
        return String.format(StringUtils.DOT_WITH_SPACES_3_VALUES_FORMAT, firstValue, secondValue, thirdValue);
    }

    public static String format2ValuesWithDash(String firstValue, String secondValue) {
        return String.format(StringUtils.DASH_WITH_SPACES_2_VALUES_FORMAT, firstValue, secondValue);
    }

    public static String getNotNull(String str) {
        return str != null ? str : "";
    }

}
