package com.quanoria.android.apps.auth.lib.android.ui.navigate;

import bundle.BundleKt;

import android.os.Bundle;

import app.events2.Navigator;

import com.quanoria.android.apps.auth.lib.android.R;

import values.AltitudeValues;
import values.LazyValue;

import fragment.Fragment;

import locator.ServiceLocator;

import session.Session;

import account.Account;

/**
 * Fragment that only routes. On creation it goes to the details screen when the session holds an
 * account, otherwise to the register screen.
 */
public final class AuthNavigateFragment extends Fragment
{
    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final LazyValue lazyValue = Session.lazyValue;
        final Account account = ((Session) ServiceLocator.get()).account;

        Bundle args;
        int actionId;

        if (account != null)
        {
            // The destination must read the account under the same "account" key.
            args = BundleKt.bundleOf(new AltitudeValues("account", account));

            actionId = R.id.navigate_details;
        }
        else
        {
            // With no account, register gets an empty bundle, not null.
            args = BundleKt.emptyBundle();

            actionId = R.id.navigate_register;
        }

        Navigator.navigate(this, actionId, args);
    }
}
