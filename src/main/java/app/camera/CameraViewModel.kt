/*
 * Backs a camera screen that keeps a list of drawable styles for one dynamic data bundle taken
 * from the saved state. Loading fetches stored styles for the bundle id and seeds nine anchored
 * styles when none exist. It then appends a text for every data key a style lacks, saves changed
 * styles, publishes the list and emits the preselected style if one matches. The current position
 * lives in a state flow mirrored to preferences, and a start event is emitted once items exist and
 * camera permission is held.
 */
package app.camera

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.layout.AnchorPosition
import app.prefs.PrefsHelper
import app.ui.util.MiscHelpers
import drawable.DrawableStyle
import drawable.DrawableText
import drawable.DrawableTextMetrics
import drawable.DynamicDataBundle
import drawable.DataTextContent
import drawable.NormalizedPoint
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import measure.MeasureBuffer

class CameraViewModel(
    stateHandle: SavedStateHandle
) : BaseCameraViewModel() {
    // Repositories and helpers
    private val styleFactory = MeasureBuffer(29)
    private val itemRepository = MeasureBuffer(26)
    private val preferencesHelper = PrefsHelper(4)
    
    // State flows for management of data
    private val permissionRequested = MutableStateFlow(false)
    
    override val eventFlow = MutableSharedFlow<Unit>()
    override val selectionFlow = MutableSharedFlow<DrawableStyle>()
    
    override val itemsState = MutableStateFlow<List<DrawableStyle>>(emptyList())
    
    /**
     * requireNotNull throws when the saved state holds no bundle under this key, so construction
     * fails without one.
     */
    override val dynamicDataState = MutableStateFlow(
        requireNotNull(stateHandle.get<DynamicDataBundle>("dynamicDataBundle"))
    )
    
    /**
     * Restores the last stored position, or 0 if none was ever stored.
     */
    override val currentPositionState = MutableStateFlow(
        preferencesHelper.getPreferences().getInt("currentItemPosition", 0)
    )
    
    override fun setCurrentItemPosition(position: Int) {
        currentPositionState.value = position
        val editor = preferencesHelper.getPreferences().edit()
        editor.putInt("currentItemPosition", position)
        // commit writes synchronously before returning, unlike apply.
        editor.commit()
    }

    
    /**
     * Adds a text to each item for every dynamic data entry the item does not show yet
     */
    suspend fun addNewDynamicItems(items: List<DrawableStyle>): List<DrawableStyle> {
        // Example: with bundle keys a and b and an item already showing a data text for a, one
        // text for b is appended and the item is saved.
        val dynamicData = dynamicDataState.value.dynamicData
        return items.map { item ->
            val existingKeys = item.drawableTexts.mapNotNull { drawableText ->
                (drawableText.text as? DataTextContent)?.key
            }.toSet()
            // Keys are compared against existing texts, so calling this again on its own output
            // adds nothing.
            val newDynamicValues = dynamicData.filter { it.key !in existingKeys }
            
            val dynamicTexts = newDynamicValues.map {
                val text = DataTextContent(it.key, false)
                // The same metrics instance serves both metrics slots
                val metrics = DrawableTextMetrics(0.5, 0.0, NormalizedPoint(0.5, 0.5), false)
                DrawableText(0L, text, -1, 0, metrics, metrics)
            }

            if (dynamicTexts.isNotEmpty()) {
                val updatedItem = item.copy(
                    drawableTexts = buildList {
                        addAll(item.drawableTexts)
                        addAll(dynamicTexts)
                    }
                )
                // Only changed items are saved, and the result list holds what save returns rather
                // than the local copy.
                itemRepository.save(updatedItem)
            } else item  // No changes
        }
    }

    /**
     * Creates items at predetermined positions when there are none
     */
    suspend fun addItemsForPositions(items: List<DrawableStyle>): List<DrawableStyle> {
        // Seeding happens only when the repository returned no styles for this bundle; each of the
        // nine styles is saved in the listed order.
        return if (items.isEmpty()) {
            listOf(
                "Center" to AnchorPosition.Center,
                "Top Center" to AnchorPosition.TopCenter,
                "Bottom Center" to AnchorPosition.BottomCenter,
                "Right Center" to AnchorPosition.RightCenter,
                "Left Center" to AnchorPosition.LeftCenter,
                "Right Top" to AnchorPosition.RightTop,
                "Right Bottom" to AnchorPosition.RightBottom,
                "Left Top" to AnchorPosition.LeftTop,
                "Left Bottom" to AnchorPosition.LeftBottom
            ).map { (name, position) ->
                val item = styleFactory.createStyle(
                    position,
                    name,
                    dynamicDataState.value.id,
                    dynamicDataState.value.dynamicData
                )
                itemRepository.save(item)
            }
        } else items
    }

    /**
     * Loads and selects an appropriate item
     */
    suspend fun loadAndSelectItem(preSelectedItemId: Long?) {
        val itemsStory = itemRepository.getStyles(dynamicDataState.value.id)
        val nonCameraItemsWithIntercameraPositions = addItemsForPositions(itemsStory)
        // Runs after seeding, so seeded styles also get texts for any data keys they lack.
        val allItems = addNewDynamicItems(nonCameraItemsWithIntercameraPositions)
        itemsState.value = allItems
        
        // Emits only when some item's id equals the given id; loadInitialState passes null.
        allItems.find { it.id == preSelectedItemId }?.let { selectionFlow.emit(it) }
    }
    
    override fun loadInitialState() {
        launchWithLoading {
            loadAndSelectItem(null)
        }
    }

    override fun startCameraIfReady() {
        if (itemsState.value.isNotEmpty()) {
            // Only once, and only with the camera permission granted
            if (!permissionRequested.value && MiscHelpers.hasPermission("android.permission.CAMERA")) {
                // Setting the flag before launching keeps later calls from emitting again.
                permissionRequested.value = true
                viewModelScope.launch {
                    // With default MutableSharedFlow settings, only collectors active at this
                    // moment receive the event.
                    eventFlow.emit(Unit)
                }
            }
        }
    }

    override fun addItem(name: String) {
        launchWithLoading {
            val bundle = dynamicDataState.value
            val item = itemRepository.save(
                styleFactory.createStyle(AnchorPosition.Center, name, bundle.id, bundle.dynamicData)
            )
            // Reloads the whole list so the new style also gets missing dynamic texts, then
            // selects it by its saved id.
            loadAndSelectItem(item.id)
        }
    }
    
}
