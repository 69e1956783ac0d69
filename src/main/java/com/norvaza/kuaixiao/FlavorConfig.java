/*
 * Declares an empty public class with no fields or methods.
 */
package com.norvaza.kuaixiao;

public class FlavorConfig {
}
