package com.zalderia.blueprint.buz;

public class TimeController {

    // The current time in milliseconds, as the expressions' runtime.currentTime.
    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
