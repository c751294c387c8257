/*
 * Keeps six StateFlow properties of the view model mirrored into the panel's text views and
 * containers. Each flow is registered under a slot index from 0 to 5. When one emits,
 * onFieldChange maps the slot to a single bit (1, 2, 4, 8, 16 or 32) in dirtyFlags under the
 * object's lock. executeBindings later takes and clears those bits, and for each group whose mask
 * matches it re-registers that flow, reads its current value and writes only that group's views.
 * The 0x40 and 0x80 bits belong to every mask, so either one refreshes all six groups at once.
 */
package app.radar.binding;

import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBindingKtx;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.quanoria.android.apps.terrain.radar.lib.android.ui.chart.ElevationChart;
import com.google.android.gms.maps.MapView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;

import app.elevation.ElevationUiState;
import app.download.DownloadProgressView;
import app.model.DownloadRate;

import kotlinx.coroutines.flow.StateFlow;

public final class ChartPanelBindingImpl extends ChartPanelBinding {

    // Maps view ids to their binding indices.
    public static final SparseIntArray viewIdToFlag;
    /**
     * Guarded by this. Change callbacks set bits here and executeBindings drains them.
     */
    public long dirtyFlags;

    static {
        // Entries pair a view id with an index from 7 to 26 and are filled once in this static
        // initializer, before any instance is created.
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdToFlag = sparseIntArray;
        sparseIntArray.put(2131362305, 7);
        sparseIntArray.put(2131362169, 8);
        sparseIntArray.put(2131362104, 9);
        sparseIntArray.put(2131362106, 10);
        sparseIntArray.put(2131362504, 11);
        sparseIntArray.put(2131362505, 12);
        sparseIntArray.put(2131362503, 13);
        sparseIntArray.put(2131362343, 14);
        sparseIntArray.put(2131362342, 15);
        sparseIntArray.put(2131362018, 16);
        sparseIntArray.put(2131362313, 17);
        sparseIntArray.put(2131362314, 18);
        sparseIntArray.put(2131362311, 19);
        sparseIntArray.put(2131362196, 20);
        sparseIntArray.put(2131362197, 21);
        sparseIntArray.put(2131362558, 22);
        sparseIntArray.put(2131362276, 23);
        sparseIntArray.put(2131362135, 24);
        sparseIntArray.put(2131362133, 25);
        sparseIntArray.put(2131361955, 26);
    }

