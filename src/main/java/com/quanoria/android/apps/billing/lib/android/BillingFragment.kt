package com.quanoria.android.apps.billing.lib.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.lib.core.BillingGlobals
import billing.lib.core.BillingView
import billing.lib.core.ProductAdapter
import billing.lib.core.RetryClickListener
import analytics.lib.core.Analytics
import com.melralor.gps.coordinates.lite.R
import kotlinx.coroutines.launch

class BillingFragment : Fragment(), BillingView {

    companion object {

        const val DEFAULT_INDEX = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The controller refers to this fragment only while its view exists; onDestroyView clears
        // the reference.
        BillingGlobals.billingController.view = this

        // Wire up the "Retry" button
        val reloadBtn = view.findViewById<Button>(R.id.failureButton)
        reloadBtn?.setOnClickListener(RetryClickListener(this))


        reloadBtn?.text = with(BillingGlobals.application.applicationContext) {
            "${getString(R.string.failedToLoadProducts)}\n${getString(R.string.clickToReload)}"
        }

        loadProductList()
    }

    fun loadProductList() {
        // Bundle.getInt returns 0 for a missing key, so this throws only when no arguments bundle
        // was set at all.
        val groupId = arguments?.getInt("groupId") ?: throw IllegalArgumentException("groupId not set")

        lifecycleScope.launch {
            // Looked up inside the coroutine and null-safe, because the view may already be gone
            // when the coroutine runs or resumes.
            val reloadBtn = view?.findViewById<Button>(R.id.failureButton)
            val loader = view?.findViewById<ContentLoadingProgressBar>(R.id.loader)

            // Clears the list first so that stale products are not shown during loading or beside
            // the reload button.
            setProductList(ArrayList<ProductInfo>())

            // Hide the Reload Button
            reloadBtn?.visibility = View.GONE

            // Show the loading indicator
            loader?.show()

            // Load the Product List
            val productList = BillingGlobals.billingController.loadProducts(groupId = groupId)

            // Show the Product List if loaded successfully otherwise show the Reload Button
            if (null != productList) {
                setProductList(productList)
            } else {
                // The list stays empty from the earlier reset, so only the reload button is
                // visible.
                reloadBtn?.visibility = View.VISIBLE
            }

            // Hide the loading indicator
            loader?.hide()
        }

    }

    override fun onDestroyView() {
        // Set BillingView reference to null
        BillingGlobals.billingController.view = null

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        Analytics.ScreenLogger.instance.logScreen("BillingView")
    }

    /**
     * Returns without effect when the view is gone; each call replaces the layout manager and
     * adapter.
     */
    private fun setProductList(productList: List<ProductInfo>) {
        // Lookup the recyclerView
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return

        // Mark the recyclerView as having fixed size
        recyclerView.setHasFixedSize(true)

        // Attach a layout manager to determine how the items are laid out within the list
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        // Attach Adapter
        val adapter = ProductAdapter(this, productList)
        recyclerView.adapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.billing_layout, container, false)
}
