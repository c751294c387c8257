package app.ads2;

import callbacks.DialogHelper;

/**
 * Callback passed to {@link AdLoader#loadAd}.
 */
public abstract class AdLoadCallback extends DialogHelper {
}
