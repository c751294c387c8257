/*
 * Binds billing_layout's views, handed in through the constructor, to a view model's three
 * StateFlows. setViewModel stores the model, sets bit 64 and asks for a rebind. executeBindings
 * then registers the offers flow, the selected-plan flow and the offer flow under local ids 0 to
 * 2, reads their current values, and writes the price texts, the plan selection and the purchase
 * button's state. When a registered flow emits, onFieldChange sets that flow's bit, so
 * hasPendingBindings reports true again until the next pass.
 */
package app.location.ui;

import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBindingKtx;
import androidx.databinding.adapters.TextViewBindingAdapter;

import billing.ui.BaseViewModel;
import billing.ui.OfferDetailItem;
import offers.Offer;
import offers.OfferStatus;

import kotlinx.coroutines.flow.StateFlow;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.quanoria.android.apps.billing.lib.android.R;

/**
 * Binding of billing_layout, the premium screen: the annual and monthly plans, the purchase,
 * restore and resolve buttons, the info and terms texts, and the container of the features list.
 * The billing DataBinderMapperImpl maps the views and passes them in constructor order. The view
 * model's offers and selected plan are bound; the fragment wires the buttons itself.
 */
public final class BillingLayoutBinding extends BindingBase {
    /** Slot of each view found by id; slots 0 to 9 are the root and the tagged views. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Slot numbers for views found by id continue after the tagged slots 0 to 9.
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
    private BaseViewModel viewModel;
    /**
     * Starts with every bit set, and the constructor leaves it that way, so a new binding reports
     * pending bindings until executeBindings first runs.
     */
    public long dirtyFlags = -1L;

    public BillingLayoutBinding(View view, ConstraintLayout annualButton, MaterialTextView firstText,
            MaterialTextView secondText, MaterialTextView infoText, ConstraintLayout monthlyButton,
            ConstraintLayout lowerLayout, ConstraintLayout headerLayout, MaterialTextView headerText,
            MaterialTextView detailText, MaterialButton purchaseButton, MaterialButton resolvePendingTransactions,
            MaterialButton restoreButton, ConstraintLayout rootLayout, MaterialTextView termsText) {
        // The 3 given to the base equals the number of flows that executeBindings registers, under
        // local ids 0, 1 and 2.
        super(null, view, 3);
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

    public static BillingLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.billing_layout, parent, attachToParent);
    }

    public BaseViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(BaseViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 64 marks the view model. executeBindings clears every bit and rewrites all the
            // views whichever bit was set.
            dirtyFlags |= 64L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // The flags are cleared before the flows are read, so a change that arrives during the
            // pass sets a bit again and leaves another pass pending.
            dirtyFlags = 0L;
        }
        BaseViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            // Without a view model nothing is registered or written, and the views keep what they
            // last showed.
            return;
        }
        // Local ids 0 to 2: the offers' texts, the selected plan and its offer; each rebinds the screen.
        StateFlow<OfferDetailItem> subscriptions = viewModel.getSubscriptions();
        StateFlow<Boolean> secondPlanSelected = viewModel.getSecondPlanSelected();
        StateFlow<Offer> uiState = viewModel.getUiState();
        // Fixed ids let onFieldChange turn an emission into the bit 1 << id: 1 for offers, 2 for
        // the selected plan and 4 for the offer.
        ViewDataBindingKtx.updateStateFlowRegistration(this, 0, subscriptions);
        ViewDataBindingKtx.updateStateFlowRegistration(this, 1, secondPlanSelected);
        ViewDataBindingKtx.updateStateFlowRegistration(this, 2, uiState);
        OfferDetailItem item = subscriptions.getValue();
        boolean second = isTrue(secondPlanSelected.getValue());
        Offer selected = uiState.getValue();
        TextViewBindingAdapter.setText(headerText, item.getDiscount());
        // Price and period are joined with " / ", so a price "9.99" and a period "year" show "9.99
        // / year".
        TextViewBindingAdapter.setText(firstText, item.getOfferPrice() + " / " + item.getOfferPeriod());
        TextViewBindingAdapter.setText(secondText, item.getPerSubscription());
        TextViewBindingAdapter.setText(detailText, item.getCurrentPrice() + " / " + item.getCurrentPeriod());
        // Exactly one plan button is selected: the monthly one when the flag is true, otherwise
        // the annual one.
        annualButton.setSelected(!second);
        monthlyButton.setSelected(second);
        // With no offer the button is disabled and shows the purchase label. An offer whose status
        // is Purchased switches the label to manage.
        purchaseButton.setEnabled(selected != null);
        purchaseButton.setText(selected != null && selected.getStatus() == OfferStatus.Purchased
                ? R.string.subscription_manage : R.string.subscription_purchase);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Only field id 0 is handled; any other id returns false and leaves the flags unchanged.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // A change in the selected-plan flow (local id 1), for example, sets bit 2.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }
}
