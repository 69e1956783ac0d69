package com.zalderia.blueprint.host;

import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 宿主提供的加密实现, 见 {@link Hoster#setEncryption(IEncryption)}
 */
@WithoutProguard
public interface IEncryption {
}
