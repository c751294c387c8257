/*
 * Resolves the billing module's four layout resource ids to binding objects for Android data
 * binding. Each id is mapped through the static SparseIntArray to a local index from 1 to 4.
 * getDataBinder then requires the root view's tag to equal the matching "layout/<name>_0" string
 * before constructing a binding. Only billing_layout has its 23 child views mapped, a subset
 * passed to the binding, selected tags cleared, and a rebind scheduled with a single dirty bit.
 * getLayoutId performs the reverse lookup from tag string to resource id, and collectDependencies
 * adds the base adapters mapper.
 */
package com.quanoria.android.apps.billing.lib.android;

import app.location.ui.BillingFeatureLayoutBinding;
import app.location.ui.BillingLayoutBinding;
import app.location.ui.HeaderBinding;
import app.location.ui.InfoItemBinding;

import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper
{
    /**
     * The key is the layout resource id and the value is the local switch index. A missing key
     * reads as 0, which means this mapper does not handle that layout.
     */
    public static final SparseIntArray layoutIdByViewId = new SparseIntArray(4);

    static
    {
        layoutIdByViewId.put(R.layout.billing_feature_data_item, 1);
        layoutIdByViewId.put(R.layout.billing_feature_header_item, 2);
        layoutIdByViewId.put(R.layout.billing_feature_layout, 3);
        layoutIdByViewId.put(R.layout.billing_layout, 4);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies()
    {
        final List<DataBinderMapper> depList = new ArrayList<>(1);

        // The only dependency returned, so the list never holds more than this one mapper.
        depList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());

        return depList;
    }

    @Override
    public final BindingBase getDataBinder(DataBindingComponent component, View view, int layoutId)
    {
        // Unregistered ids give 0, skip the whole branch and reach the final null return.
        final int layoutIdLocalized = layoutIdByViewId.get(layoutId);

        if (layoutIdLocalized > 0)
        {

            // A tagless root view is rejected before any layout-specific check, whatever the
            // index.
            final Object tag = view.getTag();

            if (tag == null)
            {
                throw new RuntimeException("view must have a tag");
            }

            switch (layoutIdLocalized)
            {
                case 1:
                {
                    // Comparison is exact; a tag belonging to another layout, or a differing
                    // suffix, throws with the received tag in the message.
                    if (! "layout/billing_feature_data_item_0".equals(tag))
                    {
                        final String expected = "The tag for billing_feature_data_item is invalid. Received: ";

                        throw new IllegalArgumentException(expected + tag);
                    }

                    // The data item, header item and feature layout bindings are built from the
                    // root view alone.
                    return new InfoItemBinding(view);
                }

                case 2:
                {
                    if (! "layout/billing_feature_header_item_0".equals(tag))
                    {
                        final String expected = "The tag for billing_feature_header_item is invalid. Received: ";

                        throw new IllegalArgumentException(expected + tag);
                    }

                    return new HeaderBinding(view);
                }

                case 3:
                {
                    if (! "layout/billing_feature_layout_0".equals(tag))
                    {
                        final String expected = "The tag for billing_feature_layout is invalid. Received: ";

                        throw new IllegalArgumentException(expected + tag);
                    }

                    return new BillingFeatureLayoutBinding(view);
                }

                case 4:
                {
                    if (! "layout/billing_layout_0".equals(tag))
                    {
                        final String expected = "The tag for billing_layout is invalid. Received: ";

                        throw new IllegalArgumentException(expected + tag);
                    }

                    final Object viewsWithIds = BillingLayoutBinding.viewsWithIds;
                    // Returns 23 slots, indexed 0 to 22, and each is cast exactly once below. If
                    // the layout's view order changes, a mismatched type surfaces as a
                    // ClassCastException on the cast for that slot.
                    final Object[] boundViews = BindingBase.mapBindings(view, 23, BillingLayoutBinding.viewsWithIds);

                    // Cast every bound view, including those the binding does not keep
                    final ConstraintLayout topLayout = (ConstraintLayout) boundViews[3];
                    final Space space = (Space) boundViews[14];
                    final MaterialTextView firstText = (MaterialTextView) boundViews[4];
                    final MaterialTextView secondText = (MaterialTextView) boundViews[5];
                    final MaterialTextView noteText = (MaterialTextView) boundViews[15];
                    final MaterialTextView thirdText = (MaterialTextView) boundViews[12];
                    final Guideline startGuideline = (Guideline) boundViews[10];
                    final ConstraintLayout middleLayout = (ConstraintLayout) boundViews[8];
                    final Guideline endGuideline = (Guideline) boundViews[19];
                    final MaterialTextView footerText = (MaterialTextView) boundViews[20];
                    final FragmentContainerView fragmentContainer = (FragmentContainerView) boundViews[11];
                    final ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) boundViews[22];
                    final ConstraintLayout lowerLayout = (ConstraintLayout) boundViews[9];
                    final ConstraintLayout headerLayout = (ConstraintLayout) boundViews[1];
                    final MaterialTextView headerText = (MaterialTextView) boundViews[2];
                    final MaterialTextView labelText = (MaterialTextView) boundViews[13];
                    final MaterialTextView detailText = (MaterialTextView) boundViews[7];
                    final MaterialCardView cardView = (MaterialCardView) boundViews[18];
                    final MaterialButton mainButton = (MaterialButton) boundViews[6];
                    final MaterialButton secondButton = (MaterialButton) boundViews[21];
                    final MaterialButton thirdButton = (MaterialButton) boundViews[16];
                    final ConstraintLayout rootLayout = (ConstraintLayout) boundViews[0];
                    final MaterialTextView captionText = (MaterialTextView) boundViews[17];

                    // Fourteen children follow the root view, and their order must match the
                    // constructor's parameters exactly.
                    final BillingLayoutBinding binding = new BillingLayoutBinding(view, topLayout, firstText, secondText,
                            thirdText, middleLayout, lowerLayout, headerLayout, headerText, detailText, mainButton,
                            secondButton, thirdButton, rootLayout, captionText);

                    // Marks all bits dirty while tags are cleared; the locked write below narrows
                    // it to 64, which is 1 << 6.
                    binding.dirtyFlags = -1L;
                    // Tags are cleared on these ten views only; the other kept views, such as
                    // secondButton, thirdButton and captionText, keep theirs. topLayout,
                    // middleLayout and mainButton are the annual, monthly and purchase buttons.
                    binding.annualButton.setTag(null);
                    binding.firstText.setTag(null);
                    binding.secondText.setTag(null);
                    binding.monthlyButton.setTag(null);
                    binding.lowerLayout.setTag(null);
                    binding.headerLayout.setTag(null);
                    binding.headerText.setTag(null);
                    binding.detailText.setTag(null);
                    binding.purchaseButton.setTag(null);
                    binding.rootLayout.setTag(null);
                    // Attaches the binding to the view as a keyed tag, apart from the plain tag
                    // read earlier.
                    view.setTag(2131362032, binding);

                    // The write is made under the binding's own monitor, ordering it with other
                    // code that locks the same object.
                    synchronized (binding)
                    {
                        binding.dirtyFlags = 64L;
                    }

                    // Requested only after the dirty flags are set, so the rebind sees bit 6
                    // dirty.
                    binding.requestRebind();

                    return binding;
                }
            }
        }

        return null;
    }

    @Override
    public final BindingBase getDataBinder(DataBindingComponent component, View[] views, int layoutId)
    {
        // Without this check, views[0] below would throw on an empty array.
        if (views.length == 0)
        {
            return null;
        }

        final int localizedLayoutId = layoutIdByViewId.get(layoutId);

        // Only views[0] is inspected; a tagged, registered layout still falls through to null.
        if (localizedLayoutId > 0 && views[0].getTag() == null)
        {
            throw new RuntimeException("view must have a tag");
        }

        return null;
    }

    @Override
    public final int getLayoutId(String tag)
    {
        // Null must return here, since switching on a null String throws NullPointerException.
        if (tag == null)
        {
            return 0;
        }

        // Inverse of the tag checks above; unknown tags give 0.
        switch (tag)
        {
            case "layout/billing_feature_data_item_0":
                return R.layout.billing_feature_data_item;
            case "layout/billing_feature_header_item_0":
                return R.layout.billing_feature_header_item;
            case "layout/billing_feature_layout_0":
                return R.layout.billing_feature_layout;
            case "layout/billing_layout_0":
                return R.layout.billing_layout;
            default:
                return 0;
        }
    }

    @Override
    public final String convertBrIdToString(int localId)
    {
        // Names only BR._all; other ids return null.
        return localId == BR._all ? "_all" : null;
    }
}
