/*
 * Base result with a state code and description, extended by ResourceResponse and
 * BehaviorResponse.
 */
package com.zalderia.blueprint.background;

import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

@WithoutProguard
public class Response {
    /**
     * Stays null until setDetails is called, because the constructor does not fill it.
     */
    private List<Response> details;
	private int stateCode;
	private String stateDesc;


	public Response(int stateCode, String stateDesc) {
		this.stateCode = stateCode;
		this.stateDesc = stateDesc;
	}

    public List<Response> getDetails() {
        return details;
    }

    public int getStateCode() {
		return stateCode;
	}
	public String getStateDesc() {
		return stateDesc;
	}

    public void setDetails(List<Response> details) {
        this.details = details;
    }
	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}
	public void setStateDesc(String stateDesc) {
		this.stateDesc = stateDesc;
	}
}
