/*
 * Resolves the on-disk locations the runtime uses from two roots: an internal root beside the
 * app's private files directory and an external root in its external files directory. The static
 * init fixes both roots, and newInstance returns that same instance, or null before init. Path
 * getters join fixed segment names onto the roots, and most create the directory on the way so
 * callers can write at once. Resources are keyed by a guid: images sit flat in the file directory
 * as guid.ext, other files inside a guid subdirectory, and thumbnails as guid_size. The lookup
 * methods search both layouts and can rebuild a missing thumbnail from its source image.
 */
package com.zalderia.blueprint.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.zalderia.blueprint.Constant;
import com.zalderia.blueprint.capture.util.ImageCompressUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

@WithoutProguard
public class LantuFileLocationConfig {

    /**
     * Last segment of the internal root, placed beside the app's files directory.
     */
    public static final String SDCARD_DIR_NAME = "lantuyidong";

    public static final String BLUEPRINT = "blueprint";
    public static final String APP_NAME = "blueprint";

    /**
     * Segment used in place of an empty user id in user and database paths.
     */
    public static final String EMPTY = "empty";

    /**
     * Holds the same file name as JS_SDK, so getJsRuntime and getJsSdk resolve to the same path.
     */
    public static final String JS_RUNTIME = "jlantu-1.0.0.js";
    public static final String CORE = "core";

    public static final String JS_SDK = "jlantu-1.0.0.js";
    public static final String PLUGINS = "plugins";

    public static final String DB = "db";
    public static final String CONFIG_DB = "config.db";
    public static final String APP_DB = "app.db";

    public static final String APPLICATION = "application";

    public static final String I18N = "source/assets/i18n";

    public static final String USERS = "users";

    @Deprecated
    public static final String IMAGE = "image";
    @Deprecated
    public static final String AUDIO = "audio";
    @Deprecated
    public static final String VIDEO = "video";
    public static final String FILE = "file";

    @Deprecated
    public static final String UPLOAD = "upload";


    public static final String TEMP = "temp";

    public static final String DOWNLOAD = "download";


    /**
     * Resolved against the external root, so logs go to <external>/log/log and dumps to
     * <external>/log/dump.
     */
    public static final String LOG = "log/log";
    public static final String DUMP = "log/dump";

    /**
     * Absolute paths of the two roots, set in init and filled lazily by their getters while still
     * empty.
     */
    private String internalLocation;
    private String externalLocation;
    private Context context;
    private boolean debug;

    /**
     * When true, application directories are kept apart per user id; when false, all users share
     * Constant.APP_STORAGE_DEFAULT.
     */
    private boolean appFileStorageDistinguishByUser = true;

    private static LantuFileLocationConfig instance;

    private LantuFileLocationConfig(Context context) {
        this.context = context;
    }

    public void setAppFileStorageDistinguishByUser(boolean appFileStorageDistinguishByUser) {
        this.appFileStorageDistinguishByUser = appFileStorageDistinguishByUser;
    }

    /**
     * Uses the user id only when per-user separation is on and the id is not blank, otherwise the
     * default id; with the flag off, "u1" maps to the default.
     */
    private String appStorageUserId(String userId) {
        if (appFileStorageDistinguishByUser && !StringUtil.isBlank(userId)) {
            return userId;
        } else {
            return Constant.APP_STORAGE_DEFAULT;
        }
    }

    /**
     * An empty argument falls back to the getter, which builds the root from the Context because
     * the new instance's field is still empty. A supplied root is kept as given and created only
     * when it is an absolute path. Each root then gets a .nomedia file.
     */
    public static void init(Context context, String externalLocation, String internalLocation) {
        instance = new LantuFileLocationConfig(context);
        if (TextUtils.isEmpty(externalLocation)) {
            instance.externalLocation = instance.getExternalLocation();
        } else {
            instance.externalLocation = externalLocation;
            mkdirsIfNeed(externalLocation);
        }
        LantuFileLocationConfig.setNoMedia(instance.externalLocation);

        if (TextUtils.isEmpty(internalLocation)) {
            instance.internalLocation = instance.getInternalLocation();
        } else {
            instance.internalLocation = internalLocation;
            mkdirsIfNeed(internalLocation);
        }
        LantuFileLocationConfig.setNoMedia(instance.internalLocation);
    }

