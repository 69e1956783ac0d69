/*
 * Holds one NativeScriptConfig read or set through a getter and setter; the nested
 * NativeScriptConfig and Trigger types declare no members.
 */
package com.zalderia.blueprint.nativescript;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class NativeScriptConfigFile {

	private NativeScriptConfig nativeScriptConfig;
	
	/**
	 * @return the nativeScriptConfig
	 */
	public NativeScriptConfig getNativeScriptConfig() {
		return nativeScriptConfig;
	}

	/**
	 * @param nativeScriptConfig the nativeScriptConfig to set
	 */
	public void setNativeScriptConfig(NativeScriptConfig nativeScriptConfig) {
		this.nativeScriptConfig = nativeScriptConfig;
	}

	public class Trigger {
		
	}
	
	public class NativeScriptConfig {
		
	}
}
