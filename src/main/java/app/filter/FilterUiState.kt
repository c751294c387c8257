package app.filter

/** The filter form's texts and checks, in the display units, with the filters they show. */
data class FilterUiState(
    val altitudeMin: String,
    val altitudeMax: String,
    val distanceMin: String,
    val distanceMax: String,
    val dateFrom: String,
    val dateTo: String,
    val phrase: String,
    val withPhoto: Boolean,
    val withNotification: Boolean,
    val filters: Set<FilterItem>
)
