/*
 * Reads an app package's JSON files and native script files from disk into models or strings. Each
 * reader checks that its target is a file or directory, reads the whole text, logs it under the
 * BLUEPRINT tag, and then parses or packs it; any exception goes to ExceptionHandler and null is
 * returned. getNativeScript resolves a script path under the account, server and app-type
 * directory and reads it only when isInsideDir confirms it stays inside the NativeScript folder.
 * ApplicationResManager calls the first three readers with files from its package path.
 */
package com.zalderia.blueprint.apppackage;

import android.text.TextUtils;

import com.zalderia.blueprint.apppackage.model.AppCustomConfig;
import com.zalderia.blueprint.apppackage.model.AppDataModelInfo;
import com.zalderia.blueprint.database.AppJson;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.IoUtils;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AppFileUtil {
    /**
     * 读取APP.JSON文件数据
     * @param appJsonFile
     * @return
     */
    public static AppJson readAppJson(File appJsonFile){
        // Precondition: appJsonFile must not be null; a missing file or a directory yields null.
        if (appJsonFile.exists() && appJsonFile.isFile()) {
            try {
                String appJsonString = FileUtil.readFile(appJsonFile.getAbsolutePath());
                LogUtil.debugTagged("BLUEPRINT", "AppFileUtil:initAppSimpleInfoFromAppFile:" + appJsonFile + ";" + appJsonString);
                AppJson appJson = JsonUtil.parseBean(appJsonString, AppJson.class);
                // The package path set on the model is the folder that contains app.json, not the
                // file itself.
                appJson.setAppPackagePath(appJsonFile.getParent());
                return appJson;
            } catch (Exception e) {
                // A read or parse failure falls through to the same null return as a missing file,
                // so callers cannot tell the two apart.
                ExceptionHandler.getInstance().handleException(e);
            }
        }
        return null;
    }

    /**
     * 读取自定义APP配置文件数据
     * @param customConfigFile
     * @return
     */
    public static AppCustomConfig readCustomConfig(File customConfigFile) {
        if (customConfigFile != null && customConfigFile.isFile()) {
            try {
                FileInputStream inputStream = new FileInputStream(customConfigFile);
                String customConfigString = IoUtils.readStreamToString(inputStream);
                LogUtil.debugTagged("BLUEPRINT", "AppFileUtil:initCustomConfig:" + customConfigFile + ";" + customConfigString);
                AppCustomConfig appCustomConfig = JsonUtil.parseBean(customConfigString,
                        AppCustomConfig.class);
                return appCustomConfig;
            } catch (Exception e) {
                ExceptionHandler.getInstance().handleException(e);
            }
        }
        return null;
    }

    /**
     * 读取数据模型
     * @param dataModelFile
     * @return
     */
    public static AppDataModelInfo readDataModel(File dataModelFile) {
        if (dataModelFile != null && dataModelFile.isFile()) {
            try {
                FileInputStream inputStream = new FileInputStream(dataModelFile);
                String modelString = IoUtils.readStreamToString(inputStream);
                LogUtil.debugTagged("BLUEPRINT", "AppFileUtil:initDataModel:" + dataModelFile + ";"
                        + modelString);
                AppDataModelInfo dataModelInfo = JsonUtil.parseBean(modelString, AppDataModelInfo.class);
                return dataModelInfo;
            } catch (Exception e) {
                ExceptionHandler.getInstance().handleException(e);
            }

        }
        return null;
    }

    /**
     * 读取js脚本
     * @param nativeDir
     * @return
     */
    public static String readNativeScripts(File nativeDir) {

        if (nativeDir != null && nativeDir.isDirectory()) {
            try {
                // Scripts are looked for in a NativeScript subfolder; without it the method
                // returns null rather than an empty result.
                File nativeJsDir = new File(nativeDir, "NativeScript");
                if (!nativeJsDir.isDirectory())
                    return null;
                File[] fileList = nativeJsDir.listFiles();
                if (fileList != null) {
                    Map<String, String> itemMap = new HashMap<String, String>();
                    // Only direct files count; subdirectories are skipped and not descended into.
                    for (File file : fileList) {
                        if (file.isFile()) {
                            FileInputStream inputStream = new FileInputStream(file);

                            String itemString = IoUtils.readStreamToString(inputStream);
                            LogUtil.debugTagged("BLUEPRINT", "AppFileUtil:initNativeScript:" + file + ";"
                                    + itemString);
                            // Empty files are left out, so they do not appear in the result at
                            // all.
                            if (!TextUtils.isEmpty(itemString)) {
                                // Keys are bare file names, so a file main.js is stored under
                                // "main.js" with its full text as the value.
                                itemMap.put(file.getName(), itemString);
                            }
                        }
                    }
                    // The whole map is serialized as one JSON string, and since it is a HashMap
                    // its key order is not defined; an exception on any single file discards
                    // everything and returns null.
                    String result = JsonUtil.toJsonString(itemMap);
                    return result;
                }

            } catch (Exception e) {
                ExceptionHandler.getInstance().handleException(e);
            }

        }
        return null;
    }

    /**
     * 读取js配置文件
     * @param nativeDir
     * @return
     */
    public static String readNativeScriptConfig(File nativeDir) {
        if (nativeDir != null && nativeDir.isDirectory()) {
            try {
                // This config file sits directly in the package folder, not inside NativeScript.
                File scriptConfigFile = new File(nativeDir, "nativeScriptConfig.json");
                if (!scriptConfigFile.isFile())
                    return null;

                FileInputStream inputStream = new FileInputStream(scriptConfigFile);

                String tag = IoUtils.readStreamToString(inputStream);
                LogUtil.debugTagged("BLUEPRINT", "AppFileUtil:initJsScript:" + scriptConfigFile + ";" + tag);
                // An empty or missing text gives null, not an empty string.
                if (!TextUtils.isEmpty(tag)) {
                    // The parsed object is not kept; the call serves as a check, because an
                    // exception from it lands in the catch below and the method returns null
                    // instead of the raw text.
                    JsonUtil.createJsonObject(tag);
                    return tag;
                }
            } catch (Exception e) {
                ExceptionHandler.getInstance().handleException(e);
            }

        }
        return null;
    }


    /**
     * 获取jsscript
     *
     * @param accountId
     * @param serverId
     * @param appType
     * @param url
     * @return
     */
    public static String getNativeScript(String accountId, String serverId, int appType, String
            url) {
        String result = null;
        try {
            // The base directory depends on accountId, serverId and appType, so the same url can
            // resolve to different files for different accounts.
            File appFile = LantuFileLocationConfig.newInstance().getApplicationDirFile(accountId, serverId,
                    appType);
            File nativeScriptFile = new File(appFile, "NativeScript");
            // url is treated as a path relative to NativeScript and may contain subfolders or
            // "..", which is why the bounds check follows.
            File saveFile = new File(nativeScriptFile, url);
            // A file that is missing or outside the folder leaves result null without raising
            // anything.
            if (isInsideDir(nativeScriptFile, saveFile) && saveFile.isFile()) {
                FileInputStream fileInputStream = new FileInputStream(saveFile);
                result = IoUtils.readStreamToString(fileInputStream);
                LogUtil.debugTagged("BLUEPRINT", "AppFileUtil:getNativeScript:" + saveFile + ";" + result);
            }
        } catch (FileNotFoundException e) {
            ExceptionHandler.getInstance().handleException(e);
        } catch (IOException e) {
            ExceptionHandler.getInstance().handleException(e);
        }
        return result;
    }

    /**
     * Both paths are canonicalized, so ".." and symbolic links are resolved before comparing. The
     * separator added to the prefix stops a sibling from matching: with dir /a/NativeScript,
     * /a/NativeScript/x passes, /a/NativeScriptOld/x fails, and "../app.json" resolves to
     * /a/app.json and fails. The directory itself also fails, since its path lacks the trailing
     * separator. getCanonicalPath can throw IOException, which the caller catches.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }


}
