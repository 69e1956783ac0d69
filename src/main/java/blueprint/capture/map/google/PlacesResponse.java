/*
 * Extends the text response with a nested Result whose toString gives its name.
 */
package blueprint.capture.map.google;

public class PlacesResponse extends AbsPlacesResponse {

    public static class Result {
        public String name;

        @Override
        public String toString() {
            return name;
        }
    }
}
