/*
 * Runtime exception carrying a numeric code and a description, with the description also used as
 * the exception message.
 */
package com.zalderia.blueprint.util;

public class ProtocolException extends RuntimeException {

    public String desc;
    public int code;

    public ProtocolException(Throwable cause, int code, String desc) {
        super(desc, cause);
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Changing desc here leaves getMessage() with the value given at construction.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ProtocolException(int code, String desc) {
        super(desc);
        this.code = code;
        this.desc = desc;
    }
}
