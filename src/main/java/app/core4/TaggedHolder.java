/*
 * Bundles many unrelated roles into one class whose int kind tag and two untyped slots, first and
 * second, decide what it holds, so each method casts the slots to the types its role expects and
 * only works on a holder built for that role. The constructors fill the slots: camera capture
 * sessions with their handler, image sources, interceptor maps, installation files, list layouts
 * with a shared bounds checker, stack trimmers, network calls, ad mediation callbacks, futures and
 * a work tag database. Only the constructor, onSuccess, cancelWith and unregisterListener switch
 * on kind. Every other method trusts the caller to have used the matching constructor, and a
 * mismatch shows up as a ClassCastException or NullPointerException.
 */
package app.core4;

import app.core3.CallbackRunnable;
import app.core3.CameraController;
import app.core3.CaptureSessionImpl;
import app.core3.ExecutorCaptureCallback;
import app.core3.MessageFormatter;

import app.camera.DeviceCloser;
import app.camera.HandlerHolder;

import app.operation.ImageListener;
import app.operation.ImageSource;
import app.operation.TagSet;

import app.host.TypedHolder;

import app.dispatch.DispatchTask;

import app.support.BaseHelper;

import app.storage.DatabaseHandle;
import app.storage.QueryStatement;

import app.trace.CacheSettings;

import app.imaging.CanceledException;
import app.imaging.PendingRequest;
import app.imaging.RequestKey;

import app.mediation.AdapterHolder;
import app.mediation.MediationCallback;

import app.list.BoundsState;
import app.list.ListLayoutManager;

import app.net.CallCallback;
import app.net.ExecutorCall;
import app.net.HttpResult;
import app.net.RemoteCall;

import app.futures.FutureListener;

import app.adload.LoadCallback;

import app.aderrors.AdFailure;

import app.adlog.AdLogger;

import app.tasks.CompletionListener;
import app.tasks.PendingTask;
import app.tasks.TaskListener;

import app.registry.ListenerRegistry;

import app.scroll.ScrollLinker;

import app.indicator.ScrollIndicators;

import app.crash.StackTrimmer;

import app.crashfiles.FileStore;

import app.firebase.AppInstance;

import app.installations.InstallationEntry;

import app.scripting.ScriptContext;

import app.concurrent.Completer;

import app.async.ListenableTask;

import app.wrap.InfoWrapper;

import app.meta.FrameInfo;

import app.capture.CaptureBundle;

import app.room.TagDeleteQuery;
import app.room.TagInsertAdapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.G_2;

import com.google.android.gms.internal.measurement.Q2_2;
import com.google.android.gms.internal.measurement.U_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import pool.Checks;

public class TaggedHolder implements FutureListener, LoadCallback, ImageSource, CompletionListener, ScrollLinker, StackTrimmer, CallCallback {
    
    /**
     * Chooses the branch in the int constructor, onSuccess, cancelWith and unregisterListener.
     * Other methods ignore it and simply cast the slots.
     */
    public final int kind;

    /**
     * Role-specific payload. It is reassigned later by getInstallationFile (lazy file) and left
     * null by some constructors.
     */
    public Object first;
    /**
     * Second role-specific payload. createPendingRequest clears it after one use.
     */
    public Object second;

    public TaggedHolder(int kind) {
        this.kind = kind;

        // Kind 13 gets the two ordered maps that applyInterceptors walks. Kind 14 gets two Rects,
        // kind 20 leaves both slots null, and every other kind gets a G_2 and a HashMap.
        switch (this.kind) {
            case 13: {
                first = new TreeMap();
                second = new TreeMap();
                break;
            }
            case 14: {
                first = new Rect();
                second = new Rect();
                break;
            }
            case 20:
                break;
            default: {
                first = new G_2();
                second = new HashMap();
                break;
            }
        }
    }

    public TaggedHolder(int kind, Object first) {
        this.kind = kind;
        this.first = first;
    }

