/*
 * Declares no members; PlacesDataOfGD implements it together with IPlacesData.
 */
package blueprint.capture.map.bean;

public interface IPlacesDataOfGaoDe {

}
