/*
 * Subclasses decide how to rewrite the text at a single index; the final methods walk the input,
 * call that hook at each position and copy through anything it declines. Progress is counted in
 * code points, so a translator that consumes a surrogate pair advances two chars.
 */
package com.zalderia.blueprint.util.text;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * Translates text one piece at a time (the commons-lang3 text translators).
 */
public abstract class CharSequenceTranslator {

    /**
     * Upper-case hex digits indexed by value 0 to 15.
     */
    static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Translates the text at index into out.
     *
     * @return the number of code points consumed, 0 when this translator does not apply there
     */
    public abstract int translate(CharSequence input, int index, Writer out) throws IOException;

    public final String translate(CharSequence input) {
        if (input == null) {
            return null;
        }
        try {
            // Initial capacity of twice the input, since escaping usually grows text; the writer
            // still grows beyond that.
            StringWriter writer = new StringWriter(input.length() * 2);
            translate(input, writer);
            return writer.toString();
        } catch (IOException ioe) {
            // A StringWriter does not throw.
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Untranslated characters (surrogate pairs kept together) are copied as they are.
     */
    public final void translate(CharSequence input, Writer out) throws IOException {
        if (input == null) {
            return;
        }
        int pos = 0;
        int len = input.length();
        while (pos < len) {
            int consumed = translate(input, pos, out);
            if (consumed == 0) {
                char c1 = input.charAt(pos);
                out.write(c1);
                // A lone high surrogate, or one at the end of the input, is copied by itself.
                pos++;
                if (Character.isHighSurrogate(c1) && pos < len) {
                    char c2 = input.charAt(pos);
                    if (Character.isLowSurrogate(c2)) {
                        out.write(c2);
                        pos++;
                    }
                }
                continue;
            }
            for (int pt = 0; pt < consumed; pt++) {
                // Turns code points into chars: consuming 1 at a surrogate pair advances pos by 2.
                pos += Character.charCount(Character.codePointAt(input, pos));
            }
        }
    }

    /**
     * Upper-case hex digits of the code point, without leading zeros.
     */
    public static String hex(int codepoint) {
        // No padding: 0xE9 gives "E9" and 0x1F600 gives "1F600".
        return Integer.toHexString(codepoint).toUpperCase(Locale.ENGLISH);
    }
}
