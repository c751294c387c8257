/*
 * Fills one saved_item row from a LocationDataWithDistance. The constructor maps the layout's
 * views into a 12-slot array by id, passes slots 1 to 11 to SavedItemBinding, and schedules a
 * first full bind; setLocationData stores a new place and schedules another. executeBindings takes
 * and clears the dirty bits under the lock, then writes every text from the place in one pass.
 * After construction, every read and write of dirtyFlags is synchronized on the instance.
 */
package app.ui;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.databinding.adapters.TextViewBindingAdapter;

import app.location2.LocationDataView;
import app.location2.LocationDataWithDistance;
import app.util.BindingBase;

import com.google.android.material.textview.MaterialTextView;
import com.melralor.gps.coordinates.lite.R;

/**
 * Binding of saved_item. Writes the place's name, address, coordinates, altitude, distance from
 * the current location (speedText), satellites (bearingText), accuracy, date and tags. Dirty bits:
 * 1 means the place was replaced, 2 means the first full bind.
 */
public final class SavedItemDetailBinding extends SavedItemBinding {

    /**
     * Maps view ids to slots 1 to 11 of the bindings array; slot 0 is not listed and is not read
     * here.
     */
    public static final SparseIntArray viewIdMap;
    /**
     * All bits are set until the constructor assigns 2.
     */
    public long dirtyFlags = -1L;

    public SavedItemDetailBinding(View root) {
        // 12 is one more than the highest slot in viewIdMap, so slots 0 to 11 all fit.
        this(root, BindingBase.mapBindings(root, 12, viewIdMap));
    }

    private SavedItemDetailBinding(View root, Object[] bindings) {
        super(root, (ImageButton) bindings[1], (ImageView) bindings[2], new MaterialTextView[]{
                (MaterialTextView) bindings[3], (MaterialTextView) bindings[4], (MaterialTextView) bindings[5],
                (MaterialTextView) bindings[6], (MaterialTextView) bindings[7], (MaterialTextView) bindings[8],
                (MaterialTextView) bindings[9], (MaterialTextView) bindings[10], (MaterialTextView) bindings[11]});
        setRootTag(root);
        synchronized (this) {
            // Assigned, not OR-ed, so the initial -1 is replaced by the single first-bind bit.
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing the bits in one locked block means a setLocationData arriving
            // after this point sets bit 1 again and gets a pass of its own.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        LocationDataWithDistance locationData = this.locationData;
        // The mask 3 covers both bits, so either a new place or the first bind writes the views.
        // With no place yet, the pass ends and the cleared bits are not restored: dirtyFlags 2
        // with a null place leaves 0, and the views stay as inflated until setLocationData sets
        // bit 1.
        if ((dirtyFlags & 3L) == 0L || locationData == null) {
            return;
        }
        LocationDataView view = locationData.getLocationData();
        TextViewBindingAdapter.setText(titleText, view.getName());
        TextViewBindingAdapter.setText(subtitleText, view.getFullAddress());
        // Latitude and longitude are joined with a comma and a space, so 12.5 and -3.25 give
        // "12.5, -3.25".
        TextViewBindingAdapter.setText(coordinatesText, view.getLatitude() + ", " + view.getLongitude());
        TextViewBindingAdapter.setText(altitudeText, view.getAltitude());
        TextViewBindingAdapter.setText(speedText, locationData.getDistance());
        TextViewBindingAdapter.setText(bearingText, view.getNumberOfSatellites());
        TextViewBindingAdapter.setText(accuracyText, view.getLatLngAccuracy());
        TextViewBindingAdapter.setText(dateText, view.getLocationReadDate());
        TextViewBindingAdapter.setText(notesText, view.getTags());
        // GONE rather than INVISIBLE, so a place without tags leaves no empty space for the notes
        // line.
        notesText.setVisibility(view.getHasTags() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // No observable is registered with this binding, so field changes are never handled.
        return false;
    }

    @Override
    public final void setLocationData(LocationDataWithDistance LocationData) {
        // The field is written before the dirty bit is set, so the pass that follows reads this
        // place.
        locationData = LocationData;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.more, 1);
        viewIdMap.put(R.id.locationPhoto, 2);
        viewIdMap.put(R.id.savedTitleText, 3);
        viewIdMap.put(R.id.savedSubtitleText, 4);
        viewIdMap.put(R.id.savedCoordinatesText, 5);
        viewIdMap.put(R.id.savedAltitudeText, 6);
        viewIdMap.put(R.id.savedDistanceText, 7);
        viewIdMap.put(R.id.savedSatellitesText, 8);
        viewIdMap.put(R.id.savedAccuracyText, 9);
        viewIdMap.put(R.id.savedDateText, 10);
        viewIdMap.put(R.id.savedNotesText, 11);
    }
}
