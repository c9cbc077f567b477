/*
 * Because the class is sealed, a when over results must handle both kinds: a Location already has
 * coordinates, while a Prediction has only a place id to resolve.
 */
package locationpicker

/** A search result of the picker: one of the business's locations, or a place to look up by id. */
sealed class AutocompleteItem {
    data class Location(val name: String, val address: String, val latitude: Double, val longitude: Double) : AutocompleteItem()

    data class Prediction(val primaryText: String, val secondaryText: String, val placeId: String) : AutocompleteItem()
}
