package com.zalderia.blueprint.framework.expression;

import android.text.TextUtils;

import com.zalderia.blueprint.framework.core.ExpressionBase;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.WithoutProguard;

import java.io.File;

/**
 * 单文件URI类型
 * 
 * 该类处理类似 类型|文件路径 或 file://xxxxx.jpg 的格式
 * 
 */
public class FExpression extends ExpressionBase {

    public String type;
    public String path;
    public String fileName;

    @WithoutProguard
    public FExpression(String category, String rawUri) {
        super(category, rawUri);

        if (rawUri != null) {
            String[] paths = rawUri.split("\\|");
            type = paths[0];
            int pathLen = 2;
            if (paths.length >= pathLen) {
                path = paths[1];
                int pathTailSlashIndex = path.lastIndexOf('/');
                // A slash at index 0, as in "/a.jpg", keeps the whole path as the file name.
                if (pathTailSlashIndex > 0) {
                    fileName = path.substring(pathTailSlashIndex + 1);
                } else {
                    fileName = path;
                }
            }
        }
    }

    public File getFile() {

        // 优先找文件的绝对路径
        File f1 = null;
        int filePrefixLen = 7;
        if (!TextUtils.isEmpty(path) && path.startsWith("file://") && !path.endsWith("/")) {
            File f = new File(path.substring(filePrefixLen));
            if (f.exists()) {
                f1 = f;
            }
        }

        if (f1 != null) {
            return f1;
        }

        // 再找有效类别
        File f2 = null;
        if (!TextUtils.isEmpty(type)) {
            f2 = LantuFileLocationConfig.newInstance().getFileWithType(type, fileName);
        }

        return f2;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
