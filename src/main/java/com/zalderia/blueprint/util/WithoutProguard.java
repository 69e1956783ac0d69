package com.zalderia.blueprint.util;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks classes, fields and methods that code shrinking must keep under their names (beans read by
 * fastjson or reflection, classes reached by name).
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface WithoutProguard {
}