    @Override
    public final void executeBindings() {
        long dirty;
        // Reading and zeroing the flags in one locked step means a change that arrives while views
        // are being written sets fresh bits instead of being wiped, and is applied on the next
        // pass.
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // With a null view model every flow below is null, so texts are set to null and each
        // visibility takes its false branch, for example divider GONE and chartLayout GONE.
        ElevationUiState elevationUiState = this.viewModel;
        // These defaults are never written out, because each view update below is guarded by the
        // same mask that filled its value.
        int dividerVisibility = 0;
        int controlsVisibility = 0;
        int chartVisibility = 0;
        int statsVisibility = 0;
        String subtitle = null;
        String title = null;
        String valueLabel = null;
        // Bits 0..5 mark which observed field changed; 0xc0 are the always-set rebind bits.
        if ((255 & dirty) != 0) {
            // 193 is 0xc1, the loading bit 1 plus the two rebind bits; dirty equal to 0x01 alone
            // runs this group and skips the other five.
            if ((193 & dirty) != 0) {
                StateFlow loadingFlow = elevationUiState != null ? elevationUiState.getLoading() : null;
                // Index 0 routes this flow's change callbacks to onFieldChange with local id 0.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, loadingFlow);
                // safeUnbox turns a missing flow or a null Boolean into false.
                boolean loading = safeUnbox(loadingFlow != null ? (Boolean) loadingFlow.getValue() : null);
                if ((dirty & 193) != 0) {
                    dirty |= loading ? 2048L : 1024L;
                }
                // The divider shows only while loading.
                dividerVisibility = loading ? View.VISIBLE : View.GONE;
            }
            // 194 is 0xc2, so bit 2 from the saved flow in slot 1 selects this group; controls
            // show (0) when saved is true and are GONE (8) otherwise.
            if ((194 & dirty) != 0) {
                StateFlow savedFlow = elevationUiState != null ? elevationUiState.getSaved() : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, savedFlow);
                boolean saved = safeUnbox(savedFlow != null ? (Boolean) savedFlow.getValue() : null);
                if ((dirty & 194) != 0) {
                    dirty |= saved ? 32768L : 16384L;
                }
                controlsVisibility = saved ? 0 : 8;
            }
            long errorDirty = dirty & 196;
            if (errorDirty != 0) {
                StateFlow errorFlow = elevationUiState != null ? elevationUiState.getError() : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, errorFlow);
                // Only the presence of a Throwable is used, not the error itself: a non-null error
                // makes chartLayout VISIBLE (0) and a null one makes it GONE (8).
                boolean hasError = (errorFlow != null ? (Throwable) errorFlow.getValue() : null) != null;
                if (errorDirty != 0) {
                    dirty |= hasError ? 8192L : 4096L;
                }
                chartVisibility = hasError ? 0 : 8;
            }
            // 200 is 0xc8, the subtitle bit 8 from slot 3; a null flow leaves subtitle null.
            if ((dirty & 200) != 0) {
                StateFlow subtitleFlow = elevationUiState != null ? elevationUiState.getSubtitle() : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 3, subtitleFlow);
                if (subtitleFlow != null) {
                    subtitle = (String) subtitleFlow.getValue();
                }
            }
            // 208 is 0xd0, the title bit 16 from slot 4.
            if ((dirty & 208) != 0) {
                StateFlow titleFlow = elevationUiState != null ? elevationUiState.getTitle() : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 4, titleFlow);
                if (titleFlow != null) {
                    title = (String) titleFlow.getValue();
                }
            }
            // 224 is 0xe0, the progress bit 32 from slot 5; one progress value feeds both
            // valueText and statsLayout.
            long progressDirty = dirty & 224;
            if (progressDirty != 0) {
                StateFlow progressFlow = elevationUiState != null ? elevationUiState.getProgress() : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 5, progressFlow);
                DownloadProgressView downloadProgressView = progressFlow != null ? (DownloadProgressView) progressFlow.getValue() : null;
                DownloadRate stats = downloadProgressView != null ? downloadProgressView.getSource() : null;
                String label = downloadProgressView != null ? downloadProgressView.getProgressString() : null;
                // The stats panel shows only when the progress value has a non-null source. For
                // example, a progress view whose getSource returns null gives GONE (8), while its
                // label still goes to valueText.
                boolean hasStats = stats != null;
                if (progressDirty != 0) {
                    dirty |= hasStats ? 512L : 256L;
                }
                valueLabel = label;
                statsVisibility = hasStats ? 0 : 8;
            }
        }
        // All values are gathered before any view is touched, and each write repeats its group's
        // mask so only changed groups update their views.
        if ((dirty & 208) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((dirty & 200) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
        if ((dirty & 224) != 0) {
            this.statsLayout.setVisibility(statsVisibility);
            TextViewBindingAdapter.setText(this.valueText, valueLabel);
        }
        if ((dirty & 196) != 0) {
            this.chartLayout.setVisibility(chartVisibility);
        }
        if ((dirty & 193) != 0) {
            this.divider.setVisibility(dividerVisibility);
        }
        if ((dirty & 194) != 0) {
            this.controlsLayout.setVisibility(controlsVisibility);
        }
    }

    /**
     * Reports true while any bit remains in dirtyFlags that executeBindings has not yet taken and
     * cleared.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    /**
     * localFieldId is the slot passed to updateStateFlowRegistration, and only fieldId 0 counts as
     * a change: the slot's bit is then set and true is returned. Other field ids, or any other
     * slot, return false and leave the flags untouched. For example, slot 3 with fieldId 0 sets
     * bit 8, and the next pass rewrites only subtitleText.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        if (localFieldId == 0) {
            return onChangeViewModelLoading(fieldId);
        }
        if (localFieldId == 1) {
            return onChangeViewModelSaved(fieldId);
        }
        if (localFieldId == 2) {
            return onChangeViewModelError(fieldId);
        }
        if (localFieldId == 3) {
            return onChangeViewModelSubtitle(fieldId);
        }
        if (localFieldId == 4) {
            return onChangeViewModelTitle(fieldId);
        }
        if (localFieldId != 5) {
            return false;
        }
        // Slot 5 is the progress flow, handled inline with bit 32.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 32;
            }
            return true;
        }
        return false;
    }

    /**
     * Error flow, slot 2, sets bit 4, which the 0xc4 mask picks up.
     */
    public final boolean onChangeViewModelError(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    /**
     * Loading flow, slot 0, sets bit 1 for the 0xc1 mask.
     */
    public final boolean onChangeViewModelLoading(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Saved flow, slot 1, sets bit 2 for the 0xc2 mask.
     */
    public final boolean onChangeViewModelSaved(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Subtitle flow, slot 3, sets bit 8 for the 0xc8 mask.
     */
    public final boolean onChangeViewModelSubtitle(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    /**
     * Title flow, slot 4, sets bit 16 for the 0xd0 mask.
     */
    public final boolean onChangeViewModelTitle(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }
    /**
     * Passes all views up unchanged; dirtyFlags starts at 0, so nothing is pending until a bit is
     * set.
     */
    public ChartPanelBindingImpl(View root, MaterialButton shareButton, TextView titleText, TextView subtitleText, Slider elevationSlider, ConstraintLayout statsLayout, LinearProgressIndicator progressBar, TextView valueText, ElevationChart elevationChart, ConstraintLayout chartLayout, View divider, MaterialButton resetButton, ConstraintLayout controlsLayout, ImageButton locateButton,
                                 MapView mapView, MaterialCheckBox followCheckBox, Slider zoomSlider, MaterialButton playButton, ConstraintLayout footerLayout) {
        super(root, shareButton, titleText, subtitleText, elevationSlider, statsLayout, progressBar, valueText, elevationChart, chartLayout, divider, resetButton, controlsLayout, locateButton, mapView, followCheckBox, zoomSlider, playButton, footerLayout);
    }


}
