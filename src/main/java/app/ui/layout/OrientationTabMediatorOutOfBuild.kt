/*
 * Holds one of two unrelated setups in the same untyped fields, chosen by the constructor and
 * recorded in mode. Mode 0 joins a TabLayout, a ViewPager2 and an m_2 that is handed each new tab.
 * Mode 3 joins an eb.g_2 cache with a K1.j_2 editor. In mode 0, attach takes the pager's adapter,
 * registers listeners on both views and an observer on the adapter, then calls update to rebuild
 * the tabs. In mode 3, detach does its work once, under the cache's lock. Each method casts the
 * fields to one mode's types, so calling it on the other mode throws ClassCastException.
 */
package app.ui.layout

// The library-copy modes of OrientationTabMediator, not in the build: 0 keeps a tab layout in
// sync with a pager (Material's TabLayoutMediator internals; FrontFragment uses the real
// TabLayoutMediator) and 3 guards a cache edit (OkHttp DiskLruCache internals). No job reaches
// them. They held the class's fields as tabLayout (now handle), viewPager (now owner) and
// registered (now attached).

import I7.g_2
import I7.l_2
import I7.m_2
import I7.n_2
import I7.o_2
import J1.C_2
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import java.io.IOException
import kotlin.math.min

class OrientationTabMediatorOutOfBuild {

    /**
     * Set by attach and by detach. A second attach throws, and a second detach returns without
     * doing anything.
     */
    @JvmField
    var registered = false

    @JvmField
    val mode: Int

    @JvmField
    var tabLayout: Any?

    @JvmField
    val viewPager: Any?

    @JvmField
    val errorListener: Any?

    @JvmField
    var adapter: Any? = null

    constructor(tabLayout: TabLayout, viewPager: ViewPager2, errorListener: m_2) {
        mode = 0
        this.tabLayout = tabLayout
        this.viewPager = viewPager
        this.errorListener = errorListener
    }

    /**
     * Passes this to eb.f_2 while the constructor is still running.
     */
    constructor(cache: eb.g_2, editor: K1.j_2) {
        mode = 3
        adapter = cache
        tabLayout = editor
        viewPager = editor.i(1)
        errorListener = eb.f_2(cache, this, viewPager as tb.F_2)
    }

    fun update() {
        val tabs = tabLayout as TabLayout
        tabs.g()
        val adapter = adapter as C_2?
        if (adapter != null) {
            val itemCount = adapter.a()
            for (i in 0 until itemCount) {
                val tab = tabs.f()
                (errorListener as m_2).b(tab, i)
                val tabList = tabs.f0
                // The tab is appended because position starts at the list size. With three tabs it
                // gets index 3, the loop below never runs, and e0 is set to -1.
                var position = tabList.size
                if (tab.f !== tabs) {
                    throw IllegalArgumentException("Tab belongs to a different TabLayout.")
                }
                // Insert the tab and renumber the tabs after it, tracking where the indicator moves.
                tab.d = position
                tabList.add(position, tab)
                val count = tabList.size
                position++
                var indicatorPosition = -1
                while (position < count) {
                    if ((tabList[position] as g_2).d == tabs.e0) {
                        indicatorPosition = position
                    }
                    (tabList[position] as g_2).d = position
                    position++
                }
                tabs.e0 = indicatorPosition
                val tabView = tab.g
                tabView.isSelected = false
                tabView.isActivated = false
                val index = tab.d
                // The tab is WRAP_CONTENT wide and MATCH_PARENT tall. When G0 is 1 and D0 is 0,
                // the width becomes 0 with weight 1, so the tabs share the row equally.
                val params = LinearLayout.LayoutParams(-2, -1)
                val weight: Float
                if (tabs.G0 == 1 && tabs.D0 == 0) {
                    params.width = 0
                    weight = 1.0f
                } else {
                    params.width = -2
                    weight = 0.0f
                }
                params.weight = weight
                tabs.h0.addView(tabView, index, params)
            }
            if (itemCount > 0) {
                val lastItem = tabs.tabCount - 1
                // Clamped to the last tab: a pager at item 5 with three tabs selects tab 2.
                val currItem = min((viewPager as ViewPager2).currentItem, lastItem)
                if (currItem != tabs.selectedTabPosition) {
                    tabs.h(tabs.e(currItem), true)
                }
            }
        }
    }

    fun attach() {
        if (registered) {
            error("TabLayoutMediator is already attached")
        }
        val pager = viewPager as ViewPager2
        adapter = pager.adapter
        // check throws IllegalStateException before registered is set, so a failed attach can be
        // tried again.
        check(adapter != null) {
            "TabLayoutMediator attached before ViewPager2 has an adapter"
        }
        registered = true

        val tabs = tabLayout as TabLayout
        val onPageChangeListener = n_2(tabs)
        (pager.g0.b as ArrayList<Any?>).add(onPageChangeListener)

        val onTabSelectedListener = o_2(pager, true)
        val selectedListeners = tabs.P0
        // Added only if absent, so an equal listener is not registered twice.
        if (!selectedListeners.contains(onTabSelectedListener)) {
            selectedListeners.add(onTabSelectedListener)
        }
        val observer = l_2(0, this)
        (adapter as C_2).X.registerObserver(observer)

        // Runs only after the adapter is stored, because update reads it.
        update()

        tabs.i(pager.currentItem, 0f, true, true, true)
    }

    fun detach() {
        synchronized(adapter as eb.g_2) {
            if (registered) return
            registered = true
        }
        fb.b_2.c(viewPager as tb.F_2)
        try {
            (tabLayout as K1.j_2).a()
        } catch (e: IOException) {
            // a failed abort is ignored
        }
    }

}
