/*
 * Groups three empty nested classes under one configuration holder.
 */
package blueprint.capture.map.google;

public class PlacesConfig {

    public static class ERRORCODE {
    }

    public static class TYPES {
    }

    public static class Response {
    }
}
