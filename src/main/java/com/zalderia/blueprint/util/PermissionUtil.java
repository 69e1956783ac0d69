/*
 * Checks and requests Android runtime permissions for an Activity, an androidx Fragment or a
 * framework Fragment, calling checkSelfPermission and requestPermissions through Reflector.
 * requestPermissionsFor resolves the page to its activity and collects the denied permissions. If
 * any are denied, it issues one request for them and returns false; otherwise it returns true. The
 * result arrives later through the platform's permission callback. PermissionCallback describes a
 * receiver for that result, PermissionCallbackHolder registers and removes such receivers, and
 * allGranted reads the grant array.
 */
package com.zalderia.blueprint.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.zalderia.blueprint.IPageContext;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    public static final String[] NETWORK_PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.INTERNET};


    public static int checkPermission(Activity activity, String permission) {
        Object result = Reflector.invokePublic(activity, "checkSelfPermission",
                new Reflector.TypedObject(permission, String.class));
        // A failed reflective call, including one with a null activity, yields 0, which equals
        // PackageManager.PERMISSION_GRANTED, so the permission counts as granted.
        return result != null && result instanceof Integer ? (Integer) result : 0;
    }

    @TargetApi(23)
    public static List<String> getDeniedPermissions(Activity activity, String... permission) {
        // Keeps the input order, and an empty list means every permission passed checkPermission.
        List<String> results = new ArrayList<String>();
        for (String p : permission) {
            if (checkPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                results.add(p);
            }
        }
        return results;
    }

    public static Activity toActivity(Object page) {
        // Returns null for anything that is neither a Fragment (androidx or framework) nor an
        // Activity.
        if (page instanceof android.app.Fragment) {
            return ((android.app.Fragment) page).getActivity();
        }
        return page instanceof Fragment ? ((Fragment)page).getActivity() : (Activity
                )(page instanceof Activity ? page : null);
    }

    public static boolean requestPermissions(Activity activity, int requestCode, String... permissions) {
        return requestPermissionsFor(activity, requestCode, permissions);
    }

    public static boolean requestPermissionsFor(Object page, int requestCode, String... permissions) {
        // Without runtime permissions, everything is granted at install, so nothing is requested
        // and true is returned.
        if (!OsVersionUtils.isRuntimePermissionSupported()) {
            return true;
        } else {
            // A null page resolves to a null activity, every check then reports granted, and the
            // method returns true.
            List<String> permissionList = getDeniedPermissions(toActivity(page), permissions);
            if (permissionList.size() > 0) {
                if (page instanceof Activity) {
                    // The parameter types must match exactly, the String[] class and Integer.TYPE
                    // for the int request code, or getMethod finds nothing and the call does
                    // nothing.
                    Reflector.invokePublic(page, "requestPermissions", new Reflector.TypedObject(permissionList.toArray(new String[permissionList.size()]), new String[0].getClass()), new Reflector.TypedObject(requestCode, Integer.TYPE));
                } else if (page instanceof Fragment) {
                    // An androidx Fragment's request is made on its host activity, so the result
                    // is delivered to that activity rather than to the fragment.
                    Reflector.invokePublic(((Fragment)page).getActivity(), "requestPermissions", new Reflector.TypedObject(permissionList.toArray(new String[permissionList.size()]), new String[0].getClass()), new Reflector.TypedObject(requestCode, Integer.TYPE));
                } else {
                    if (!(page instanceof android.app.Fragment)) {
                        throw new IllegalArgumentException(page.getClass().getName() + " is not supported");
                    }

                    Reflector.invokePublic(page, "requestPermissions", new Reflector.TypedObject(permissionList.toArray(new String[permissionList.size()]), new String[0].getClass()), new Reflector.TypedObject(requestCode, Integer.TYPE));
                }

                // false means a request has been issued and the caller has to wait for the result
                // callback before going on.
                return false;
            } else {
                return true;
            }
        }
    }

    public static boolean allGranted(int[] grantResults) {
        int[] results = grantResults;
        int count = grantResults.length;

        // An empty array yields true, and any entry that is not PERMISSION_GRANTED yields false,
        // e.g. {0, -1}.
        for(int index = 0; index < count; ++index) {
            int result = results[index];
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static String getDefaultTag() {
        return null;
    }

    public PermissionUtil() {
    }

    public interface PermissionCallbackHolder {
        void addPermissionCallback(PermissionUtil.PermissionCallback callback);

        void removePermissionCallback(PermissionUtil.PermissionCallback callback);
    }

    @WithoutProguard
    public interface PermissionCallback {
        void onRequestPermissionResult(IPageContext pageContext, int requestCode, int[] grantResults);
    }
}