    /**
     * Creates the directory and any missing parents; the result of mkdirs is not checked.
     */
    private static void mkdirsIfNeed(File file) {
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Only absolute paths (starting with the separator) are created; relative or empty strings are
     * left untouched.
     */
    private static void mkdirsIfNeed(String location) {
        if (!TextUtils.isEmpty(location) && location.startsWith(File.separator)) {
            File file = new File(location);
            mkdirsIfNeed(file);
        }
    }

    public static LantuFileLocationConfig newInstance() {
        return instance;
    }

    public String getAppHomeUrl(String userId, String appId, int version) {
        return "file://" + getApplicationDir(userId, appId, version) + "/source/index.html";
    }

    public String getAppHomeUrl(String appId) {
        return "file://" + getApplicationDir(appId) + "/source/index.html";
    }

    /**
     * Lazily takes the parent of the files directory plus SDCARD_DIR_NAME as the root, and makes
     * sure it exists on every call.
     */
    public String getInternalLocation() {
        if (TextUtils.isEmpty(internalLocation)) {
            internalLocation = context.getFilesDir().getParentFile().getAbsolutePath() + File.separator + SDCARD_DIR_NAME;
        }
        mkdirsIfNeed(internalLocation);
        return internalLocation;
    }

    /**
     * Lazily takes the app-specific external files directory as the root and makes sure it exists.
     */
    public String getExternalLocation() {
        if (TextUtils.isEmpty(externalLocation)) {
            externalLocation = context.getExternalFilesDir(null).getAbsolutePath();
        }
        mkdirsIfNeed(externalLocation);
        return externalLocation;
    }

    /**
     * Private preferences file shared by all users of the app.
     */
    public SharedPreferences getCommonSharedPreferences() {
        return context.getSharedPreferences("blueprint.config", Context.MODE_PRIVATE);
    }


    /**
     * Builds <internal>/users/<segment>/application, where appStorageUserId picks the segment.
     */
    public String getApplicationDirOfUser(String userId) {
        String userDir = getInternalLocationOfUser(appStorageUserId(userId));
        String userApplicationLocation = userDir + File.separator + APPLICATION;
        mkdirsIfNeed(userApplicationLocation);
        return userApplicationLocation;
    }

    /**
     * Shared application directory, not per user: <internal>/app.
     */
    public String getApplicationDir() {
        String applicationLocation = getInternalLocation() + File.separator + "app";
        mkdirsIfNeed(applicationLocation);
        return applicationLocation;
    }

    public String getApplicationDir(String appId) {
        String applicationLocation = getApplicationDir() + File.separator + appId;
        mkdirsIfNeed(applicationLocation);
        return applicationLocation;
    }

    public String getApplicationDir(String userId, String appId) {
        String applicationLocation = getApplicationDirOfUser(userId) + File.separator + appId;
        mkdirsIfNeed(applicationLocation);
        return applicationLocation;
    }

    /**
     * Passes its argument to the one-argument getApplicationDir, so the result is
     * <internal>/app/<argument>.
     */
    public File getApplicationDirFile(String userId) {
        return new File(getApplicationDir(userId));
    }

    /**
     * Appends the version without creating that directory, unlike the other application getters.
     */
    public String getApplicationDir(String userId, String appId, int version) {
        return getApplicationDir(userId, appId) + File.separator + version;
    }

    @Nullable
    public File getApplicationDirFile(String userId, String appId, int version) {
        // Null for an empty app id; otherwise a File for the versioned directory, which may not
        // exist yet.
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        String appHelpDirStr = getApplicationDir(userId, appId, version);
        File appHelpDir = new File(appHelpDirStr);
        return appHelpDir;
    }

    /**
     * 其他JS库文件地址
     */
    public String getCoreDir() {
        String dir = getInternalLocation() + File.separator + CORE;
        mkdirsIfNeed(dir);
        return dir;
    }


    /**
     * Delegates to FileUtil; callers here pass either a file name or a mime type.
     */
    public boolean isImage(String fileName) {
        return FileUtil.isImage(fileName);
    }


    /**
     * 获取sdk 运行js
     */
    public String getJsRuntime() {
        return getCoreDir() + File.separator + JS_RUNTIME;
    }

    /**
     * 获取 JS Sdk文件
     */
    public String getJsSdk() {
        return getCoreDir() + File.separator + JS_SDK;
    }

    public File getLogDir() {
        File dir = new File(getExternalLocation(), LOG);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getDumpDir() {
        File dir = new File(getExternalLocation(), DUMP);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Configuration database kept in the core directory and shared by all users.
     */
    public String getConfigDB() {
        return getCoreDir() + File.separator + CONFIG_DB;
    }

    public String getLocationOfAppDB(String userId) {
        // Not routed through appStorageUserId, so each user id keeps its own app.db even when
        // application storage is shared; an empty id gives users/empty/app.db.
        if (TextUtils.isEmpty(userId)) {
            userId = EMPTY;
        }
        return getInternalLocationOfUser(userId) + File.separator + APP_DB;
    }

    @Deprecated
    public String getExternalLocationOfUser() {
        String userDir = getExternalLocation() + File.separator + USERS;
        mkdirsIfNeed(userDir);
        return userDir;
    }

    @Deprecated
    public String getExternalLocationOfUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            userId = EMPTY;
        }
        String userLocation = getExternalLocationOfUser() + File.separator + userId;
        mkdirsIfNeed(userLocation);
        return userLocation;
    }

    public String getInternalLocationOfUser() {
        String userDir = getInternalLocation() + File.separator + USERS;
        mkdirsIfNeed(userDir);
        return userDir;
    }

    public String getInternalLocationOfUser(String userId) {
        // An empty id falls back to EMPTY, giving <internal>/users/empty.
        if (TextUtils.isEmpty(userId)) {
            userId = EMPTY;
        }
        String userLocation = getInternalLocationOfUser() + File.separator + userId;
        mkdirsIfNeed(userLocation);
        return userLocation;
    }

    @Deprecated
    public File getAudioDir() {
        File file = new File(getExternalLocation(), AUDIO);
        mkdirsIfNeed(file);
        return file;
    }

    /**
     * Root for guid-keyed resources: <external>/file.
     */
    public File getFileDir() {
        File file = new File(getExternalLocation(), FILE);
        mkdirsIfNeed(file);
        return file;
    }

    @Deprecated
    public File getVideoDir() {
        File videoDirFile = new File(getExternalLocation(), VIDEO);
        mkdirsIfNeed(videoDirFile);
        return videoDirFile;
    }

    public File getDownloadDir() {
        File tempDir = new File(getExternalLocation(), DOWNLOAD);
        mkdirsIfNeed(tempDir);
        return tempDir;
    }

    public File getTempDir() {
        File tempDir = new File(getExternalLocation(), TEMP);
        mkdirsIfNeed(tempDir);
        return tempDir;
    }

    public File getFile(String guid, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = guid;
        }
        return getFile(guid, fileName, getFileDir());
    }

