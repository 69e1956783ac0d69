/*
 * Declares a public class that has no members beyond the default constructor.
 */
package com.zalderia.blueprint.capture;

public class CapuredImageHandler {
}
