package app.routing

import app.dialog.setDialogResultListener
import app.location4.DrawResultWithLocation
import app.photo.dialog.BundleArgsCallback

/** The drawn photo with its place as the address dialog ("EditAddressDialog") returns it (BundleActionDispatcher kind 3). */
fun setOnEditAddressDialog(fragment: androidx.fragment.app.Fragment, callback: (DrawResultWithLocation) -> Unit) =
    setDialogResultListener(fragment, "EditAddressDialog", BundleArgsCallback(BundleActionDispatcher(3) { callback(it as DrawResultWithLocation) }))
