package com.norvaza.kuaixiao;

public final class BuildConfig {
}
