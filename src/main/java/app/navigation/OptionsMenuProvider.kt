/*
 * Connects a fragment's menu resource to the activity's menu host. Creating the menu records the
 * item ids in the fragment. A selection is forwarded to the fragment, and the provider reports it
 * as handled only if the id was recorded.
 */
package app.navigation

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider

class OptionsMenuProvider(
    val menuResId: Int,
    val fragment: BaseNavFragment
) : MenuProvider {

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(menuResId, menu)
        // Clearing first keeps the list matching only the latest inflation.
        fragment.menuItemIds.clear()
        for (i in 0..<menu.size()) {
            fragment.menuItemIds.add((menu.getItem(i) ?: throw IndexOutOfBoundsException()).itemId)
        }
    }

    override fun onPrepareMenu(menu: Menu) {
    }

    override fun onMenuClosed(menu: Menu) {
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // The fragment is called for every item, including items it did not inflate. Returning
        // false for unknown ids lets other providers handle them.
        fragment.onMenuItemSelected(menuItem.itemId)
        return fragment.menuItemIds.contains(menuItem.itemId)
    }
}
