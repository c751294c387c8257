/*
 * A coroutine block that receives each set of selected items and writes a count string to the
 * fragment's title view. invoke makes a fresh copy through q holding the set, then runs its s at
 * once. s puts the set's size into a string resource and shows it, or sets null text when the
 * fragment gives no context.
 */
package app.quanovo;

import android.content.Context;

import app.ui.RefreshListBaseBinding;

import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment;

import java.util.Set;

/**
 * Shows the number of selected items in the title view.
 */
public final class SelectionCountUpdater extends la.j_2 implements sa.p_2 {
    /**
     * Stored as Object and cast back to Set in s; a null set throws on size() when a context is
     * present.
     */
    public Object selected;
    public final SavedFragment fragment;

    public SelectionCountUpdater(SavedFragment fragment, ja.f_2 continuation) {
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object selected, Object continuation) {
        Set set = (Set) selected;
        SelectionCountUpdater updater = (SelectionCountUpdater) q((ja.f_2) continuation, set);
        fa.z_2 unit = fa.z_2.a;
        updater.s(unit);
        return unit;
    }

    @Override
    public final ja.f_2 q(ja.f_2 continuation, Object selected) {
        SelectionCountUpdater updater = new SelectionCountUpdater(this.fragment, continuation);
        updater.selected = selected;
        return updater;
    }

    @Override
    public final Object s(Object result) {
        ka.a_2 suspended = ka.a_2.COROUTINE_SUSPENDED;
        m2.e_2.D(result);
        Set selected = (Set) this.selected;
        SavedFragment fragment = this.fragment;
        RefreshListBaseBinding binding = fragment.getBinding();
        // t returns null when the superclass has no context and the fallback flag is off.
        Context context = fragment.t();
        // Example: with three selected items, 3 is passed as the only format argument of the
        // string resource.
        binding.titleView.setText(context != null ? context.getString(2132017268, Integer.valueOf(selected.size())) : null);
        return fa.z_2.a;
    }
}
