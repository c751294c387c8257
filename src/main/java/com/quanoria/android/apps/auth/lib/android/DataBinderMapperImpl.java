/*
 * Resolves this module's four layout resource ids to binding objects for Android data binding. A
 * layout id is first translated through the static SparseIntArray to a local index from 1 to 4.
 * getDataBinder then requires the root view's tag to equal that layout's "layout/<name>_0" string
 * before building the binding. The register layout alone has its child views collected, passed to
 * the constructor, and marked dirty for a rebind. getLayoutId performs the reverse lookup from tag
 * string to resource id.
 */
package com.quanoria.android.apps.auth.lib.android;

import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import binding.AuthFragmentDetailsBinding;
import binding.AuthFragmentEntryBinding;
import binding.AuthFragmentLoginBinding;
import binding.AuthFragmentRegisterBinding;

public class DataBinderMapperImpl extends DataBinderMapper
{
    /**
     * Maps a layout resource id to the local index used by the switch; SparseIntArray.get returns
     * 0 for a missing key, which the lookups treat as a layout this mapper does not handle.
     */
    public static final SparseIntArray layoutIdByViewId = new SparseIntArray(4);

    static
    {
        layoutIdByViewId.put(R.layout.auth_fragment_details, 1);
        layoutIdByViewId.put(R.layout.auth_fragment_entry, 2);
        layoutIdByViewId.put(R.layout.auth_fragment_login, 3);
        layoutIdByViewId.put(R.layout.auth_fragment_register, 4);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies()
    {
        List<DataBinderMapper> depList = new ArrayList<>(1);

        // The single dependency, matching the list's initial capacity of 1, is consulted alongside
        // this mapper.
        depList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());

        return depList;
    }

    @Override
    public final BindingBase getDataBinder(DataBindingComponent component, View view, int layoutId)
    {
        // An id not registered in the static block yields 0, so the branch is skipped and null is
        // returned.
        int localizedLayoutId = layoutIdByViewId.get(layoutId);

        if (localizedLayoutId > 0)
        {
            // Checked for null once before the switch, so each case below can compare it directly.
            final Object tag = view.getTag();

            if (tag == null)
            {
                throw new RuntimeException("view must have a tag");
            }

            switch (localizedLayoutId)
            {
                case 1:
                {
                    // The match is exact: for index 1 only "layout/auth_fragment_details_0"
                    // passes, and any other tag throws with the received value appended.
                    if (! "layout/auth_fragment_details_0".equals(tag))
                    {
                        final String expected = "The tag for auth_fragment_details is invalid. Received: ";
                        throw new IllegalArgumentException(expected + tag);
                    }

                    // The details, entry and login bindings receive only the root view.
                    return new AuthFragmentDetailsBinding(view);
                }

                case 2:
                {
                    if (! "layout/auth_fragment_entry_0".equals(tag))
                    {
                        final String expected = "The tag for auth_fragment_entry is invalid. Received: ";
                        throw new IllegalArgumentException(expected + tag);
                    }

                    return new AuthFragmentEntryBinding(view);
                }

                case 3:
                {
                    if (! "layout/auth_fragment_login_0".equals(tag))
                    {
                        final String expected = "The tag for auth_fragment_login is invalid. Received: ";
                        throw new IllegalArgumentException(expected + tag);
                    }

                    return new AuthFragmentLoginBinding(view);
                }

                case 4:
                {
                    if (! "layout/auth_fragment_register_0".equals(tag))
                    {
                        final String expected = "The tag for auth_fragment_register is invalid. Received: ";
                        throw new IllegalArgumentException(expected + tag);
                    }

                    final Object viewsWithIds = AuthFragmentRegisterBinding.viewsWithIds;
                    // Fills slots 0 to 8, and each slot is cast exactly once below; if the
                    // layout's view order changes, a type mismatch throws ClassCastException here.
                    final Object[] boundViews = BindingBase.mapBindings(view, 9, AuthFragmentRegisterBinding.viewsWithIds);

                    // Cast every bound view, including those the binding does not keep
                    final TextInputEditText firstInput = (TextInputEditText) boundViews[5];
                    final TextInputLayout firstInputLayout = (TextInputLayout) boundViews[4];
                    final View topView = (View) boundViews[1];
                    final ConstraintLayout formLayout = (ConstraintLayout) boundViews[3];
                    final TextInputEditText secondInput = (TextInputEditText) boundViews[7];
                    final TextInputLayout secondInputLayout = (TextInputLayout) boundViews[6];
                    final ConstraintLayout rootLayout = (ConstraintLayout) boundViews[0];
                    final ScrollView scrollView = (ScrollView) boundViews[2];
                    final MaterialButton submitButton = (MaterialButton) boundViews[8];

                    // Takes the root view and five children, and the argument order must match the
                    // constructor's.
                    final AuthFragmentRegisterBinding binding = new AuthFragmentRegisterBinding(view, firstInput, topView,
                            secondInput, rootLayout, submitButton);

                    // -1L marks every bit dirty during setup; the locked write below replaces it
                    // with 4, bit 2 alone.
                    binding.dirtyFlags = -1L;
                    // Only the root layout's tag is cleared; the other kept views keep theirs.
                    binding.rootLayout.setTag(null);
                    // Stores the binding on the view under a keyed tag, separate from the plain
                    // tag checked above.
                    view.setTag(2131362032, binding);

                    synchronized (binding)
                    {
                        binding.dirtyFlags = 4L;
                    }

                    // Requested after the flags are set, so the rebind sees bit 2 marked dirty.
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
        // Returns before views[0] is read, so an empty array cannot cause an index error.
        if (views.length == 0)
        {
            return null;
        }

        int localizedLayoutId = layoutIdByViewId.get(layoutId);

        // Only the first view's tag is checked; every path that does not throw returns null.
        if (localizedLayoutId > 0 && views[0].getTag() == null)
        {
            throw new RuntimeException("view must have a tag");
        }

        return null;
    }

    @Override
    public final int getLayoutId(String tag)
    {
        // Guards the string switch, which would throw NullPointerException on a null tag.
        if (tag == null)
        {
            return 0;
        }

        // Reverses the tag checks in getDataBinder; any other string maps to 0.
        switch (tag)
        {
            case "layout/auth_fragment_details_0":
                return R.layout.auth_fragment_details;
            case "layout/auth_fragment_entry_0":
                return R.layout.auth_fragment_entry;
            case "layout/auth_fragment_login_0":
                return R.layout.auth_fragment_login;
            case "layout/auth_fragment_register_0":
                return R.layout.auth_fragment_register;
            default:
                return 0;
        }
    }

    @Override
    public final String convertBrIdToString(int localId)
    {
        // Only BR._all has a name; every other id maps to null.
        return localId == BR._all ? "_all" : null;
    }
}
