// Stand-in for Firebase's start-up provider, declared in the manifest so that Android creates it as
// the app starts: it attaches the instance id and, when the app has no token yet, issues one once
// the app's onCreate has run and hands it to the app's messaging service. It serves no data.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        FirebaseInstanceId.getInstance().attach(getContext());
        if (FirebaseInstanceId.getInstance().getToken() == null) {
            // Posted to the main looper, so onNewToken runs on the main thread, where FCM calls it
            // on a background thread.
            new Handler(Looper.getMainLooper()).post(() -> FirebaseMessagingService.refreshToken(getContext()));
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
