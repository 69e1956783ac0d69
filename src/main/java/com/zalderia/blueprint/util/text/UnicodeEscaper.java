package com.zalderia.blueprint.util.text;

import java.io.IOException;
import java.io.Writer;

public class UnicodeEscaper extends CodePointTranslator {

    public final int below;
    public final int above;
    public final boolean between;

    public UnicodeEscaper() {
        // The default escapes every code point from 0 up.
        this(0, Integer.MAX_VALUE, true);
    }

    public UnicodeEscaper(int below, int above, boolean between) {
        this.below = below;
        this.above = above;
        this.between = between;
    }


    @Override
    public boolean translateCodePoint(int codePoint, Writer out) throws IOException {
        boolean outsideOfBounds = codePoint < below || codePoint > above;
        // When between is true, only code points inside the bounds are escaped; when false, only
        // those outside.
        if (between ? outsideOfBounds : !outsideOfBounds) {
            return false;
        } else {
            // Above 0xffff four hex digits are not enough, so supplementary characters use the
            // overridable form.
            if (codePoint > 0xffff) {
                out.write(escapeSupplementary(codePoint));
            } else {
                out.write("\\u");
                out.write(HEX_DIGITS[(codePoint >> 12) & 15]);
                out.write(HEX_DIGITS[(codePoint >> 8) & 15]);
                out.write(HEX_DIGITS[(codePoint >> 4) & 15]);
                out.write(HEX_DIGITS[codePoint & 15]);
            }
            return true;
        }
    }

    public String escapeSupplementary(int codePoint) {
        return "\\u" + hex(codePoint);
    }

}
