/*
 * Asks the server which users carry the role tag named by the expression and returns their
 * userUniIds joined with commas. getValue sends one query with a single-element tag list. It then
 * blocks the calling thread until the response callback fills the list and notifies, or until 30
 * seconds pass, and joins whatever was collected.
 */
package com.zalderia.blueprint.framework.expression;

import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.framework.contract.ISchema;
import com.zalderia.blueprint.framework.core.ExpressionBase;
import com.zalderia.blueprint.net.message.Protocol;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.net.message.model.RoleTagUsersOperationResponse;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.WithoutProguard;
import com.zalderia.blueprint.util.inter.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * t类型表达式：按tag从服务器查询用户，返回以逗号分隔的userUniId
 */
public class TExpression extends ExpressionBase {

    @WithoutProguard
    public TExpression(String sourceType, String expression) {
        super(sourceType, expression);
    }

    @Override
    public Object getValue(IPageContext pageContext) {
        if(pageContext == null){
            return null;
        }
        AppID appIdObject = pageContext.getAppIdObj();
        String appId = appIdObject.getAppIdWithDomain();
        String userUniId = pageContext.getUserUniId();
        String serverId = appIdObject.getServerID();

        // Without an app id or user id no query is sent, and the value is null instead of an empty
        // string.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userUniId)) {
            return null;
        }
        List<String> tags = new ArrayList<>();
        tags.add(expression);

        final List resultList = new ArrayList<String>();
        // 同步等待请求结果，最多30秒
        synchronized (resultList) {
            Protocol.queryRoleTagUsers(userUniId, serverId, appId,
                    tags, new Consumer<NetResponse>() {
                        @Override
                        public void accept(NetResponse responseObjectBase) {
                            // A failed or differently typed response adds nothing but still
                            // notifies, so the waiting thread wakes early with an empty list.
                            if (responseObjectBase.isSuccess() && responseObjectBase instanceof RoleTagUsersOperationResponse) {
                                List<String> uniIds = ((RoleTagUsersOperationResponse) responseObjectBase).getUserUniIds();
                                if (uniIds != null) {
                                    resultList.addAll(uniIds);
                                }
                            }

                            synchronized (resultList) {
                                resultList.notify();
                            }
                        }
                    });
            try {
                // After a timeout or an interruption the method goes on with whatever ids are in
                // the list.
                resultList.wait(30*1000);
            } catch (InterruptedException e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        int size = resultList.size();
        // Commas go only between entries: ["u1","u2","u3"] becomes "u1,u2,u3", and an empty list
        // becomes an empty string.
        for (int i = 0; i < size; i++) {
            stringBuilder.append((String)resultList.get(i));
            if(size -1 > i){
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public synchronized boolean setValue(ISchema pageSchema, Object object) {
        return false;
    }
}
