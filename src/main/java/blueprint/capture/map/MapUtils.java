/*
 * Bit test for MapEvent flags: hasFlag(320, 64) is true, while hasFlag(64, 320) is false.
 */
package blueprint.capture.map;

public class MapUtils {

    /**
     * Whether every bit of flag is set in flags.
     */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
