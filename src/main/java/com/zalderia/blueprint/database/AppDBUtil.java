/*
 * Static string helpers that build and take apart composite keys: two parts joined by "&" or "*",
 * or text wrapped in double quotes or square brackets. The joiners and splitters work in pairs.
 * For example, joinWithAmp puts its second argument first, so beforeAmp returns that argument
 * again.
 */
package com.zalderia.blueprint.database;

import android.text.TextUtils;

import com.zalderia.blueprint.util.StringUtil;

import java.util.regex.Pattern;

public class AppDBUtil {

    /**
     * Both patterns match whole strings only and need at least one character, line breaks
     * included, between the delimiters.
     */
    public static final Pattern quotedPattern = Pattern.compile("^\"[\\s\\S]+\"$");

    public static final Pattern bracketPattern = Pattern.compile("^\\[[\\s\\S]+\\]$");


    /**
     * With no "&", indexOf gives -1 and the whole string comes back. Otherwise this returns the
     * text after the first "&", so "a&b&c" gives "b&c".
     */
    public static String afterAmp(String template) {
        if (template == null) {
            return null;
        }
        int index = template.indexOf("&");
        return template.substring(index + 1);
    }

    /**
     * Requires an "&": without one, substring(0, -1) throws StringIndexOutOfBoundsException.
     * Splits at the first "&", so "a&b&c" gives "a".
     */
    public static String beforeAmp(String template) {
        if (template == null) {
            return null;
        }
        int index = template.indexOf("&");
        return template.substring(0, index);
    }


    /**
     * srcSql becomes the part before "&": joinAndQuote("t", "s") returns s&t wrapped in double
     * quotes.
     */
    public static String joinAndQuote(String template, String srcSql) {
        return wrapInQuotes(joinWithAmp(template, srcSql));
    }


    /**
     * 使用&连接两段字符串
     */
    public static String joinWithAmp(String templateName, String tempalateId) {
        // The id comes first: joinWithAmp("name", "42") returns "42&name". A null argument appears
        // as the text null.
        return tempalateId + "&" + templateName;
    }


    /**
     * 使用*连接两段字符串
     */
    public static String joinWithStar(String end, String prefix) {
        // If end is blank as StringUtil.isBlank decides, the result is prefix alone with no
        // trailing star. Otherwise joinWithStar("e", "p") gives "p*e".
        if (StringUtil.isBlank(end)) {
            return prefix;
        }
        return prefix + "*" + end;
    }


    /**
     * 将字符串用双引号括起来
     */
    public static String wrapInQuotes(String text) {
        return "\"" + text + "\"";
    }


    /**
     * 将字符串用中括号括起来（已被中括号或双引号括起的保持不变）
     */
    public static String wrapInBrackets(String s) {
        // Null and empty input come back unchanged, as do strings already in brackets or quotes.
        // "a" becomes "[a]", but "[]" becomes "[[]]" because the pattern needs content inside.
        if (!TextUtils.isEmpty(s) && !bracketPattern.matcher(s).matches() && !quotedPattern.matcher(
                s).matches()) {
            return "[" + s + "]";
        } else {
            return s;
        }
    }

    public static String stripLastStar(String expr) {
        if (expr == null) {
            return null;
        }
        // Cuts at the last star, so "a*b*c" gives "a*b" and stripLastStar(joinWithStar("e", "p"))
        // gives "p". Input without a star is returned as is.
        int index = expr.lastIndexOf("*");
        if (index < 0) {
            return expr;
        }
        return expr.substring(0, index);
    }
}
