package com.zalderia.blueprint.util.text;

public class JavaUnicodeEscaper extends UnicodeEscaper {

    public JavaUnicodeEscaper(int below, int above, boolean between) {
        super(below, above, between);
    }

    /**
     * Passing between=false makes UnicodeEscaper leave code points inside from..to unchanged, so
     * only code points outside that range are escaped.
     */
    public static JavaUnicodeEscaper createRange(int from, int to) {
        return new JavaUnicodeEscaper(from, to, false);
    }

    @Override
    public String escapeSupplementary(int cp) {
        char[] chars = Character.toChars(cp);
        return "\\u" + hex(chars[0]) + "\\u" + hex(chars[1]);
    }
}
