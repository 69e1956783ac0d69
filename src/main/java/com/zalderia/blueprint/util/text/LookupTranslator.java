/*
 * Replaces substrings found in a lookup table, choosing the longest key that starts at the current
 * index. The constructor records each key's first character in prefixSet, along with the shortest
 * and longest key lengths. This lets translate reject most positions with a single set lookup,
 * then try candidate lengths from longest down to shortest.
 */
package com.zalderia.blueprint.util.text;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Translates a value using a lookup table.
 *
 */
public class LookupTranslator extends CharSequenceTranslator {

    public final HashMap<String, String> lookupMap;
    public final HashSet<Character> prefixSet;
    public final int minKeyLength;
    public final int maxKeyLength;

    public LookupTranslator(CharSequence[]... lookup) {
        lookupMap = new HashMap<>();
        prefixSet = new HashSet<>();
        // With a null lookup, prefixSet stays empty, so translate returns 0 for every position no
        // matter what min and max end up as.
        int min = Integer.MAX_VALUE;
        int max = 0;
        if (lookup != null) {
            for (final CharSequence[] seq : lookup) {
                // Each pair is key then value; a repeated key keeps the later value, and an empty
                // key makes charAt(0) throw.
                this.lookupMap.put(seq[0].toString(), seq[1].toString());
                this.prefixSet.add(seq[0].charAt(0));
                final int sz = seq[0].length();
                if (sz < min) {
                    min = sz;
                }
                if (sz > max) {
                    max = sz;
                }
            }
        }
        minKeyLength = min;
        maxKeyLength = max;
    }

    @Override
    public int translate(CharSequence input, int index, Writer out) throws IOException {
        if (prefixSet.contains(input.charAt(index))) {
            int max = maxKeyLength;
            // Caps the candidate length at the characters that remain. For example, at index 8 of
            // a 10-character input with maxKeyLength 4, only lengths 2 down to minKeyLength are
            // tried.
            if (index + max > input.length()) {
                max = input.length() - index;
            }
            for (int i = max; i >= minKeyLength; --i) {
                final CharSequence subSeq = input.subSequence(index, index + i);
                final String result = lookupMap.get(subSeq.toString());

                if (result != null) {
                    out.write(result);
                    // Returns the key length so the caller skips exactly the characters that were
                    // replaced.
                    return i;
                }
            }
        }
        return 0;
    }
}
