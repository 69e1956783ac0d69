package com.zalderia.blueprint.util.text;

import java.io.IOException;
import java.io.Writer;

/**
 * Translates a value using {@link Character#codePointAt(CharSequence, int)} into a String.
 */
public abstract class CodePointTranslator extends CharSequenceTranslator {

    @Override
    public final int translate(CharSequence input, int index, Writer out) throws IOException {
        // Reads a whole code point, so a surrogate pair at index is handled as one character.
        final boolean consumed = translateCodePoint(Character.codePointAt(input, index), out);
        // Reports one consumed code point even for a supplementary character that spans two chars.
        return consumed ? 1 : 0;
    }

    /**
     * Translate the specified code point into text.
     *
     * @param codePoint
     *            int character input to translate
     * @param out
     *            Writer to optionally push the translated output to
     * @return boolean as to whether translation occurred or not
     * @throws IOException
     *             if and only if the Writer produces an IOException
     */
    public abstract boolean translateCodePoint(int codePoint, Writer out) throws IOException;

}
