/*
 * Reads and writes a named app setting for the page's app and user. Both paths take the app id
 * with domain server and the user id from the page context, open that user's app database, load
 * the app's settings list and match the entry whose name equals the expression text. Reading
 * returns the first match's value; writing changes only user-editable entries and saves the whole
 * list back.
 */
package com.zalderia.blueprint.framework.expression;

import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.appmanager.db.AppInfoDB;
import com.zalderia.blueprint.database.AppConfigModel;
import com.zalderia.blueprint.framework.contract.ISchema;
import com.zalderia.blueprint.framework.core.ExpressionBase;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

/**
 * 获得App信息
 */
public class AExpression extends ExpressionBase {

    @WithoutProguard
    public AExpression(String sourceType, String expression) {
        super(sourceType, expression);
    }

    @Override
    public Object getValue(IPageContext pageContext) {
        // Without a page context there is no app or user to look in, so the value is null.
        if(pageContext == null){
            return null;
        }
        String appId = pageContext.getAppIdObj().getAppIdWithDomainServer();

        String userUniId = pageContext.getUserUniId();

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userUniId)) {
            return null;
        }
        AppInfoDB appInfoDB = new AppInfoDB(DBController.getInstance().getAppDatabase(userUniId));

        List<AppConfigModel> appSettings = appInfoDB.getAppInfo(appId).getAppSettings();
        // An empty or null settings list gives null, as does a list with no matching name.
        if (CollectionUtil.isEmpty(appSettings)) {
            return null;
        }
        for (AppConfigModel configModel : appSettings) {
            if (TextUtils.equals(configModel.getName(),expression)) {
                return configModel.getValue();
            }
        }
        return null;
    }

    @Override
    public synchronized boolean setValue(ISchema pageSchema, Object object) {
        // The schema's context must be an IPageContext; SetExpressionValueDriver passes the page
        // itself here.
        IPageContext pageContext = (IPageContext) pageSchema.getContext();

        String appId = pageContext.getAppIdObj().getAppIdWithDomainServer();

        String userUniId = pageContext.getUserUniId();

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userUniId)) {
            return false;
        }
        AppInfoDB appInfoDB = new AppInfoDB(DBController.getInstance().getAppDatabase(userUniId));

        List<AppConfigModel> appSettings = appInfoDB.getAppInfo(appId).getAppSettings();

        if (CollectionUtil.isEmpty(appSettings)) {
            return false;
        }
        for (AppConfigModel configModel : appSettings) {
            if (TextUtils.equals(configModel.getName(),expression)) {
                // Only a user type of "AdminAndUser" or "User" can be changed; a name match of any
                // other type falls through to false.
                if (TextUtils.equals(configModel.getUserType(), "AdminAndUser")
                        || TextUtils.equals(configModel.getUserType(), "User")) {
                    // Values are stored as text, so the number 5 becomes "5" and null stays null,
                    // and the full list is written back as JSON.
                    configModel.setValue(object ==null?null:object.toString());
                    appInfoDB.updateAppSettings(appId, JsonUtil.toJsonString(appSettings));
                    return true;
                }
            }
        }
        return false;
    }
}
