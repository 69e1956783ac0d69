/*
 * Capture keeps an instance of this class, but the class declares no members.
 */
package com.zalderia.blueprint.capture.capture;

public class DefaultPickContactsCapture {

}
