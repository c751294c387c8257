/*
 * Routes the user as soon as it is created. It reads the current account from the service locator.
 * If an account exists, it navigates to the details destination with that account in the
 * arguments. Otherwise it navigates to registration with an empty Bundle.
 */
package com.quanoria.android.apps.auth.lib.android.ui.navigate;

import androidx.core.os.BundleKt;

import android.os.Bundle;

import androidx.navigation.fragment.NavHostFragment;

import com.quanoria.android.apps.auth.lib.android.R;

import kotlin.Pair;

import androidx.fragment.app.Fragment;

import di.ServiceLocator;

import account.Account;

public final class AuthNavigateFragment extends Fragment
{
    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Account account = ServiceLocator.accountRepository().getCurrentAccount();

        Bundle args;
        int actionId;

        if (account != null)
        {
            // The account goes under the key "account", which the receiving destination must read
            // back by the same name.
            args = BundleKt.bundleOf(new Pair<>("account", account));

            actionId = R.id.navigate_details;
        }
        else
        {
            args = BundleKt.bundleOf();

            actionId = R.id.navigate_register;
        }

        NavHostFragment.findNavController(this).navigate(actionId, args);
    }
}
