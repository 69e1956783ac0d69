/*
 * Adds nothing to NetResponse; fastjson skips its "null" and "success" properties when serializing
 * or parsing.
 */
package com.zalderia.blueprint.net.message.core.protocol;

import com.alibaba.fastjson.annotation.JSONType;
import com.zalderia.blueprint.util.WithoutProguard;

@JSONType(ignores = {"null", "success"})
@WithoutProguard
public class DomainSessionTestNetResponse extends NetResponse {
}
