/*
 * Binds a compass screen layout to a ScreenViewModel by reading three StateFlows: an enabled flag
 * that shows or hides the divider, coordinate details that fill the status, subtitle and value
 * texts, and a time string for the title. A flow emission arrives through onFieldChange, which
 * sets one dirtyFlags bit for that flow. executeBindings later takes and clears those bits under
 * the object lock and refreshes only the views whose group is marked. The constructor sets bit 16
 * and requests a rebind so the first pass fills every group.
 */
package app.ui;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBindingKtx;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.front.coroutines.ScreenViewModel;
import app.location2.LocationDataView;
import app.util.BindingBase;

import com.quanoria.android.apps.gps.compass.lib.android.CompactCompassView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;

import kotlinx.coroutines.flow.StateFlow;

public final class CompassTabsBinding extends CompassBinding  {

    /**
     * Maps each key to a slot index, from 5 to 16, in the array that mapBindings fills; slots 0 to
     * 4 have no entry here.
     */
    public static final SparseIntArray viewIdMap;
    /**
     * Bit set of pending work: bits 1, 2 and 4 mark the enabled, coordinates and time flows, and
     * bit 16 marks the first full pass. The constructor replaces the initial -1 with 16.
     */
    public long dirtyFlags = -1L;

    public CompassTabsBinding(View root) {
        // Asks for 17 slots, one for each index from 0 to 16 that the private constructor reads.
        this(root, BindingBase.mapBindings(root, 17, viewIdMap));
    }

