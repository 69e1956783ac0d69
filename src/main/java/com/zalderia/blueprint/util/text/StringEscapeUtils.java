/*
 * Builds one translator from two lookup tables and a Unicode escaper, and applies it to whole
 * strings; a null input returns null.
 */
package com.zalderia.blueprint.util.text;

/**
 * Escapes text for use inside a JavaScript string literal.
 */
public class StringEscapeUtils {

    /**
     * Each table row maps one character to its escape, so escapeEcmaScript("it's") gives it\'s and
     * a newline becomes the two characters \n.
     */
    public static final CharSequenceTranslator ESCAPE_ECMASCRIPT = new AggregateTranslator(
            new LookupTranslator(new String[][]{
                    {"'", "\\'"},
                    {"\"", "\\\""},
                    {"\\", "\\\\"},
                    {"/", "\\/"}
            }),
            new LookupTranslator(new String[][]{
                    {"\b", "\\b"},
                    {"\n", "\\n"},
                    {"\t", "\\t"},
                    {"\f", "\\f"},
                    {"\r", "\\r"}
            }),
            JavaUnicodeEscaper.createRange(32, 0x7f)
    );

    /**
     * Quotes, backslash and '/' are backslash-escaped, control characters get their short escapes
     * and everything outside printable ASCII becomes a \\uXXXX escape.
     */
    public static String escapeEcmaScript(String input) {
        return ESCAPE_ECMASCRIPT.translate(input);
    }
}