    public File getResourceFileByMimeType(String guid, String mimeType) {
        // Thumbnail ids are checked first, so "abc_128" maps to the flat thumbnail file even for
        // an image mime type; the mime type string is then used as the file name.
        return isThumbnail(guid) ? getThumbnailFile(guid)
                : isImage(mimeType) ? getImageFile(guid, mimeType) : getFile(guid, mimeType);
    }

    @Nullable
    public File getImageFile(String guid, String fileName) {
        // Images are stored flat in the file directory, not in a guid subdirectory. No name gives
        // <guid>.png; a name whose extension FileUtil finds keeps only that extension, e.g.
        // "photo.jpg" becomes <guid>.jpg; a name without one is used unchanged.
        if (TextUtils.isEmpty(fileName)) {
            fileName = guid + ".png";
        } else {
            String ext = FileUtil.getExtentionFromFileName(fileName);
            if (!TextUtils.isEmpty(ext)) {
                fileName = guid + "." + ext;
            }
        }
        return new File(getFileDir(), fileName);
    }

    public File getImageFile(String guid) {
        return getImageFile(guid, null);
    }

    public String getGuidOfFile(Uri uri) {
        String scheme = "file://";
        if (uri == null) {
            return "";
        }
        if (!uri.toString().startsWith(scheme)) {
            return "";
        }
        String path = uri.getPath();

        String guid = "";
        if (path.startsWith(getFileDir().getAbsolutePath())) {
            List<String> pathSegments = uri.getPathSegments();
            guid = pathSegments.get(pathSegments.size() - 2);
        }

        return guid;
    }

