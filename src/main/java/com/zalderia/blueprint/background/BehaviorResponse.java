/*
 * Holds one server result for an uploaded behavior record: the base state, the item's own code and
 * description, and the content the server returned.
 */
package com.zalderia.blueprint.background;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class BehaviorResponse extends Response {
    /**
     * code and desc come from the server item, separate from the inherited stateCode and
     * stateDesc.
     */
    private int code;
    private String desc;
    /**
     * Set only through setGuid; the constructor leaves it null.
     */
    private String guid;
    private Object returnContent;

    public BehaviorResponse(int stateCode, String stateDesc, int code, String desc, Object returnContent) {
        super(stateCode, stateDesc);
        this.code = code;
        this.desc = desc;
        this.returnContent = returnContent;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getGuid() {
        return guid;
    }

    public Object getReturnContent() {
        return returnContent;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setReturnContent(Object returnContent) {
        this.returnContent = returnContent;
    }
}
