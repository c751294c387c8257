/*
 * Concrete item-card binding that shows the email of the account exposed by the view model's
 * StateFlow. executeBindings registers that flow under local id 0. A new flow value then arrives
 * through onFieldChange, which sets the 1 bit, and the next pass rereads the email into emailText.
 * Only emailText is bound; the other views are only held.
 */
package app.ui;

import account.Account;
import app.account.AccountViewModel;
import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.ViewDataBindingKtx;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.button.MaterialButton;

import kotlinx.coroutines.flow.StateFlow;

public final class ItemCardBindingImpl extends ItemCardBinding {
	public static final SparseIntArray sViewsWithIds;

	public long mDirtyFlags = -1L;

	static {
		SparseIntArray sparseIntArray = new SparseIntArray();
		sViewsWithIds = sparseIntArray;
		sparseIntArray.put(2131362324, 2);
		sparseIntArray.put(2131362689, 3);
		sparseIntArray.put(2131362301, 4);
	}

	/**
	 * @param view The root view of the layout hierarchy.
	 */
	public ItemCardBindingImpl(View view) {
		this(view, BindingBase.mapBindings(view, 5, sViewsWithIds));
	}

	private ItemCardBindingImpl(View view, Object[] bindings) {
		super(view, (TextView) bindings[1], (ContentLoadingProgressBar) bindings[4], (TextView) bindings[2], (ConstraintLayout) bindings[0], (MaterialButton) bindings[3]);
		this.emailText.setTag(null);
		this.root.setTag(null);
		setRootTag(view);
		synchronized (this) {
			// The 4 bit marks the initial bind. Because 4 & 7 is nonzero, the first pass runs and
			// registers the flow.
			this.mDirtyFlags = 4L;
		}
		requestRebind();
	}

	@Override
	public final void executeBindings() {
		long j;
		synchronized (this) {
			j = this.mDirtyFlags;
			this.mDirtyFlags = 0L;
		}
		AccountViewModel accountViewModel = this.viewModel;
		String stringValue = null;
		// Mask 7 includes the flow-change bit 1 and the initial bit 4.
		long j2 = j & 7;
		if (j2 != 0L) {
			StateFlow account = accountViewModel != null ? accountViewModel.getAccount() : null;
			// The registration is redone on every pass. With no view model, flow or account, the
			// email stays null and emailText is set to null.
			ViewDataBindingKtx.updateStateFlowRegistration(this, 0, account);
			Account account2 = account != null ? (Account) account.getValue() : null;
			if (account2 != null) {
				stringValue = account2.getEmail();
			}
		}
		if (j2 != 0) {
			TextViewBindingAdapter.setText(this.emailText, stringValue);
		}
	}

	@Override
	public final boolean hasPendingBindings() {
		synchronized (this) {
			return this.mDirtyFlags != 0;
		}
	}

	@Override
	public final boolean onFieldChange(int i, int i2, Object obj) {
		// Only local id 0, the account flow, with field id 0 marks the binding dirty and reports
		// true.
		if (i != 0) {
			return false;
		}
		StateFlow valueFlow = (StateFlow) obj;
		if (i2 == 0) {
			synchronized (this) {
				this.mDirtyFlags |= 1;
			}
			return true;
		}
		return false;
	}
}
