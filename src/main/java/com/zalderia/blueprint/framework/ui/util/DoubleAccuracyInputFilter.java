/*
 * Limits decimal input to decimalPlaces digits after the point. With 0 places, inserted text is
 * cut at its first ".". Otherwise, text typed after an existing point is trimmed so the fraction
 * never grows past the limit.
 */
package com.zalderia.blueprint.framework.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

public class DoubleAccuracyInputFilter implements InputFilter {
    public int decimalPlaces;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Empty source means a deletion; null accepts the edit unchanged.
        if ("".equals(source.toString())) {
            return null;
        }
        if (decimalPlaces == 0) {
            String s = source.toString();
            int index = s.indexOf(".", start);
            if (index < start || index >= end) {
                return null;
            }
            return source.subSequence(start, index);
        } else {
            String dest_value = dest.toString();
            String[] dest_splitBydot = dest_value.split("\\.");
            if (dest_splitBydot.length > 1 && dstart > dest_value.indexOf(".")) {
                int length = dest_splitBydot[1].length();
                // Example with decimalPlaces 2: dest "1.23" gives afterlength 1, so a typed "4" is
                // trimmed to nothing. dest "1.2" gives afterlength 0, so the input is accepted.
                int afterlength = length + 1 - decimalPlaces;

                if (afterlength > 0) {
                    return source.subSequence(start, Math.max(start, end - afterlength));
                }
            }

            return null;
        }

    }
}
