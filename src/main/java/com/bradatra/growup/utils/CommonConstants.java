/*
 * Holds the client id, client secret and app key as shared, mutable static strings.
 */
package com.bradatra.growup.utils;

public class CommonConstants {
    public static String client_id = "YOUR_CLIENT_ID";
    public static String client_secret = "YOUR_CLIENT_SECRET";
    public static String app_key = "YOUR_APP_KEY";
}
