/*
 * Shows a list of recommended apps passed in through the launching intent and opens whichever one
 * the user taps. onCreate reads the required "appsInfo" extra, wires the close button and fills a
 * RecyclerView whose AppsAdapter passes the tapped AppInfo to onAppSelected. That method opens the
 * app's own uri, or else a market details address, and turns any failure into a log entry, an
 * error report and a toast.
 */
package com.quanoria.android.apps.recommendation.lib.android.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.c.a.a.c.a.a.a.Analytics;
import b.c.a.a.g.a.a.c.AppInfo;
import b.c.a.a.g.a.a.e.AppsAdapter;
import b.c.a.a.g.a.a.e.CloseButtonListener;

import c.b.c.m;
import c.h.j.e0;
import c.h.j.h0;
import c.u.b.l;

import com.melralor.gps.coordinates.lite.R;

import f.f_2;

import java.util.ArrayList;

public final class MainActivity extends m {
    public static final int NO_FLAGS = 0;

    @Override
    public void onResume() {
        super.onResume();
        Analytics.Companion.instance.screen("RecommendationView");
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart calls a(1) on the same h0 that onStop later calls b(1) on, so the two calls come
        // in pairs.
        h0 dialog = e0.a(getWindow(), findViewById(R.id.mainContainer));
        if (dialog != null) {
            dialog.a.a(1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        h0 dialog = e0.a(getWindow(), findViewById(R.id.mainContainer));
        if (dialog != null) {
            dialog.a.b(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommendation_main_activity);
        // The list is required: a missing extra throws here instead of showing an empty screen.
        ArrayList<AppInfo> appsInfo = getIntent().getParcelableArrayListExtra("appsInfo");
        if (appsInfo == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        findViewById(R.id.closeButton).setOnClickListener(new CloseButtonListener(this));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        Context context = recyclerView.getContext();
        recyclerView.g(new l(context, 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(1, false));
        recyclerView.setAdapter(new AppsAdapter(appsInfo, appInfo -> {
            onAppSelected((AppInfo) appInfo);
            return f.k.a;
        }));
    }

    private void onAppSelected(AppInfo appInfo) {
        Object result;
        try {
            // An explicit uri wins, and a market details address is built from appId only when uri
            // is null.
            String intentURL = appInfo.uri;
            if (intentURL == null) {
                intentURL = "market://details?id=" + appInfo.appId;
            }
            if (intentURL == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(intentURL));
            // startActivity throws when no installed activity can handle the address, and the
            // catch below sends that to the toast path.
            startActivity(intent);
            // report only the last 30 characters of the opened address
            String parameter = b.e.b.c.a_2.W(intentURL, Math.max(intentURL.length() - 30, 0));
            Analytics.Companion.instance.event(parameter);
            result = f.k.a;
        } catch (Throwable error) {
            result = b.e.b.c.a_2.Q(error);
        }
        // result holds f.k.a on success or a_2.Q(error) from the catch, and only a non-null
        // Throwable from f_2.a triggers logging, reporting and the toast.
        Throwable failure = f_2.a(result);
        if (failure != null) {
            Log.d("halo_recommendation", failure.toString(), failure);
            Analytics.Companion.instance.logError(failure);
            Toast.makeText(this, getString(R.string.noApplicationToOpenWith), Toast.LENGTH_SHORT).show();
        }
    }
}
