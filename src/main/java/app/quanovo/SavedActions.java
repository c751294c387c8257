package app.quanovo;

import Fa.L_2;
import Fa.M_2;
import Fa.P_2;
import Fa.g0_2;

import android.net.Uri;

import app.location4.LocationData2;
import app.location4.LocationDataParams;
import app.location4.SavedLocationData;
import app.location4.SortType;
import app.navigation.BaseViewModel;

import java.io.File;
import java.util.List;

/**
 * State and actions that SavedFragment expects from its view model.
 */
public abstract class SavedActions extends BaseViewModel {

    /**
     * The abstract signature sets no bounds on index, so each implementation does its own range
     * checks.
     */
    public abstract void replaceItemsAt(int index, List items);

    public abstract P_2 getDataSource();

    public abstract M_2 getLocationFlow();

    public abstract L_2 getFavoritesFlow();

    // The saved list
    public abstract M_2 getSavedFlow();

    public abstract g0_2 getUiEvents();

    public abstract void exportToUri(Uri uri);

    public abstract void setSelection(List selection);

    public abstract M_2 getSelectedFlow();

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
