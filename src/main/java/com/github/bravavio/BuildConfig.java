package com.github.bravavio;

public final class BuildConfig {
    public static final String APPLICATION_ID = "top.mychenbao.app";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final int BRIEF_LOCAL_API_PORT = 8082;
    public static final String BRIEF_RELEASE_ORIGIN = "https://brief.brief-app.example";
    public static final String BRIEF_RELEASE_API_ORIGIN = "https://api.brief-app.example";
    public static final String BRIEF_RELEASE_SERVER_ORIGIN = "https://push.brief-app.example";
    public static final String BRIEF_RELEASE_FALLBACK_ORIGIN = "https://brief-fallback.example";
    public static final int VERSION_CODE = 61;
    public static final String VERSION_NAME = "0.2.24";
}
