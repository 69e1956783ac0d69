/*
 * Removes old numbered version entries from one app's directory, reading each entry name as a
 * version through AppUtil.
 */
package com.zalderia.blueprint.buz;

import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;

import java.io.File;

public class DeleteOldApp {

    // Deletes every entry in the application directory whose version is positive and below the given one.
    public void deleteOldVersions(String appKey, String appVersion, int count) {
        // The cutoff is count, not appVersion, which only locates the directory. For example,
        // count 3 deletes entries parsing to 1 and 2, and keeps 3 and anything parsed as 0 or
        // less. Count 0 returns at once.
        if (count == 0) {
            return;
        }
        String appPath = LantuFileLocationConfig.newInstance().getApplicationDir(appKey, appVersion);
        File appFile = new File(appPath);
        String[] fileList = AppUtil.listAppVersionNames(appFile, true);
        for (int i = 0; i < fileList.length; i++) {
            String file = fileList[i];
            int version = AppUtil.parseVersion(file, true);
            if (version > 0 && version < count) {
                FileUtil.deleteFile(new File(appFile, file));
            }
        }
    }

}