    private CompassTabsBinding(View root, Object[] bindings) {
        super(root, (MaterialTextView) bindings[2], (MaterialTextView) bindings[1],
                (CompactCompassView) bindings[16], (View) bindings[5], (MaterialTextView) bindings[3],
                (ImageButton) bindings[15], (MaterialTextView) bindings[4], (ViewPager2) bindings[9],
                (ConstraintLayout) bindings[0], (TabLayout) bindings[8], (FloatingActionButton) bindings[10]);
        // Clears the tags on the views this binding writes text to, and on the root, before
        // setRootTag runs.
        statusText.setTag(null);
        subtitleText.setTag(null);
        titleText.setTag(null);
        valueText.setTag(null);
        root.setTag(null);
        setRootTag(root);
        // Only bit 16 is set, and every mask tested in executeBindings (25, 26, 28 and 31)
        // contains 16, so the first pass refreshes all three view groups.
        synchronized(this) {
            this.dirtyFlags = 16L;
        }

        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // Reads under the same lock that onFieldChange and executeBindings use, and reports
        // pending work while any bit is set.
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        // Copy and reset under the lock: a flow change that lands while binding runs sets its bit
        // on the cleared field, so the next pass picks it up instead of losing it.
        synchronized(this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        ScreenViewModel viewModel = this.viewModel;
        StateFlow enabledFlow;
        StateFlow locationFlow;
        StateFlow titleFlow;
        int visibility = 0;
        LocationDataView locationDataFullAddress;
        String latLngAccuracy;
        String numberOfSatellites;
        String altitude;
        String titleStr;

        // Masks 25, 26 and 28 each join one flow bit (1, 2 or 4) with bits 8 and 16. Example: if
        // only the time flow changed, flags is 4, so 4 & 25 and 4 & 26 are both 0 and only
        // titleText is rewritten.
        if ((flags & (31L)) != 0) {

            long enabledFlags = flags & (25L);
            if (enabledFlags != 0) {
                if (viewModel != null) {
                    enabledFlow = viewModel.getEnabledFlow();
                } else {
                    enabledFlow = null;
                }
                // Ties local field 0 to this flow, so its later emissions reach onFieldChange with
                // localFieldId 0.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, enabledFlow);

                // The flow value is cast to Boolean, so a flow holding any other type throws here.
                boolean visible = BindingBase.isTrue((enabledFlow != null ? (Boolean) enabledFlow.getValue() : null));
                if (enabledFlags != 0) {
                    if (visible) {
                        flags |= 64L;
                    } else {
                        flags |= 32L;
                    }
                }
                // visibility starts at 0, which is View.VISIBLE, and changes to GONE only when the
                // flag is not true.
                if (!visible) {
                    visibility = View.GONE;
                }
            }

            if ((flags & (26L)) != 0) {

                if (viewModel != null) {
                    locationFlow = viewModel.getCoordinatesFlow();
                } else {
                    locationFlow = null;
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, locationFlow);


                // All three texts fall back to null when the view model, the flow or its current
                // value is null.
                if (locationFlow != null) {
                    locationDataFullAddress = (LocationDataView) locationFlow.getValue();
                } else {
                    locationDataFullAddress = null;
                }

                if (locationDataFullAddress != null) {
                    latLngAccuracy = locationDataFullAddress.getLatLngAccuracy();
                    altitude = locationDataFullAddress.getAltitude();
                    numberOfSatellites = locationDataFullAddress.getNumberOfSatellites();
                } else {
                    latLngAccuracy = null;
                    numberOfSatellites = null;
                    altitude = null;
                }
            } else {
                latLngAccuracy = null;
                numberOfSatellites = null;
                altitude = null;
            }

            if ((flags & (28L)) != 0) {
                if (viewModel != null) {
                    titleFlow = viewModel.getTimeFlow();
                } else {
                    titleFlow = null;
                }
                // Local field 2 is handled inline in onFieldChange, which sets bit 4 for it.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, titleFlow);

                if (titleFlow != null) {
                    // The value is cast to String, so the time flow must hold a String or null.
                    titleStr = (String) titleFlow.getValue();
                } else {
                    titleStr = null;
                }
            } else {
                titleStr = null;
            }
        } else {
            altitude = null;
            numberOfSatellites = null;
            titleStr = null;
            latLngAccuracy = null;
        }

        // Each write uses the same mask as the read above it, so a view is only touched when its
        // value was just computed.
        if ((flags & (26L)) != 0) {

            TextViewBindingAdapter.setText(statusText, latLngAccuracy);
            TextViewBindingAdapter.setText(subtitleText, numberOfSatellites);
            TextViewBindingAdapter.setText(valueText, altitude);
        }

        if ((flags & 25L) != 0) {
            this.divider.setVisibility(visibility);
        }

        if ((flags & 28L) != 0) {
            TextViewBindingAdapter.setText(titleText, titleStr);
        }

    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Each local field id matches the id passed to updateStateFlowRegistration in
        // executeBindings. Only fieldId 0 marks the binding dirty; any other field id or local id
        // is reported as no change.
        switch (localFieldId) {
        case 0:{
            return onChangeViewModelVisibility(fieldId);
        }
        case 1:{
            return onChangeViewModelDetail(fieldId);
        }
        case 2:{
            // fieldId 0 means every property of the title flow changed
            if (fieldId == 0) {
                synchronized(this) {
                    this.dirtyFlags |= 4L;
                }

                return true;
            } else {
                return false;
            }
        }
        }

        return false;
    }

    /**
     * Handles the coordinates flow, local field 1, by setting bit 2 so the next pass rewrites the
     * three detail texts.
     */
    public final boolean onChangeViewModelDetail(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 2L;
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Handles the enabled flow, local field 0, by setting bit 1 so the next pass recomputes the
     * divider visibility.
     */
    public final boolean onChangeViewModelVisibility(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 1L;
                return true;
            }
        } else {
            return false;
        }
    }

    static {
        // Built once when the class loads and shared by every instance.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(2131362305, 5);
        viewIdMap.put(2131362245, 6);
        viewIdMap.put(2131362246, 7);
        viewIdMap.put(2131362690, 8);
        viewIdMap.put(2131362514, 9);
        viewIdMap.put(2131362706, 10);
        viewIdMap.put(2131361892, 11);
        viewIdMap.put(2131361842, 12);
        viewIdMap.put(2131362308, 13);
        viewIdMap.put(2131362481, 14);
        viewIdMap.put(2131362310, 15);
        viewIdMap.put(2131361992, 16);
    }
}