    public String getGuidOfFile(File file) {
        if (file == null) {
            return "";
        }
        Uri uri = Uri.fromFile(file);
        return getGuidOfFile(uri);
    }

    public String getNameOfFile(Uri uri) {
        if (uri == null) {
            return "";
        }
        String fileName = uri.getLastPathSegment();
        return fileName;
    }

    public File newLocationOfImage(Uri olduri, String guid) {
        // Only the extension of the source name survives; the image is stored as <guid>.<ext> in
        // the flat layout.
        String fileName = FileUtil.getFileName(context, olduri);
        return getImageFile(guid, fileName);
    }

    public File newLocationOfImage(String guid) {
        return getImageFile(guid);
    }

    public File newLocationOfFile(Uri uri, String guid) {
        return newLocationOfFile(uri, getFileDir(), guid);
    }

    private File newLocationOfFile(Uri olduri, File parent, String guid) {

        // Null when an input is missing or the guid directory cannot be created. The name from
        // FileUtil is cut to its last path segment when a separator appears after index 0, and
        // replaced by the guid when empty, giving <parent>/<guid>/<name>.
        if (olduri == null || parent == null || TextUtils.isEmpty(guid)) {
            return null;
        }

        String fileName = FileUtil.getFileName(context, olduri);
        int indexOfPath = fileName.lastIndexOf(File.separator);
        if (indexOfPath > 0) {
            fileName = fileName.substring(indexOfPath + 1);
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = guid;
        }

        File dir = new File(parent, guid);
        dir.mkdirs();
        if (dir.exists() && dir.isDirectory()) {
            return new File(dir, fileName);
        }

        return null;
    }

    public File getVideoFileByExt(String guid, String ext) {
        if (TextUtils.isEmpty(ext)) {
            ext = "mp4";
        }
        return getVideoFileByName(guid, guid + "." + ext);
    }

