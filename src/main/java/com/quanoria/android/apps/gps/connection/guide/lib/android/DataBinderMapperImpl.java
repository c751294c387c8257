/*
 * Builds the GpsConnectionGuideItemBinding for the connection guide item layout. getDataBinder
 * matches the layout id and root tag, maps five views from the tree, hands them to the binding,
 * then seeds its flags and requests a rebind; getLayoutId maps the tag string back to the layout
 * id.
 */
package com.quanoria.android.apps.gps.connection.guide.lib.android;

import app.util.BindingBase;
import connection.GpsConnectionGuideItemBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray layoutIds;

    static {
        SparseIntArray sparseArray = new SparseIntArray(1);
        layoutIds = sparseArray;
        sparseArray.put(R.layout.gps_connection_guide_item, 1);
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
        // A zero from the table means the layout is not registered here, and null is returned
        // instead of an exception.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            // A registered layout whose root has no tag is an error, so the caller gets an
            // exception rather than null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                switch (localizedLayoutId) {
                    default:
                        break;
                    case 1:
                        if ("layout/gps_connection_guide_item_0".equals(tag)) {
                            // Five slots, indices 0 to 4: slot 0 is the root ConstraintLayout,
                            // then an ImageView, a progress bar, a TextView and a Button. The
                            // constructor takes them in a different order than their indices.
                            Object[] bindings = BindingBase.mapBindings(view, 5, GpsConnectionGuideItemBinding.viewsWithIds);
                            GpsConnectionGuideItemBinding binding = new GpsConnectionGuideItemBinding(view,
                                    (TextView) bindings[3], (Button) bindings[4], (ConstraintLayout) bindings[0],
                                    (ImageView) bindings[1], (ContentLoadingProgressBar) bindings[2]);
                            // -1 sets every bit; the locked write below narrows the flags to 1,
                            // bit 0 alone, before requestRebind.
                            binding.dirtyFlags = -1L;
                            binding.boundView.setTag(null);
                            // attach the binding to its root view
                            view.setTag(2131362032, binding);
                            // Synchronizing on the binding orders this write with other code that
                            // locks the same object.
                            synchronized (binding) {
                                binding.dirtyFlags = 1L;
                            }
                            binding.requestRebind();
                            return binding;
                        }
                        // Any non-null tag other than the expected string lands here, so a view
                        // from another layout passed with this layout id fails with the received
                        // tag in the message.
                        throw new IllegalArgumentException("The tag for gps_connection_guide_item is invalid. Received: " + tag);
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
        // Only the one tag string maps to a layout; null or anything else gives 0.
        return "layout/gps_connection_guide_item_0".equals(tag) ? R.layout.gps_connection_guide_item : 0;
    }

    @Override
    public final String convertBrIdToString(int localId) {
        return localId == BR._all ? "_all" : null;
    }

}
