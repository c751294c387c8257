/*
 * A coroutine block that receives each boolean refreshing value and sets it on the fragment's
 * refresh layout. invoke makes a fresh copy through q that carries the value, then runs that
 * copy's s at once, which returns Unit.
 */
package app.quanovo;

import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment;

/**
 * Syncs the SwipeRefreshLayout spinner with the refreshing state.
 */
public final class RefreshStateUpdater extends la.j_2 implements sa.p_2 {
    /**
     * Set by q on the fresh copy; s reads it from there.
     */
    public boolean refreshing;
    public final SavedFragment fragment;

    public RefreshStateUpdater(SavedFragment fragment, ja.f_2 continuation) {
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object refreshing, Object continuation) {
        Boolean value = (Boolean) refreshing;
        RefreshStateUpdater updater = (RefreshStateUpdater) q((ja.f_2) continuation, value);
        fa.z_2 unit = fa.z_2.a;
        updater.s(unit);
        return unit;
    }

    @Override
    public final ja.f_2 q(ja.f_2 continuation, Object value) {
        RefreshStateUpdater updater = new RefreshStateUpdater(this.fragment, continuation);
        updater.refreshing = (Boolean) value;
        return updater;
    }

    @Override
    public final Object s(Object result) {
        ka.a_2 suspended = ka.a_2.COROUTINE_SUSPENDED;
        m2.e_2.D(result);
        boolean refreshing = this.refreshing;
        // getBinding must not return null here, or this line throws.
        this.fragment.getBinding().refreshLayout.setRefreshing(refreshing);
        return fa.z_2.a;
    }
}