    public File getVideoFileByName(String guid, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = guid + ".mp4";
        }
        return getFile(guid, fileName, getFileDir());
    }

    private File getFile(String guid, String fileName, File parent) {

        // Null when the guid is empty or the parent is not an existing directory. With a name,
        // creates <parent>/<guid> and returns the child path whether or not the file exists; with
        // no name, returns the first regular file in that directory, or null.
        if (TextUtils.isEmpty(guid) || parent == null || !parent.exists()
                || !parent.isDirectory()) {

            return null;
        }

        if (TextUtils.isEmpty(fileName)) {
            File[] files = new File(parent, guid).listFiles();
            if (files == null || files.length == 0) {
                return null;
            }
            for (File file : files) {
                if (file.isFile()) {
                    return file;
                }
            }
        } else {
            File dir = new File(parent, guid);
            dir.mkdirs();
            File file = new File(dir, fileName);
            return file;
        }
        return null;
    }

    public File getDownloadFile(String guid) {
        return new File(getDownloadDir(), guid);
    }

    /**
     * The zip sits beside the version directories: <app dir>/<appId>/<version>.zip, so version 3
     * gives 3.zip.
     */
    public File getDownloadAppZip(String userId, String appId, int version) {
        String parentDir = getApplicationDir(userId, appId);
        File file = new File(parentDir, version + ".zip");
        return file;
    }

    @Deprecated
    public File getLocationOfUploadDir(String userId) {
        File file = new File(getExternalLocationOfUser(userId), UPLOAD);
        mkdirsIfNeed(file);
        return file;
    }

    /**
     * Joins guid and size with an underscore, e.g. ("abc", 128) gives "abc_128"; getThumbnailSize
     * and getResIdWithoutThumbnailSize split on the last underscore to reverse this.
     */
    public static String buildThumbnailResId(String guid, int size) {
        return guid + "_" + size;
    }

    public File getThumbnailFile(String guid, int size) {
        return getThumbnailFile(buildThumbnailResId(guid, size));
    }

    /**
     * Thumbnails sit flat in the file directory under their full id.
     */
    public File getThumbnailFile(String guidWithThumbnailSize) {
        return new File(getFileDir(), guidWithThumbnailSize);
    }

    private File getExistFile(final String guid) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }

        // 如果是thumbnail，那么就返回 thumbanil file
        if (isThumbnail(guid)) {
            return getThumbnailFile(guid);
        }

        // Matches entries named exactly guid or guid.<ext>, covering both the flat image layout
        // and the guid-directory layout. listFiles gives no fixed order, so with several matches
        // whichever comes first wins.
        File[] dirs = getFileDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.equals(guid) || name.startsWith(guid + ".");
            }
        });

        File result = dirs == null || dirs.length == 0 ? null : dirs[0];
        if (result == null) {
            return null;
        }

        // A matching file is a flat image; a matching directory yields its first regular file, or
        // null if it has none.
        if (result.isFile()) {
            return result;
        }
        if (!result.isDirectory()) {
            return null;
        }

        File[] files = result.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                return file;
            }
        }

        return null;
    }

    /**
     * Parses the text after the last underscore: "abc_128" gives 128. No underscore, one at index
     * 0, or a non-numeric tail such as "a_b_x" gives 0, and the parse failure is reported to
     * ExceptionHandler.
     */
    public static int getThumbnailSize(String guid) {
        int size = 0;
        int index = guid.lastIndexOf("_");
        if (index > 0) {
            String subSize = guid.substring(index + 1);
            try {
                size = Integer.parseInt(subSize);
            } catch (Exception e) {
                ExceptionHandler.getInstance().handleException(e);
            }
        }

        return size;
    }

    /**
     * Drops everything from the last underscore, numeric or not: "abc_128" becomes "abc";
     * getExistResourceConsiderThumbnail calls it only after finding a positive size.
     */
    public static String getResIdWithoutThumbnailSize(String guid) {
        int index = guid.lastIndexOf("_");
        if (index > 0) {
            guid = guid.substring(0, index);
        }

        return guid;
    }

    public static boolean isThumbnail(String guid) {
        // Only a positive parsed size marks a thumbnail, so "abc_0" is not one.
        if (getThumbnailSize(guid) > 0) {
            return true;
        }

        return false;
    }

    /**
     * 主要检测guid是否存在,文件是否存在,当且仅当guid对应文件存在,才算存在
     */
    public File getExistResource(String guid) {
        return getExistFile(guid);
    }

    /**
     * 资源不存在且为缩略图时，由原图压缩生成缩略图
     */
    public File getExistResourceConsiderThumbnail(String guid) {
        File file = getExistFile(guid);
        if (file != null && file.exists()) {
            return file;
        }

        // For "abc_200", the original "abc" is found and compressed into the file "abc_200"; a
        // missing original or failed compression gives null.
        int thumbnailSize = getThumbnailSize(guid);
        if (thumbnailSize > 0) {
            String resId = getResIdWithoutThumbnailSize(guid);
            File srcFile = LantuFileLocationConfig.newInstance().getExistResource(resId);
            if (srcFile != null && srcFile.exists()) {
                File thumbFile = LantuFileLocationConfig.newInstance().getThumbnailFile(resId, thumbnailSize);
                boolean successful = ImageCompressUtil.compressImage(srcFile, thumbFile, thumbnailSize);
                if (successful) {
                    return thumbFile;
                }
            }

        }

        return null;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Same branch order as getResourceFileByMimeType: thumbnail, then image type, then generic
     * file with the type string as its name.
     */
    public File getFileWithType(String guid, String type) {
        File file = null;

        if (isThumbnail(guid)) {
            file = getThumbnailFile(guid);
        } else if (isImage(type)) {
            file = getImageFile(guid, type);
        } else {
            file = getFile(guid, type);
        }

        return file;
    }

    /**
     * Makes sure a regular .nomedia file exists so media scanners skip the directory; an entry of
     * that name that is not a file is deleted and recreated. Non-directories are ignored, and IO
     * failures are only logged.
     */
    private static void setNoMedia(final String location) {
        try {
            File nomediaDir = new File(location);
            if (nomediaDir != null && nomediaDir.isDirectory()) {
                File nomediaFile = new File(nomediaDir, ".nomedia");
                if (nomediaFile.exists()) {
                    if (!nomediaFile.isFile()) {
                        nomediaFile.delete();
                        nomediaFile.createNewFile();
                    }
                } else {
                    nomediaFile.createNewFile();
                }
            }
        } catch (IOException e) {
            Log.e("BLUEPRINT", "setNoMedia", e);
        }
    }

}
