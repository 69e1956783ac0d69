package com.zalderia.blueprint.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content:// URIs for local files, through the manifest's FileProvider whose authority is the
 * package name plus ".fileprovider".
 */
public class FileProviderUtil {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * The file's content URI, readable by the given package.
     */
    public static Uri getUriForPackage(Context context, File file, String packageName) {
        Uri uri = getUriForFile(context, file);
        // Read only: the grant carries no write flag.
        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }
}
