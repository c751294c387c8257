/*
 * A coroutine block that reads the current value of the view model's saved-items state and submits
 * it to the fragment's adapter. q makes a new collector for the given continuation, and invoke
 * runs its s right away; s reads the value once and returns Unit.
 */
package app.quanovo;

import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment;

import java.util.List;

/**
 * Submits the view model's current saved list to the adapter, if there is one.
 */
public final class SavedListCollector extends la.j_2 implements sa.p_2 {
    public final SavedFragment fragment;

    public SavedListCollector(SavedFragment fragment, ja.f_2 continuation) {
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        Ca.B_2 coroutineScope = (Ca.B_2) scope;
        SavedListCollector collector = (SavedListCollector) q((ja.f_2) continuation, coroutineScope);
        fa.z_2 unit = fa.z_2.a;
        collector.s(unit);
        return unit;
    }

    @Override
    public final ja.f_2 q(ja.f_2 continuation, Object scope) {
        return new SavedListCollector(this.fragment, continuation);
    }

    @Override
    public final Object s(Object result) {
        ka.a_2 suspended = ka.a_2.COROUTINE_SUSPENDED;
        m2.e_2.D(result);
        SavedFragment fragment = this.fragment;
        // getValue gives a single snapshot of the current list; later changes are not seen by this
        // block.
        List list = (List) ((Fa.i0_2) fragment.getViewModel().getSavedFlow()).getValue();
        // When the value is null, submitList is not called and the adapter keeps its current list.
        if (list != null) {
            fragment.getAdapter().submitList(list);
        }
        return fa.z_2.a;
    }
}
