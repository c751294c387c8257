package app.location.ui;

import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.quanoria.android.apps.billing.lib.android.R;

/**
 * Binding of billing_layout, the premium screen: the annual and monthly plans, the purchase,
 * restore and resolve buttons, the info and terms texts, and the container of the features list.
 * The billing DataBinderMapperImpl maps the views and passes them in constructor order. Nothing is
 * bound through expressions; the fragment wires the views itself.
 */
public final class BillingLayoutBinding extends BindingBase {
    /** Slot of each view found by id; slots 0 to 9 are the root and the tagged views. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.startGuideline, 10);
        viewsWithIds.put(R.id.fragment_container, 11);
        viewsWithIds.put(R.id.infoText, 12);
        viewsWithIds.put(R.id.labelText, 13);
        viewsWithIds.put(R.id.space, 14);
        viewsWithIds.put(R.id.noteText, 15);
        viewsWithIds.put(R.id.restoreButton, 16);
        viewsWithIds.put(R.id.termsText, 17);
        viewsWithIds.put(R.id.cardView, 18);
        viewsWithIds.put(R.id.endGuideline, 19);
        viewsWithIds.put(R.id.footerText, 20);
        viewsWithIds.put(R.id.resolvePendingTransactions, 21);
        viewsWithIds.put(R.id.loader, 22);
    }

    public final ConstraintLayout annualButton;
    public final MaterialTextView firstText;
    public final MaterialTextView secondText;
    public final MaterialTextView infoText;
    public final ConstraintLayout monthlyButton;
    public final ConstraintLayout lowerLayout;
    public final ConstraintLayout headerLayout;
    public final MaterialTextView headerText;
    public final MaterialTextView detailText;
    public final MaterialButton purchaseButton;
    public final MaterialButton resolvePendingTransactions;
    public final MaterialButton restoreButton;
    public final ConstraintLayout rootLayout;
    public final MaterialTextView termsText;
    public long dirtyFlags = -1L;

    public BillingLayoutBinding(View view, ConstraintLayout annualButton, MaterialTextView firstText,
            MaterialTextView secondText, MaterialTextView infoText, ConstraintLayout monthlyButton,
            ConstraintLayout lowerLayout, ConstraintLayout headerLayout, MaterialTextView headerText,
            MaterialTextView detailText, MaterialButton purchaseButton, MaterialButton resolvePendingTransactions,
            MaterialButton restoreButton, ConstraintLayout rootLayout, MaterialTextView termsText) {
        super(null, view, 0);
        this.annualButton = annualButton;
        this.firstText = firstText;
        this.secondText = secondText;
        this.infoText = infoText;
        this.monthlyButton = monthlyButton;
        this.lowerLayout = lowerLayout;
        this.headerLayout = headerLayout;
        this.headerText = headerText;
        this.detailText = detailText;
        this.purchaseButton = purchaseButton;
        this.resolvePendingTransactions = resolvePendingTransactions;
        this.restoreButton = restoreButton;
        this.rootLayout = rootLayout;
        this.termsText = termsText;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }
}
