/*
 * Declares the views of one saved_item row and the place they show, leaving the writing of the
 * views to the concrete SavedItemDetailBinding. inflate inflates the layout and returns that
 * subclass, so callers hold only this type. The nine text views arrive as one array, and its order
 * decides which view each field receives.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.location2.LocationDataWithDistance;
import app.util.BindingBase;

import com.google.android.material.textview.MaterialTextView;
import com.melralor.gps.coordinates.lite.R;

/**
 * A row of the saved list (saved_item): the place's photo, its texts and the overflow button.
 */
public abstract class SavedItemBinding extends BindingBase {

    /**
     * Set through setLocationData, which also marks the binding dirty; writing this field directly
     * sets no dirty bit, so no pass is scheduled for it.
     */
    public LocationDataWithDistance locationData;
    public final ImageButton overflowButton;
    public final ImageView savedItemImage;
    public final MaterialTextView titleText;
    public final MaterialTextView subtitleText;
    public final MaterialTextView coordinatesText;
    public final MaterialTextView altitudeText;
    public final MaterialTextView speedText;
    public final MaterialTextView bearingText;
    public final MaterialTextView accuracyText;
    public final MaterialTextView dateText;
    public final MaterialTextView notesText;

    /**
     * texts must hold at least nine views in the order title, subtitle, coordinates, altitude,
     * speed, bearing, accuracy, date, notes; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public SavedItemBinding(View root, ImageButton overflowButton, ImageView savedItemImage, MaterialTextView[] texts) {
        super(null, root, 0);
        this.overflowButton = overflowButton;
        this.savedItemImage = savedItemImage;
        this.titleText = texts[0];
        this.subtitleText = texts[1];
        this.coordinatesText = texts[2];
        this.altitudeText = texts[3];
        this.speedText = texts[4];
        this.bearingText = texts[5];
        this.accuracyText = texts[6];
        this.dateText = texts[7];
        this.notesText = texts[8];
    }

    /**
     * The implementation in SavedItemDetailBinding stores the place and schedules a rebind rather
     * than writing the views at once.
     */
    public abstract void setLocationData(LocationDataWithDistance locationData);

    public static SavedItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new SavedItemDetailBinding(inflater.inflate(R.layout.saved_item, root, attachToRoot));
    }
}
