package ads

/** The ads runtime, under the name the banners use. */
typealias AdsManager = runtime.AdvertRuntime
