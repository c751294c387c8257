/*
 * Single ImageSource value meaning no image; as a data object it has value equality.
 */
package app.location4

import kotlinx.parcelize.Parcelize

@Parcelize
data object NoPhoto : ImageSource
