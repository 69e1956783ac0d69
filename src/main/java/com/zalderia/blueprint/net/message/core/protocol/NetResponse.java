/*
 * Result object for network calls, holding a state code (0 for success, 1 for a generic failure)
 * and a description. The static factories create instances of any subclass by reflection and fall
 * back to the shared NULL sentinel when that fails. Several predicates check the prebuilt
 * constants by identity rather than by value.
 */
package com.zalderia.blueprint.net.message.core.protocol;

import android.os.Message;

import com.alibaba.fastjson.annotation.JSONType;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 网络返回
 */
@JSONType(ignores = {"null", "success"})
@WithoutProguard
public class NetResponse {

    /**
     * NULL 空
     */
    public static final NetResponse NULL = new NetResponse();

    /**
     * 网络错误
     */
    public static final NetResponse NET_ERR = NetResponse.fail(NetResponse.class, -1, "网络异常");

    /**
     * 成功
     */
    public static final NetResponse SUCCESS = NetResponse.success(NetResponse.class);

    /**
     * 取消
     */
    public static final NetResponse CANCEL = NetResponse.fail(NetResponse.class, -2, "取消操作");

    /**
     * 数据错误
     */
    public static final NetResponse DATA_ERR = NetResponse.fail(NetResponse.class, -3, "数据错误");

    /**
     * 返回状态成功
     */
    public static final int CODE_SUCCESS = 0;

    /**
     * 返回状态失败
     */
    public static final int CODE_FAIL = 1;

    // isNetErr() counts any response carrying this code as a network error, whatever instance it
    // is.
    public static final int ERR_CODE_OFF_LINE = -5;

    // CODE_SUCCESS or CODE_FAIL for ordinary results. The prebuilt failure constants use -1, -2
    // and -3.
    public int stateCode;

    public String stateDesc;

    public NetResponse() {
    }

    public NetResponse(int stateCode, String stateDesc) {
        setStateCode(stateCode);
        setStateDesc(stateDesc);
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public boolean isNull() {
        // Identity check: a separately created response with code 0 and a null description is not
        // NULL, even though equals() says they match.
        return this == NULL;
    }

    public boolean isSuccess() {
        // NULL has stateCode 0, so without the identity test it would count as a success.
        return (!isNull()) && stateCode == CODE_SUCCESS;
    }

    /**
     * @return 如果返回网络请求错误或空
     */
    public boolean isNetErr() {
        // NET_ERR is matched by identity, so another response with code -1 is not a network error.
        // Any response with code -5 is, and so is NULL.
        return this == NET_ERR || getStateCode() == ERR_CODE_OFF_LINE || this == NULL;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetResponse that = (NetResponse) o;

        // Compares only the code and description, and getClass() keeps a subclass instance from
        // ever equalling a base one.
        if (stateCode != that.stateCode) return false;
        if (stateDesc != null ? !stateDesc.equals(that.stateDesc) : that.stateDesc != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = stateCode;
        result = 31 * result + (stateDesc != null ? stateDesc.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NetResponse{" +
                "stateCode=" + stateCode +
                ", stateDesc='" + stateDesc + '\'' +
                '}';
    }

    public static <T extends NetResponse> NetResponse success(Class<T> clazz) {
        try {
            // clazz needs a public no-argument constructor. If reflection fails, the error goes to
            // ExceptionHandler and NULL, of the base type, is returned.
            NetResponse value = (NetResponse) clazz.newInstance();
            value.setStateCode(CODE_SUCCESS);
            value.setStateDesc("成功");
            return value;
        } catch (InstantiationException e) {
            ExceptionHandler.getInstance().handle(e);
        } catch (IllegalAccessException e) {
            ExceptionHandler.getInstance().handle(e);
        }
        // NULL is declared before the constants built through these factories, so this fallback is
        // already non-null during class initialisation.
        return NULL;
    }

    public static <T extends NetResponse> NetResponse fail(Class<T> clazz) {
        try {
            NetResponse value = (NetResponse) clazz.newInstance();
            value.setStateCode(CODE_FAIL);
            // Uses CODE_FAIL with the same description as NET_ERR, but it is a different object,
            // so isNetErr() is false for it.
            value.setStateDesc("网络异常");
            return value;
        } catch (InstantiationException e) {
            ExceptionHandler.getInstance().handle(e);
        } catch (IllegalAccessException e) {
            ExceptionHandler.getInstance().handle(e);
        }
        return NULL;
    }

    public static <T extends NetResponse> NetResponse fail(Class<T> clazz, int stateCode, String desc) {
        try {
            NetResponse value = (NetResponse) clazz.newInstance();
            value.setStateCode(stateCode);
            value.setStateDesc(desc);
            return value;
        } catch (InstantiationException e) {
            ExceptionHandler.getInstance().handle(e);
        } catch (IllegalAccessException e) {
            ExceptionHandler.getInstance().handle(e);
        }
        return NULL;
    }

    public static NetResponse newInstant(Message msg) {
        // arg1 carries the code and the bundle's "desc" entry the description. Message.getData()
        // supplies an empty bundle when none was set, so a missing entry gives a null description.
        NetResponse response = new NetResponse();
        response.setStateCode(msg.arg1);
        response.setStateDesc(msg.getData().getString("desc"));
        return response;
    }

}
