/*
 * Starts the permission library without an explicit call from the app. The platform instantiates a
 * registered ContentProvider when the process starts and calls onCreate, which passes the context,
 * cast to Application, to PermissionManager. Every data operation is a no-op that returns null or
 * zero rows.
 */
package com.qw.soul.permission;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.soul.permission.core.PermissionManager;
import app.soul.permission.core.log.PermissionLog;

/**
 * 自动初始化
 */
public class InitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        PermissionLog.i(InitProvider.class.getSimpleName(), "auto init");
        PermissionManager.getInstance().init((Application) getContext());
        // Returning true tells the platform that the provider loaded successfully.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Queries yield no cursor; the provider serves no data.
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
