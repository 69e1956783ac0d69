/*
 * Message object for the host that carries only a type code, set through the constructor.
 */
package com.zalderia.blueprint.host.model;

import com.zalderia.blueprint.util.WithoutProguard;

/**
 * A notification to the host, see {@link com.zalderia.blueprint.host.BpHost#onBpNotify(BpAccount, BpNotify)};
 * type is one of BpHost.CODE_xxx.
 */
@WithoutProguard
public class BpNotify {

	/**
	 * Not final, so it can still be changed after construction.
	 */
	public int type;

	public BpNotify(int type) {
		this.type = type;
	}

}
