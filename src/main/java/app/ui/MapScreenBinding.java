/*
 * Binds the map screen to a MainViewModel through three StateFlows: a flag that picks the expand
 * button icon, an enabled flag that shows or hides the divider, and a location with distance that
 * fills the title, coordinate, address, date, satellite and tag texts. Each flow is registered
 * under its own local field id. onFieldChange turns an emission into one dirtyFlags bit, and
 * executeBindings takes and clears the bits under the object lock and rewrites only the views of
 * the marked groups. The constructor sets bit 16 and requests a rebind so the first pass covers
 * all three groups.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBindingKtx;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.location2.LocationDataView;
import app.location2.LocationDataWithDistance;
import app.map.handlers.MainViewModel;
import app.util.BindingBase;

import com.google.android.gms.maps.MapView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import kotlinx.coroutines.flow.StateFlow;

public final class MapScreenBinding extends MapScreenBaseBinding {

    /**
     * Maps each key to a slot index, from 10 to 33, in the array mapBindings fills; slots 0 to 9
     * have no entry here.
     */
    public static final SparseIntArray viewIdMap;
    /**
     * Bits 1, 2 and 4 mark the flag, enabled and location flows, and bit 16 marks the first full
     * pass. The constructor replaces the initial -1 with 16.
     */
    public long dirtyFlags = -1L;

    public MapScreenBinding(View root) {
        // 34 slots cover every index the private constructor casts, up to 33.
        this(root, BindingBase.mapBindings(root, 34, viewIdMap));
    }

    private MapScreenBinding(View root, Object[] bindings) {
        // Slot order must match the parameter order of MapScreenBaseBinding's constructor; for
        // example, slot 2 becomes titleView and slot 0 becomes contentLayout.
        super(root,
                (TextView) bindings[2],
                (ImageButton) bindings[19],
                (TextView) bindings[7],
                (ImageButton) bindings[17],
                (TextView) bindings[6],
                (TextView) bindings[5],
                (ImageButton) bindings[1],
                (TextView) bindings[3],
                (View) bindings[10],
                (TextView) bindings[4],
                (ImageButton) bindings[16],
                (MapView) bindings[12],
                (FloatingActionButton) bindings[33],
                (MotionLayout) bindings[11],
                (TextView) bindings[8],
                (MaterialTextView) bindings[14],
                (ConstraintLayout) bindings[13],
                (MaterialButton) bindings[15],
                (ConstraintLayout) bindings[0],
                (ImageButton) bindings[21],
                (ImageButton) bindings[20],
                (ImageButton) bindings[18],
                (TextView) bindings[9]
        );
        // Clears the tags on the bound text views, the expand button and the content layout.
        titleView.setTag(null);
        satellitesView.setTag(null);
        detailsView.setTag(null);
        distanceView.setTag(null);
        expandButton.setTag(null);
        coordinatesView.setTag(null);
        addressView.setTag(null);
        savedDateView.setTag(null);
        contentLayout.setTag(null);
        tagsView.setTag(null);
        setRootTag(root);
        synchronized (this) {
            // Bit 16 appears in every mask (25, 26, 28 and 31), so the first pass computes and
            // writes all groups.
            dirtyFlags = 16l;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true while any bit is set, using the same lock that onFieldChange and
            // executeBindings use.
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Copying and clearing under one lock means an emission during this pass sets a bit for
        // the next pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        MainViewModel model = this.model;
        int dividerVisibility;
        String details;
        String address;
        String numberOfSatellites;
        String coordinates;
        int tagsVisibility;
        Drawable expandDrawable;
        String savedDate;
        String tags;
        String distance;
        String title;

        // Mask 31 tests bits 1, 2, 4, 8 and 16. Example: a flag emission sets only bit 1, so 1 &
        // 25 enters the icon branch, while 1 & 26 and 1 & 28 are 0 and the divider and texts stay
        // untouched.
        if ((dirtyFlags & 31L) != 0) {

            long flagFlags = dirtyFlags & 25L;
            if (flagFlags != 0) {

                StateFlow collapseState;
                if (model != null) {
                    collapseState = model.getFlagHolder();
                } else {
                    collapseState = null;
                }

                // Links local field 0 to the flag holder, so its emissions come back through
                // onFieldChange as localFieldId 0, which sets bit 1.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, collapseState);

                // The flag holder's value must be a Boolean or the cast throws. A null model passes
                // null to isTrue.
                boolean value = BindingBase.isTrue(
                        ((collapseState != null)
                                ? (Boolean) collapseState.getValue()
                                : null
                        )
                );

                if (flagFlags != 0) {
                    if (value) {
                        dirtyFlags |= 64L;
                    } else {
                        dirtyFlags |= 32L;
                    }
                }

                // the expand button shows one of two icons depending on the flag
                Context context;
                int drawableId;
                // Both branches take the context from expandButton; only the drawable resource
                // changes with the flag.
                if (value) {
                    context = expandButton.getContext();
                    drawableId = 2131231113;
                } else {
                    context = expandButton.getContext();
                    drawableId = 2131231114;
                }
                expandDrawable = AppCompatResources.getDrawable(context, drawableId);
            } else {
                expandDrawable = null;
            }

            long enabledFlags = dirtyFlags & 26L;
            if (enabledFlags != 0) {

                StateFlow enabledFlow;
                if (model != null) {
                    enabledFlow = model.getEnabledFlow();
                } else {
                    enabledFlow = null;
                }

                // Local field 1 maps to bit 2 in onChangeViewModelDetail, so an enabled change
                // reruns only this branch and the divider write.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, enabledFlow);

                boolean enabled = BindingBase.isTrue(
                        (enabledFlow != null) ? (Boolean) enabledFlow.getValue() : null
                );

                if (enabledFlags != 0) {
                    if (enabled) {
                        dirtyFlags |= 1024L;
                    } else {
                        dirtyFlags |= 512L;
                    }
                }

                // A false flag hides the divider with GONE so it takes no layout space; a true
                // flag shows it.
                if (!enabled) {
                    dividerVisibility = View.GONE;
                } else {
                    dividerVisibility = View.VISIBLE;
                }
            } else {
                dividerVisibility = View.VISIBLE;
            }

            long locationFlags = dirtyFlags & 28L;
            if (locationFlags != 0) {

                StateFlow locationFlow;
                if (model != null) {
                    locationFlow = model.getLocationFlow();
                } else {
                    locationFlow = null;
                }

                // Local field 2 is handled inline in onFieldChange, which sets bit 4.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, locationFlow);

                LocationDataWithDistance locationWithDistance;
                if (locationFlow != null) {
                    // The location flow must hold a LocationDataWithDistance or null, or this cast
                    // throws.
                    locationWithDistance = (LocationDataWithDistance) locationFlow.getValue();
                } else {
                    locationWithDistance = null;
                }

                LocationDataView locationData;
                // Distance comes from the outer object and every other text from its nested
                // location data. A value whose location data is null still shows its distance,
                // while all the other texts become null and the tags are hidden.
                if (locationWithDistance != null) {
                    distance = locationWithDistance.getDistance();
                    locationData = locationWithDistance.getLocationData();
                } else {
                    locationData = null;
                    distance = null;
                }

                boolean hasTags;
                if (locationData != null) {
                    savedDate = locationData.getLocationReadDate();
                    // The two values under the latitude and longitude labels.
                    details = locationData.getLongitude();
                    hasTags = locationData.getHasTags();
                    address = locationData.getFullAddress();
                    numberOfSatellites = locationData.getNumberOfSatellites();
                    // coordinatesView receives the latitude, and detailsView receives the
                    // longitude read above.
                    coordinates = locationData.getLatitude();
                    title = locationData.getName();
                    tags = locationData.getTags();
                } else {
                    tags = null;
                    numberOfSatellites = null;
                    coordinates = null;
                    title = null;
                    details = null;
                    hasTags = false;
                    address = null;
                    savedDate = null;
                }

                if (locationFlags != 0) {
                    if (hasTags) {
                        dirtyFlags |= 256L;
                    } else {
                        dirtyFlags |= 128L;
                    }
                }

                // GONE when there are no tags, which includes the case where the location data is
                // null.
                tagsVisibility = hasTags ? View.VISIBLE : View.GONE;
            } else {
                distance = null;
                numberOfSatellites = null;
                coordinates = null;
                tags = null;
                details = null;
                address = null;
                tagsVisibility = View.VISIBLE;
                title = null;
                savedDate = null;
            }
        } else {
            // When none of the mask bits are set, none of the writes below run, so these defaults
            // only satisfy definite assignment.
            distance = null;
            numberOfSatellites = null;
            coordinates = null;
            savedDate = null;
            dividerVisibility = View.VISIBLE;
            tags = null;
            expandDrawable = null;
            details = null;
            address = null;
            tagsVisibility = View.VISIBLE;
            title = null;
        }

        // Each write block uses the same mask as the branch that computed its values, so a view is
        // only set from a freshly computed value.
        if ((dirtyFlags & 28L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, title);
            TextViewBindingAdapter.setText(this.satellitesView, numberOfSatellites);
            TextViewBindingAdapter.setText(this.detailsView, details);
            TextViewBindingAdapter.setText(this.distanceView, distance);
            TextViewBindingAdapter.setText(this.coordinatesView, coordinates);
            TextViewBindingAdapter.setText(this.addressView, address);
            TextViewBindingAdapter.setText(this.savedDateView, savedDate);
            TextViewBindingAdapter.setText(this.tagsView, tags);
            // Tag visibility is set together with the tag text, so both follow the same location
            // value.
            this.tagsView.setVisibility(tagsVisibility);
        }

        if ((dirtyFlags & 25L) != 0) {
            this.expandButton.setImageDrawable(expandDrawable);
        }

        if ((dirtyFlags & 26L) != 0) {
            this.dividerView.setVisibility(dividerVisibility);
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Local field ids match the ids given to updateStateFlowRegistration. Only fieldId 0 marks
        // the binding dirty, and unknown ids report no change.
        switch (localFieldId) {
            case 0: {
                return onChangeViewModelFlag(fieldId);
            }
            case 1: {
                return onChangeViewModelDetail(fieldId);
            }
            case 2: {
                // fieldId 0 means every property of the location flow changed
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 4l;
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Handles local field 1, the enabled flow, by setting bit 2.
     */
    public final boolean onChangeViewModelDetail(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 2l;
                return true;
            }
        }
        return false;
    }

    /**
     * Handles local field 0, the flag holder, by setting bit 1 so the next pass reloads the expand
     * icon.
     */
    public final boolean onChangeViewModelFlag(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1l;
                return true;
            }
        }
        return false;
    }

    static {
        // Built once at class load and shared by every instance.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(2131362305, 10);
        viewIdMap.put(2131362413, 11);
        viewIdMap.put(2131362343, 12);
        viewIdMap.put(2131362478, 13);
        viewIdMap.put(2131362477, 14);
        viewIdMap.put(2131362479, 15);
        viewIdMap.put(2131362342, 16);
        viewIdMap.put(2131362020, 17);
        viewIdMap.put(2131362626, 18);
        viewIdMap.put(2131361885, 19);
        viewIdMap.put(2131362608, 20);
        viewIdMap.put(2131362606, 21);
        viewIdMap.put(2131361932, 22);
        viewIdMap.put(2131361931, 23);
        viewIdMap.put(2131362400, 24);
        viewIdMap.put(2131361877, 25);
        viewIdMap.put(2131362289, 26);
        viewIdMap.put(2131362319, 27);
        viewIdMap.put(2131362107, 28);
        viewIdMap.put(2131362037, 29);
        viewIdMap.put(2131361892, 30);
        viewIdMap.put(2131362473, 31);
        viewIdMap.put(2131361930, 32);
        viewIdMap.put(2131362412, 33);
    }
}
