/*
 * Turns an inflated compass fragment layout into its FragmentCompassBinding. getDataBinder looks
 * the layout id up in a static table, checks the root view's tag, scans the view tree into an
 * array, and passes the typed entries to the binding's constructor before requesting a rebind.
 * getLayoutId runs the same tag test in reverse, from tag string to layout id. The table is filled
 * once in the static initializer and only read afterwards.
 */
package com.quanoria.android.apps.gps.compass.lib.android;

import app.util.BindingBase;
import compass.FragmentCompassBinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import com.quanoria.android.apps.gps.compass.lib.android.ui.compass.CompassView;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps each layout resource id handled here to a local case number for the switch in
     * getDataBinder; an id never put here reads back as 0.
     */
    public static final SparseIntArray layoutIds;

    static {
        SparseIntArray sparseArray = new SparseIntArray(1);
        layoutIds = sparseArray;
        sparseArray.put(R.layout.fragment_compass, 1);
    }

    public DataBinderMapperImpl() {
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final BindingBase getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, so a layout from elsewhere skips
        // straight to the final return null without the view being inspected.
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
                        if ("layout/fragment_compass_0".equals(tag)) {
                            // Fills an array of 14 slots, indices 0 to 13, using the binding's id
                            // table. Slot 0 is the root ConstraintLayout, and every cast below
                            // relies on the view type at its index, so reordering or retyping
                            // views in the layout surfaces here as a ClassCastException.
                            Object[] bindings = BindingBase.mapBindings(view, 14, FragmentCompassBinding.viewsWithIds);
                            Guideline guideline = (Guideline) bindings[8];
                            MaterialTextView textView12 = (MaterialTextView) bindings[12];
                            MaterialTextView textView11 = (MaterialTextView) bindings[11];
                            CompassView compassView = (CompassView) bindings[9];
                            MaterialTextView textView1 = (MaterialTextView) bindings[1];
                            MaterialTextView textView2 = (MaterialTextView) bindings[2];
                            MaterialTextView textView13 = (MaterialTextView) bindings[13];
                            MaterialTextView textView4 = (MaterialTextView) bindings[4];
                            MaterialTextView textView3 = (MaterialTextView) bindings[3];
                            MaterialTextView textView10 = (MaterialTextView) bindings[10];
                            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
                            MaterialTextView textView6 = (MaterialTextView) bindings[6];
                            MaterialTextView textView7 = (MaterialTextView) bindings[7];
                            MaterialTextView textView5 = (MaterialTextView) bindings[5];
                            FragmentCompassBinding binding = new FragmentCompassBinding(view, textView12, compassView,
                                    textView1, textView2, textView4, textView3, textView10, rootLayout, textView6,
                                    textView7, textView5);
                            // All 64 flag bits are set first; the write under the lock below then
                            // replaces them with 4, which is bit 2 on its own.
                            binding.dirtyFlags = -1L;
                            binding.boundView1.setTag(null);
                            binding.boundView2.setTag(null);
                            binding.boundView3.setTag(null);
                            binding.boundView4.setTag(null);
                            binding.boundView5.setTag(null);
                            binding.boundView6.setTag(null);
                            binding.boundView7.setTag(null);
                            binding.boundView8.setTag(null);
                            // attach the binding to its root view
                            view.setTag(2131362032, binding);
                            // Holding the binding's monitor orders this write with any other code
                            // that synchronizes on the same binding, and the write happens before
                            // requestRebind is called.
                            synchronized (binding) {
                                binding.dirtyFlags = 4L;
                            }
                            binding.requestRebind();
                            return binding;
                        }
                        // Reached only for a non-null tag other than the expected string; for a
                        // tag of "layout/other_0", that value is echoed in the message.
                        throw new IllegalArgumentException("The tag for fragment_compass is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public final BindingBase getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // An empty array returns null at once. Otherwise, for a registered layout, only the first
        // view's tag is tested, and every path that does not throw ends in null.
        if (views.length == 0) {
            return null;
        } else {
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
        // Calling equals on the literal keeps a null tag from throwing; null or any other string
        // yields 0.
        return "layout/fragment_compass_0".equals(tag) ? R.layout.fragment_compass : 0;
    }

    @Override
    public final String convertBrIdToString(int localId) {
        switch (localId) {
            case BR._all:
                return "_all";
            case BR.viewModel:
                return "viewModel";
            default:
                return null;
        }
    }

}
