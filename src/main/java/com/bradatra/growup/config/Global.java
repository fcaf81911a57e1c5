package com.bradatra.growup.config;

public class Global {

    /**
     * 服务器上任务版本号
     */
    public static int serverVersion = 0;

    /**
     * 本地任务版本号
     */
    public static int localVersion = 0;

    /**
     * Relative path whose trailing slash lets file names be appended directly.
     * MyApplication.onCreate makes it absolute, under the app's files dir, where UpdateService saves.
     */
    public static String downloadDir = "app/download/";
}
