package app.features.model

/**
 * A row of the premium features list: the header, then one row per feature.
 */
sealed interface ListItem

/** The list's header: a title over a line of text. */
data class StatusItem(val title: String, val subtitle: String) : ListItem

/** One premium feature. */
data class ActionItem(val data: ActionData) : ListItem

/** A feature's title, description and icon. */
data class ActionData(val title: String, val description: String, val icon: ActionIcon) : java.io.Serializable

/** A feature's icon, as a drawable resource. */
data class ActionIcon(val resourceId: Int) : java.io.Serializable
