/*
 * Reports whether WRITE_EXTERNAL_STORAGE is granted through PackageManager. On Android 10 (Q) and
 * above it returns true without checking, so callers never request the permission there.
 */
package com.minovex.sandbox.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

class StoragePermissionHelper {
    companion object {
        fun getStoragePermission(): String {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
        fun hasStoragePermission(context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return true
            }
            return (context.packageManager.checkPermission(
                getStoragePermission(), context.packageName
            ) == PackageManager.PERMISSION_GRANTED)
        }
    }
}
