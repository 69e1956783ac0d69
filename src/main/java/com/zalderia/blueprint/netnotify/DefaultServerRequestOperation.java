/*
 * Turns a server request into a DefaultServerRequestAction posted on RxBus, and returns no
 * response object.
 */
package com.zalderia.blueprint.netnotify;

import com.zalderia.blueprint.net.message.core.handler.IDefaultOperation;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.RxBus;

/**
 * <pre>
 *     Func : 服务器端未做请求对应处理器操作时，给予默认处理
 * </pre>
 */
public class DefaultServerRequestOperation implements IDefaultOperation {
    @Override
    public NetResponse execute(String userUniId, int operationCode, String content) {

        DefaultServerRequestAction action = new DefaultServerRequestAction(operationCode, content);
        RxBus.getInstance().post(action);
        // userUniId is not used. The null return means this handler gives no NetResponse.
        return null;
    }
}
