/*
 * Creates the ChartPanelBindingImpl for the elevation layout. getDataBinder confirms the layout id
 * is registered and the root tag names that layout, then scans 27 views into an array and passes
 * 18 of them to the binding. It then clears the plain tags of seven binding fields, stores the
 * binding on the root under a keyed tag and requests a rebind. This mapper lists a second
 * dependency mapper alongside the base adapters one.
 */
package com.quanoria.android.apps.terrain.radar.lib.android;

import app.radar.binding.ChartPanelBindingImpl;
import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import com.quanoria.android.apps.terrain.radar.lib.android.ui.chart.ElevationChart;
import com.google.android.gms.maps.MapView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray layoutIds;

    static {
        SparseIntArray sparseArray = new SparseIntArray(1);
        layoutIds = sparseArray;
        sparseArray.put(R.layout.tr_fragment_elevation, 1);
    }

    public DataBinderMapperImpl() {
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // Capacity 2 matches the two mappers added: the data binding library's base adapters
        // mapper and the mapper from the billing package, in that order.
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.quanoria.android.apps.billing.lib.android.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final BindingBase getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unregistered id reads back as 0 and bypasses the tag check entirely, returning null
        // at the end.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                switch (localizedLayoutId) {
                    default:
                        break;
                    case 1:
                        if ("layout/tr_fragment_elevation_0".equals(tag)) {
                            // Scans into 27 slots, indices 0 to 26, using the binding's
                            // viewIdToFlag table. Slot 0 is the root ConstraintLayout, slot 8 the
                            // ElevationChart and slot 14 the MapView, and each cast must match the
                            // view type at its index.
                            Object[] bindings = BindingBase.mapBindings(view, 27, ChartPanelBindingImpl.viewIdToFlag);
                            MaterialButton button26 = (MaterialButton) bindings[26];
                            TextView textView2 = (TextView) bindings[2];
                            ConstraintLayout layout16 = (ConstraintLayout) bindings[16];
                            TextView textView1 = (TextView) bindings[1];
                            ImageView imageView9 = (ImageView) bindings[9];
                            Slider slider10 = (Slider) bindings[10];
                            ConstraintLayout layout5 = (ConstraintLayout) bindings[5];
                            LinearProgressIndicator progressIndicator = (LinearProgressIndicator) bindings[25];
                            TextView textView6 = (TextView) bindings[6];
                            TextView textView24 = (TextView) bindings[24];
                            ElevationChart elevationChart = (ElevationChart) bindings[8];
                            ConstraintLayout layout4 = (ConstraintLayout) bindings[4];
                            Guideline guideline20 = (Guideline) bindings[20];
                            TextView textView21 = (TextView) bindings[21];
                            ConstraintLayout layout23 = (ConstraintLayout) bindings[23];
                            View plainView7 = (View) bindings[7];
                            MaterialButton button19 = (MaterialButton) bindings[19];
                            ConstraintLayout layout3 = (ConstraintLayout) bindings[3];
                            Guideline guideline17 = (Guideline) bindings[17];
                            MaterialTextView materialTextView18 = (MaterialTextView) bindings[18];
                            ImageButton imageButton15 = (ImageButton) bindings[15];
                            MapView mapView = (MapView) bindings[14];
                            MaterialCheckBox checkBox13 = (MaterialCheckBox) bindings[13];
                            ImageView imageView11 = (ImageView) bindings[11];
                            Slider slider12 = (Slider) bindings[12];
                            MaterialButton button22 = (MaterialButton) bindings[22];
                            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
                            // Of the 27 mapped views, 18 reach the constructor, in its argument
                            // order rather than index order; for example, button26 is first and
                            // rootLayout is last.
                            ChartPanelBindingImpl binding = new ChartPanelBindingImpl(view, button26, textView2,
                                    textView1, slider10, layout5, progressIndicator, textView6, elevationChart,
                                    layout4, plainView7, button19, layout3, imageButton15, mapView, checkBox13,
                                    slider12, button22, rootLayout);
                            // Every bit is set first; the locked write below replaces the flags
                            // with 128, which is 1 shifted left by 7, a single bit.
                            binding.dirtyFlags = -1L;
                            // The seven fields cleared here are the binding's own references, so
                            // these calls rely on the constructor having assigned them from the
                            // views passed above.
                            binding.footerLayout.setTag(null);
                            binding.subtitleText.setTag(null);
                            binding.titleText.setTag(null);
                            binding.controlsLayout.setTag(null);
                            binding.chartLayout.setTag(null);
                            binding.statsLayout.setTag(null);
                            binding.valueText.setTag(null);
                            // attach the binding to its root view
                            view.setTag(2131362032, binding);
                            // Holding the binding's monitor orders this write with other code that
                            // synchronizes on the binding.
                            synchronized (binding) {
                                binding.dirtyFlags = 128L;
                            }
                            binding.requestRebind();
                            return binding;
                        }
                        // Only a non-null tag that differs from the expected string gets here; the
                        // received value is placed in the message.
                        throw new IllegalArgumentException("The tag for tr_fragment_elevation is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public final BindingBase getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views.length == 0) {
            return null;
        } else {
            // After the empty-array check, the layout lookup and first-view tag test either throw
            // or fall through to null; no binding is created from an array of views.
            int localizedLayoutId = layoutIds.get(layoutId);
            if (localizedLayoutId > 0) {
                Object tag = views[0].getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
            }
            return null;
        }
    }

    @Override
    public final int getLayoutId(String tag) {
        // Maps the one known tag back to the elevation layout; any other tag, or null, yields 0.
        return "layout/tr_fragment_elevation_0".equals(tag) ? R.layout.tr_fragment_elevation : 0;
    }

    @Override
    public final String convertBrIdToString(int localId) {
        // Only the _all id has a name in this module; every other id gives null.
        return localId == BR._all ? "_all" : null;
    }

}
