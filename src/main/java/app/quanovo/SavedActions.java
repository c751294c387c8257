package app.quanovo;

import android.net.Uri;

import app.location4.LocationData2;
import app.location4.LocationDataParams;
import app.location4.SavedLocationData;
import app.location4.SortType;
import app.navigation.BaseViewModel;

import java.io.File;
import java.util.List;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;

/**
 * State and actions that SavedFragment expects from its view model.
 */
public abstract class SavedActions extends BaseViewModel {

    /**
     * The abstract signature sets no bounds on index, so each implementation does its own range
     * checks.
     */
    public abstract void replaceItemsAt(int index, List items);

    public abstract Flow getDataSource();

    public abstract Flow getLocationFlow();

    public abstract Flow getFavoritesFlow();

    // The saved list
    public abstract Flow getSavedFlow();

    public abstract StateFlow getUiEvents();

    public abstract void exportToUri(Uri uri);

    public abstract void setSelection(List selection);

    public abstract Flow getSelectedFlow();

    public abstract void saveTrack(File action, Long savedQuery, LocationData2 location);

    public abstract void updateRecord(LocationData2 location, LocationDataParams locationData);

    /**
     * A selection can be replaced whole, extended item by item, or cleared.
     */
    public abstract void select(SavedLocationData item);

    public abstract void clearSelection();

    public abstract void shareItem(SortType format);

    public abstract void load();

    public abstract void refresh();

    public abstract void deleteItem(SavedLocationData item);
}
