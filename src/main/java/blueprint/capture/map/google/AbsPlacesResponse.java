/*
 * Holds a plain response text, which toString returns unchanged.
 */
package blueprint.capture.map.google;

public class AbsPlacesResponse {

    public String text;

    @Override
    public String toString() {
        return text;
    }
}
