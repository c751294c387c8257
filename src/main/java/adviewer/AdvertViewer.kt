package adviewer

/** The advert viewer and its implementation, under the names the viewer's extensions use. */
typealias AdvertViewer = advert.viewer.BillingManager
typealias AdvertViewerImpl = advert.viewer.AdvertViewerPresenter
