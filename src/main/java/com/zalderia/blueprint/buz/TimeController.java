package com.zalderia.blueprint.buz;

/**
 * No members.
 */
public class TimeController {
}
