/*
 * Combines several translators into one that, at each input position, asks them in array order and
 * uses the first one that consumes characters. The array is cloned on construction, so later
 * changes to the caller's array do not affect it.
 */
package com.zalderia.blueprint.util.text;

import java.io.IOException;
import java.io.Writer;

public class AggregateTranslator extends CharSequenceTranslator {

    public final CharSequenceTranslator[] translators;

    public AggregateTranslator(CharSequenceTranslator... translators) {
        this.translators = cloneArray(translators);
    }

    public static <T> T[] cloneArray(final T[] array) {
        if (array == null) {
            return null;
        }
        return array.clone();
    }

    @Override
    public int translate(CharSequence input, int index, Writer out) throws IOException {
        for (CharSequenceTranslator translator : translators) {
            final int consumed = translator.translate(input, index, out);
            // A result of 0 means this translator wrote nothing at this index, so the next one is
            // tried; if all of them return 0, the aggregate returns 0 too.
            if (consumed != 0) {
                return consumed;
            }
        }
        return 0;
    }
}