    /**
     * The single BoundsState created here is reused and overwritten by every call to
     * findViewInRange and canScrollTo. Its flags are reset per check, so the initial 0 only
     * matters before the first call.
     */
    public TaggedHolder(ListLayoutManager layoutManager) {
        kind = 5;
        first = layoutManager;
        BoundsState provider = new BoundsState();
        provider.flags = 0;
        second = provider;
    }

    /**
     * second becomes the tag insert adapter bound to the same database that getDistinctTags
     * queries through first.
     */
    public TaggedHolder(DatabaseHandle database) {
        kind = 0;
        first = database;
        second = new TagInsertAdapter(database, 8, false);
        new TagDeleteQuery(database, 20);
    }

    /**
     * first stays null on purpose, so getInstallationFile builds the file path on first use.
     */
    public TaggedHolder(AppInstance app) {
        kind = 4;
        second = app;
    }

    public TaggedHolder(Context context) {
        kind = 16;
        first = context;
        second = null;
    }

    /**
     * Fails fast on a null session instead of on the first capture call.
     */
    public TaggedHolder(CameraCaptureSession session, HandlerHolder handlerHolder) {
        kind = 3;
        Objects.requireNonNull(session);
        first = session;
        second = handlerHolder;
    }

    /**
     * Note the argument order: second comes before kind and first.
     */
    public TaggedHolder(Object second, int kind, Object first) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    // The flag only selects this overload.
    public TaggedHolder(Object first, Object second, int kind, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Holds the trimmers tried in array order, with a CacheSettings(5) in second as the last
     * resort when none of them gets a trace under the limit.
     */
    public TaggedHolder(StackTrimmer[] trimmers) {
        kind = 21;
        first = trimmers;
        second = new CacheSettings(5);
    }

    private void ignoreError(Throwable exception) {
    }

    /**
     * Hands the session a wrapper built from executor and callback, together with the handler from
     * the HandlerHolder, and returns the session's sequence id.
     */
    public int startRepeatingRequest(CaptureRequest captureRequest, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        try {
            ExecutorCaptureCallback captureCallbackChecker = new ExecutorCaptureCallback(executor, callback);
            return ((CameraCaptureSession)first).setRepeatingRequest(captureRequest, captureCallbackChecker, ((HandlerHolder) second).handler);
        } catch (Throwable throwable) {
            // Camera access errors are checked exceptions. rethrowUnchecked lets them escape
            // without a throws clause, and the throw keeps the compiler satisfied about the
            // missing return.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Creates an empty file named by first under the FileStore root. If the file already exists,
     * createNewFile just returns false. An IOException is only logged, so callers never see a
     * failure.
     */
    public void writeMarkerFile() {
        String name = (String) first;
        try {
            FileStore store = (FileStore) second;
            new File((File) store.rootDir, name).createNewFile();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", "Error creating marker: " + name, e);
        }
    }

    /**
     * Runs every interceptor in the first map in ascending key order, then every one in the second
     * map. All of them get the same wrapper around the event.
     */
    public void applyInterceptors(ScriptContext context, com.google.android.gms.internal.measurement.c_2 event) {
        Q2_2 eventWrapper = new Q2_2(event);

        Iterator<Integer> it1 = ((TreeMap) first).keySet().iterator();
        while (it1.hasNext()) {
            int intValue = it1.next();
            // event.b is cloned before each interceptor runs so that the check below can put this
            // copy back.
            com.google.android.gms.internal.measurement.d_2 clone = (com.google.android.gms.internal.measurement.d_2)event.b.clone();
            com.google.android.gms.internal.measurement.o_2 result = ((com.google.android.gms.internal.measurement.p_2)((TreeMap) first).get(intValue)).a(context, Collections.singletonList(eventWrapper));
            int status;
            // A result that is not an h_2 counts as status -1, so it triggers the rollback just
            // like status 2.
            if (result instanceof com.google.android.gms.internal.measurement.h_2) {
                status = U_2.i(((com.google.android.gms.internal.measurement.h_2) result).X);
            } else {
                status = -1;
            }
            // Roll the event back when the interceptor reports status 2 or no status.
            if (status == 2 || status == -1) {
                event.b = clone;
            }
        }

        Iterator<Integer> it2 = ((TreeMap) second).keySet().iterator();
        while (it2.hasNext()) {
            int intValue2 = it2.next();
            // Results from this second map are converted but then discarded. These interceptors
            // cannot undo changes made to the event.
            com.google.android.gms.internal.measurement.o_2 outcome = ((com.google.android.gms.internal.measurement.p_2)((TreeMap) second).get(Integer.valueOf(intValue2))).a(context, Collections.singletonList(eventWrapper));
            if (outcome instanceof com.google.android.gms.internal.measurement.h_2) {
                U_2.i(((com.google.android.gms.internal.measurement.h_2) outcome).X);
            }
        }
    }

    @Override
    public Surface getSurface() {
        // The image source methods in this class pass through to the ImageSource in first, except
        // that listeners are wrapped and pending requests get tagged.
        return ((ImageSource) first).getSurface();
    }

    @Override
    public void dispatchResult(RemoteCall request, HttpResult response) {
        ((ExecutorCall) second).callbackExecutor.execute(new CallbackRunnable(this, (CallCallback) first, response, 13));
    }

    @Override
    public int getMaxImages() {
        return ((ImageSource) first).getMaxImages();
    }

    @Override
    public void close() {
        ((ImageSource) first).close();
    }

    @Override
    public void reportLoadFailure(AdFailure error) {
        // Logs the failure, then notifies the callback three times in a fixed order. A
        // RemoteException from any notification skips the ones after it and is only logged as a
        // warning.
        MediationCallback callback = (MediationCallback) first;

        try {
            // The tag comes from the adapter's runtime class. An anonymous or local adapter class
            // has no canonical name, so the log then starts with "null".
            String tag = ((AdapterHolder) second).adapter.getClass().getCanonicalName();
            int errorCode = ((AdFailure) error).code;
            String errorMessage = ((AdFailure) error).message;
            AdLogger.error(tag + "failed to loaded mediation ad: ErrorCode = " + errorCode + ". ErrorMessage = " + errorMessage + ". ErrorDomain = " + ((AdFailure) error).domain);
            callback.onLoadFailed(((AdFailure) error).toDetails());
            callback.onLoadFailedWithMessage(((AdFailure) error).code, ((AdFailure) error).message);
            callback.onLoadFailedWithCode(((AdFailure) error).code);
        } catch (RemoteException e) {
            AdLogger.warn("", e);
        }
    }

    @Override
    public void dispatchFailure(RemoteCall request, Throwable throwable) {
        ((ExecutorCall) second).callbackExecutor.execute(new CallbackRunnable(this, (CallCallback) first, throwable, 14));
    }

    @Override
    public int getImageFormat() {
        return ((ImageSource) first).getImageFormat();
    }

    @Override
    public int getQueueSize() {
        return ((ImageSource) first).getQueueSize();
    }

    @Override
    public int getPendingCount() {
        return ((ImageSource) first).getPendingCount();
    }

    @Override
    public void setImageListener(ImageListener listener, Executor executor) {
        // Registers a DispatchTask built from this holder and the caller's listener, not the
        // listener itself.
        DispatchTask request = new DispatchTask(this, 13, listener);
        ((ImageSource) first).setImageListener(request, executor);
    }

    @Override
    public void flushFrames() {
        ((ImageSource) first).flushFrames();
    }

    /**
     * Traces of 1024 frames or fewer come back untouched. For example, with 3000 frames, if the
     * first trimmer returns 1500 and the second returns 800, the loop stops and 800 frames are
     * returned.
     */
    @Override
    public StackTraceElement[] trimStackTrace(StackTraceElement[] elements) {
        if (elements.length <= 1024) {
            return elements;
        }
        StackTrimmer[] trimmers = (StackTrimmer[]) first;
        StackTraceElement[] trimmed = elements;
        for (StackTrimmer trimmer : trimmers) {
            if (trimmed.length <= 1024) {
                break;
            }
            // Each trimmer receives the full original elements, not the previous trimmer's output.
            // The loop keeps only the latest result.
            trimmed = trimmer.trimStackTrace(elements);
        }
        // When no trimmer gets below the limit, the CacheSettings in second trims the last result.
        return trimmed.length > 1024 ? ((CacheSettings) second).trimStackTrace(trimmed) : trimmed;
    }

    @Override
    public void linkScrollView(NestedScrollView nestedScrollView) {
        ScrollIndicators.update(nestedScrollView, (View) first, (View) second);
    }

    @Override
    public RequestKey getPendingRequests() {
        // Both pending-request accessors wrap what the source returns. A null from the source
        // stays null.
        return createPendingRequest(((ImageSource) first).getPendingRequests());
    }

    @Override
    public RequestKey getPendingRequest() {
        return createPendingRequest(((ImageSource) first).getPendingRequest());
    }

    @Override
    public void onSuccess(Object unused) {
        // Kind 1 handles a capture session that has finished releasing. Every other kind treats
        // first as a Completer and completes it with null.
        switch (this.kind) {
            case 1:
                CameraController camera2CameraImpl = (CameraController) second;
                camera2CameraImpl.releasingSessions.remove((CaptureSessionImpl) first);
                int releasingSession = MessageFormatter.ordinalOf(camera2CameraImpl.state);
                // The device is closed only when the state ordinal is 5 or 7, or 6 with a nonzero
                // deviceError, and the controller also reports it is ready.
                if (releasingSession == 5 || (releasingSession == 6 ? camera2CameraImpl.deviceError != 0 : releasingSession == 7)) {
                    if (camera2CameraImpl.isReadyToClose()) {
                        CameraDevice device = camera2CameraImpl.cameraDevice;
                        if (device != null) {
                            DeviceCloser.close(device);
                            // Clearing the reference makes sure a later release cannot close the
                            // same device again.
                            camera2CameraImpl.cameraDevice = null;
                        }
                    }
                }
                break;
            default:
                Checks.checkState(null, ((Completer) first).set(null));
        }
    }

    public int startBurst(ArrayList<CaptureRequest> list, Executor executor, ExecutorCaptureCallback captureCallback) throws CameraAccessException {
        return ((CameraCaptureSession) first).captureBurst(list, new ExecutorCaptureCallback(executor, captureCallback), ((HandlerHolder) second).handler);
    }

    @Override
    public void cancelWith(Throwable throwable) {
        // Kind 1 ignores failures. Other kinds cancel the task in second on a CanceledException,
        // and otherwise complete the Completer in first with null, turning the error into a null
        // success.
        switch (this.kind) {
            case 1:
                break;
            default:
                if (throwable instanceof CanceledException) {
                    Checks.checkState(null, ((ListenableTask) second).cancel(false));
                } else {
                    Checks.checkState(null, ((Completer) first).set(null));
                }
                break;
        }
    }

    @Override
    public void unregisterListener(PendingTask task) {
        // Kind 10 removes the listener in second from the registry in first under the registry's
        // own lock. Other kinds remove the listener in first from the map held by second, with no
        // lock.
        switch (this.kind) {
            case 10:
                ListenerRegistry registry = (ListenerRegistry) first;

                TaskListener listener = (TaskListener) second;
                synchronized (registry.lock) {
                    registry.listeners.remove(listener);
                }
                break;
            default:
                ((Map) ((TypedHolder) second).listeners).remove((TaskListener) first);
                break;
        }
    }

    /**
     * Builds a request carrying the single tag taken from the CaptureBundle's key and first value,
     * sized from the request and keeping its timestamp.
     */
    public PendingRequest createPendingRequest(RequestKey pending) {
        if (pending == null) {
            return null;
        }
        Checks.checkState("Pending request should not be null", (CaptureBundle)second != null);
        Pair<String, Object> pair = new Pair<>(((CaptureBundle) second).tagKey, ((CaptureBundle) second).tagValues.get(0));
        TagSet empty = TagSet.EMPTY;
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put(pair.first, pair.second);
        TagSet tags = new TagSet(map);
        // The bundle is consumed here. A later call with a non-null request cannot find it and
        // fails when reading its fields.
        second = null;
        return new PendingRequest(pending, new Size(pending.getWidth(), pending.getHeight()), new InfoWrapper(new FrameInfo(null, tags, pending.getInfo().getTimestamp())));
    }

    /**
     * Walks child indexes from deltaX toward i2 (exclusive), stepping by plus or minus one, and
     * returns the first child matching preferredDirection. Otherwise it returns the last child
     * matching acceptableDirection, or null. With equal bounds the loop does not run at all.
     */
    public View findViewInRange(int deltaX, int i2, int preferredDirection, int acceptableDirection) {
        View acceptable = null;
        ListLayoutManager layoutManager = (ListLayoutManager)first;
        int start = layoutManager.getParentStart();
        int end = layoutManager.getParentEnd();
        int diff = i2 > deltaX ? 1 : -1;
        for (int i3 = deltaX; i3 != i2; i3 += diff) {
            View nextView = layoutManager.getChildAt(i3);
            int childStart = layoutManager.getChildStart(nextView);
            int childEnd = layoutManager.getChildEnd(nextView);
            BoundsState helper = (BoundsState)second;
            helper.parentStart = start;
            helper.parentEnd = end;
            helper.childStart = childStart;
            helper.childEnd = childEnd;
            // A flags value of 0 disables that test, so passing 0 for both always returns null.
            if (preferredDirection != 0) {
                helper.flags = preferredDirection;
                if (helper.matches()) {
                    return nextView;
                }
            }
            if (acceptableDirection != 0) {
                helper.flags = acceptableDirection;
                if (helper.matches()) {
                    // Later matches overwrite earlier ones. For range 0 to 3 with children 0 and 2
                    // acceptable, child 2 is returned.
                    acceptable = nextView;
                }
            }
        }
        return acceptable;
    }

    /**
     * Uses the same shared BoundsState as findViewInRange but with a fixed flag set instead of
     * caller-supplied flags.
     */
    public boolean canScrollTo(View view) {
        ListLayoutManager layoutManager = (ListLayoutManager)first;
        int start = layoutManager.getParentStart();
        int end = layoutManager.getParentEnd();
        int childStart = layoutManager.getChildStart(view);
        int childEnd = layoutManager.getChildEnd(view);

        BoundsState helper = (BoundsState)second;
        helper.parentStart = start;
        helper.parentEnd = end;
        helper.childStart = childStart;
        helper.childEnd = childEnd;
        helper.flags = 24579;
        return helper.matches();
    }
    
    /**
     * Lazily builds the file path once under a lock on this. Later calls return the cached File
     * without locking.
     */
    public File getInstallationFile() {
        if (first == null) {
            synchronized (this) {
                if (first == null) {
                    AppInstance app = (AppInstance) second;
                    app.ensureActive();
                    File filesDir = app.applicationContext.getFilesDir();
                    // The name includes the app's persistence key, so each app instance gets its
                    // own file in the files directory.
                    String name = "PersistedInstallation." + ((AppInstance) second).getPersistenceKey() + ".json";
                    first = new File(filesDir, name);
                }
            }
        }
        return (File) first;
    }
    
    /**
     * Reads the whole file in 16 KB chunks and parses it as JSON. A missing, unreadable or
     * malformed file gives an empty object, so every field falls back to its default: null
     * strings, status 0 and times 0.
     */
    public InstallationEntry readInstallation() {
        int b;
        ByteArrayOutputStream bopStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        JSONObject json;
        try (FileInputStream fis = new FileInputStream(getInstallationFile())) {
            while ((b = fis.read(buffer, 0, 16384)) >= 0) {
                bopStream.write(buffer, 0, b);
            }
            json = new JSONObject(bopStream.toString());
        } catch (IOException | JSONException unused) {
            json = new JSONObject();
        }
        String fid = json.optString("Fid", null);
        int intValue = json.optInt("Status", 0);
        String authToken = json.optString("AuthToken", null);
        String refreshToken = json.optString("RefreshToken", null);
        long longValue = json.optLong("TokenCreationEpochInSecs", 0);
        long longValue2 = json.optLong("ExpiresInSecs", 0);
        String fisError = json.optString("FisError", null);
        // The stored Status indexes the array from MessageFormatter.valuesOf(5). An index outside
        // that array throws ArrayIndexOutOfBoundsException, and a zero entry is rejected just
        // below.
        int regStatus = MessageFormatter.valuesOf(5)[intValue];
        if (regStatus == 0) {
            throw new NullPointerException("Null registrationStatus");
        }
        String str;
        if (regStatus == 0) {
            str = " registrationStatus";
        } else {
            str = "";
        }
        if (!str.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(str));
        }
        return new InstallationEntry(fid, regStatus, authToken, refreshToken, Long.valueOf(longValue2), Long.valueOf(longValue), fisError);
    }

    /**
     * Returns the distinct tags stored for a work spec id, in cursor order. A null id is bound as
     * SQL NULL, and null tag values are kept as null entries.
     */
    public ArrayList getDistinctTags(String workSpecId) {
        TreeMap treeMap = QueryStatement.POOL;
        QueryStatement acquire = com.google.android.gms.internal.play_billing.B_2.b(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?");
        if (workSpecId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, workSpecId);
        }
        DatabaseHandle handle = (DatabaseHandle) first;
        // This must run off the main thread, which the handle asserts before querying.
        handle.assertNotMainThread();
        Cursor query = BaseHelper.queryCopyingWindowedCursor(handle, acquire, false);
        try {
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                arrayList.add(query.isNull(0) ? null : query.getString(0));
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Serializes the entry to JSON, writes it to a temporary file in the files directory, then
     * renames it over the installation file. Readers therefore see either the old file or the
     * complete new one.
     */
    public void writeInstallation(InstallationEntry data) {
        try {
            JSONObject json = new JSONObject();
            json.put("Fid", data.fid);
            json.put("Status", MessageFormatter.ordinalOf(data.status));
            json.put("AuthToken", data.authToken);
            json.put("RefreshToken", data.refreshToken);
            json.put("TokenCreationEpochInSecs", data.tokenCreationEpochInSecs);
            json.put("ExpiresInSecs", data.expiresInSecs);
            json.put("FisError", data.fisError);
            AppInstance app = (AppInstance) second;
            app.ensureActive();
            File tmpFile = File.createTempFile("PersistedInstallation", "tmp", app.applicationContext.getFilesDir());
            try {
                try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                    fos.write(json.toString().getBytes("UTF-8"));
                }
                if (!tmpFile.renameTo(getInstallationFile())) {
                    throw new IOException("unable to rename the tmpfile to PersistedInstallation");
                }
            } finally {
                // After a successful rename the temp path no longer exists. After a failed write
                // or rename this removes the leftover file.
                tmpFile.delete();
            }
        } catch (JSONException | IOException unused) {
        }
    }

    /**
     * The unchecked cast to T is erased at runtime, so any Throwable, checked or not, is thrown
     * as-is. The RuntimeException return type is never produced; it only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T)throwable;
    }
}
