/*
 * Produces the GpsFilterFragmentFilterBinding for the filter fragment layout. A registered layout
 * id and a matching root tag lead to a 26-slot scan of the view tree, after which the binding is
 * constructed from a subset of those views, its flags are seeded and a rebind is requested.
 * Unregistered layout ids give null, and wrong or missing tags give exceptions. getLayoutId and
 * convertBrIdToString provide the reverse lookups from tag string and from property id.
 */
package com.quanoria.android.apps.gps.filter.lib.android;

import app.util.BindingBase;
import filter.GpsFilterFragmentFilterBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Filled once in the static block and only read afterwards; the single entry maps the filter
     * layout to case 1.
     */
    public static final SparseIntArray layoutIds;

    static {
        SparseIntArray sparseArray = new SparseIntArray(1);
        layoutIds = sparseArray;
        sparseArray.put(R.layout.gps_filter_fragment_filter, 1);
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
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            // A registered layout with no root tag is treated as an error rather than an unknown
            // layout, so the caller gets an exception, not null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                switch (localizedLayoutId) {
                    default:
                        break;
                    case 1:
                        if ("layout/gps_filter_fragment_filter_0".equals(tag)) {
                            // Scans into 26 slots, indices 0 to 25: slot 0 is the root
                            // ConstraintLayout, slot 1 a ScrollView and slot 2 an inner
                            // ConstraintLayout. TextInputLayout and TextInputEditText entries
                            // alternate, for example 4 and 5 or 7 and 8, so each cast must match
                            // the type at its index.
                            Object[] bindings = BindingBase.mapBindings(view, 26, GpsFilterFragmentFilterBinding.viewsWithIds);
                            TextInputEditText editText8 = (TextInputEditText) bindings[8];
                            TextInputLayout inputLayout7 = (TextInputLayout) bindings[7];
                            MaterialTextView textView9 = (MaterialTextView) bindings[9];
                            MaterialTextView textView6 = (MaterialTextView) bindings[6];
                            TextInputEditText editText11 = (TextInputEditText) bindings[11];
                            TextInputLayout inputLayout10 = (TextInputLayout) bindings[10];
                            MaterialButton button19 = (MaterialButton) bindings[19];
                            MaterialButton button22 = (MaterialButton) bindings[22];
                            MaterialTextView textView20 = (MaterialTextView) bindings[20];
                            MaterialTextView textView18 = (MaterialTextView) bindings[18];
                            MaterialButton button21 = (MaterialButton) bindings[21];
                            TextInputEditText editText14 = (TextInputEditText) bindings[14];
                            TextInputLayout inputLayout13 = (TextInputLayout) bindings[13];
                            MaterialTextView textView15 = (MaterialTextView) bindings[15];
                            MaterialTextView textView12 = (MaterialTextView) bindings[12];
                            TextInputEditText editText17 = (TextInputEditText) bindings[17];
                            TextInputLayout inputLayout16 = (TextInputLayout) bindings[16];
                            MaterialCheckBox checkBox24 = (MaterialCheckBox) bindings[24];
                            MaterialCheckBox checkBox23 = (MaterialCheckBox) bindings[23];
                            ConstraintLayout layout2 = (ConstraintLayout) bindings[2];
                            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
                            ScrollView scrollView = (ScrollView) bindings[1];
                            TextInputEditText editText5 = (TextInputEditText) bindings[5];
                            TextInputLayout inputLayout4 = (TextInputLayout) bindings[4];
                            MaterialTextView textView3 = (MaterialTextView) bindings[3];
                            MaterialButton button25 = (MaterialButton) bindings[25];
                            // The constructor takes 14 of the mapped views in its own argument
                            // order, not index order: editText8 comes before textView6, and
                            // checkBox24 before checkBox23. Any new argument must follow the
                            // constructor's signature.
                            GpsFilterFragmentFilterBinding binding = new GpsFilterFragmentFilterBinding(view, editText8,
                                    textView6, editText11, button19, button22, button21, editText14, textView12,
                                    editText17, checkBox24, checkBox23, rootLayout, editText5, button25);
                            // All bits are set, then replaced under the lock by 2, which is bit 1
                            // alone, before requestRebind runs.
                            binding.dirtyFlags = -1L;
                            // Only this one bound view has its plain tag reset; the binding itself
                            // is stored under the separate keyed tag below.
                            binding.boundView.setTag(null);
                            // attach the binding to its root view
                            view.setTag(2131362032, binding);
                            synchronized (binding) {
                                binding.dirtyFlags = 2L;
                            }
                            binding.requestRebind();
                            return binding;
                        }
                        // Covers every non-null tag other than the expected one, echoing the
                        // received tag in the message.
                        throw new IllegalArgumentException("The tag for gps_filter_fragment_filter is invalid. Received: " + tag);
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
            int localizedLayoutId = layoutIds.get(layoutId);
            if (localizedLayoutId > 0) {
                // Only the first view's tag is inspected; with a tag present, or for an
                // unregistered layout, the method still returns null.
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
        // Reverse of the tag check in getDataBinder; null or any other string yields 0.
        return "layout/gps_filter_fragment_filter_0".equals(tag) ? R.layout.gps_filter_fragment_filter : 0;
    }

    @Override
    public final String convertBrIdToString(int localId) {
        return localId == BR._all ? "_all" : null;
    }

}
