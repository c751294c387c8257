/*
 * Binds the photo explorer's two preview layouts. The static table gives each layout id its own
 * case, getDataBinder checks the root tag for that case and builds the matching binding, and
 * getLayoutId tests the two tag strings in turn. Property ids are named through
 * convertBrIdToString, which knows three names.
 */
package com.quanoria.android.apps.photo.explorer.lib.android;

import explorer.PeFragmentPreviewBinding;
import explorer.PeFragmentPreviewSubBinding;
import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray layoutIds;

    static {
        // Capacity 2 for the two entries: the main preview layout is case 1 and the sub preview
        // layout is case 2.
        SparseIntArray sparseArray = new SparseIntArray(2);
        layoutIds = sparseArray;
        sparseArray.put(R.layout.pe_fragment_preview, 1);
        layoutIds.put(R.layout.pe_fragment_preview_sub, 2);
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
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                // Each case accepts only its own tag string, so a view tagged for the sub layout
                // but passed with the main layout id reaches the exception in case 1.
                switch (localizedLayoutId) {
                    default:
                        break;
                    case 1:
                        if ("layout/pe_fragment_preview_0".equals(tag)) {
                            // For the main preview layout, the binding is built from the root view
                            // alone; no view array is mapped and no flags or tags are set in this
                            // method.
                            return new PeFragmentPreviewBinding(view);
                        }
                        throw new IllegalArgumentException("The tag for pe_fragment_preview is invalid. Received: " + tag);
                    case 2:
                        if ("layout/pe_fragment_preview_sub_0".equals(tag)) {
                            // Three slots: 0 is the root ConstraintLayout, 1 the PhotoView and 2
                            // the ImageButton. The constructor takes 1 and 2 before the root.
                            Object[] bindings = BindingBase.mapBindings(view, 3, PeFragmentPreviewSubBinding.viewsWithIds);
                            PeFragmentPreviewSubBinding binding = new PeFragmentPreviewSubBinding(view,
                                    (PhotoView) bindings[1], (ImageButton) bindings[2], (ConstraintLayout) bindings[0]);
                            // All bits are set, then narrowed under the lock to 2, bit 1 alone,
                            // before requestRebind.
                            binding.dirtyFlags = -1L;
                            binding.boundView.setTag(null);
                            // attach the binding to its root view
                            view.setTag(2131362032, binding);
                            synchronized (binding) {
                                binding.dirtyFlags = 2L;
                            }
                            binding.requestRebind();
                            return binding;
                        }
                        throw new IllegalArgumentException("The tag for pe_fragment_preview_sub is invalid. Received: " + tag);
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
                // Only the first view's tag matters here; a present tag still leads to the null
                // return below.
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
        // Tags are checked in the order of the table's case numbers; an unmatched or null tag
        // falls through to 0.
        if ("layout/pe_fragment_preview_0".equals(tag)) {
            return R.layout.pe_fragment_preview;
        }
        return "layout/pe_fragment_preview_sub_0".equals(tag) ? R.layout.pe_fragment_preview_sub : 0;
    }

    @Override
    public final String convertBrIdToString(int localId) {
        switch (localId) {
            case BR._all:
                return "_all";
            case BR.viewModel:
                return "viewModel";
            case BR.vm:
                return "vm";
            default:
                return null;
        }
    }

}
