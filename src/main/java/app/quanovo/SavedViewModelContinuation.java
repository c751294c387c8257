/*
 * Holds the local state of a suspending load in SavedViewModelImpl and resumes that load. When
 * resumed, s stores the result, sets the top bit of label and calls continueLoad with this object.
 */
package app.quanovo;

import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl;

import java.util.Collection;
import java.util.Iterator;

// Small continuation used by the suspending parts of SavedViewModelImpl.
public final class SavedViewModelContinuation extends la.c_2 {
    public final SavedViewModelImpl viewModelImpl;

    public Object result;
    public int label;
    /**
     * These fields carry the collection, iterator and current item across suspension points.
     */
    public Collection pendingCollection;
    public SavedViewModelImpl viewModel;
    public Iterator pendingIterator;
    public Collection pendingItems;
    public j4.g_2 pendingItem;

    public SavedViewModelContinuation(SavedViewModelImpl viewModelImpl, ja.f_2 continuation) {
        super(continuation);
        this.viewModelImpl = viewModelImpl;
    }

    @Override
    public final Object s(Object result) {
        this.result = result;
        // Setting the sign bit marks this as a resumed call, while the other bits keep the step,
        // so step 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return SavedViewModelImpl.continueLoad(this.viewModelImpl, this, null);
    }
}
