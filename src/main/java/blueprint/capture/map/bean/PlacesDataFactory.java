/*
 * Builds each place as a PlacesDataOfNormal from name, address and coordinates, leaving province,
 * city and district null.
 */
package blueprint.capture.map.bean;

public class PlacesDataFactory {

    public static IPlacesData create(String name,
        String address,
        double latitude,
        double longitude) {
        return new PlacesDataOfNormal(name, address, latitude, longitude);
    }
}
