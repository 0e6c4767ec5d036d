/*
 * Static endpoint settings shared by all screens, read where requests are built.
 */
package com.mibevel;

public class UrlClassss {

    public static String BASE_URL = "https://your-project-id.firebaseio.example/";
    public static String PUSH_URL = "https://fcm.googleapis.com/fcm/send";
    public static String SERVER_PUSH_KEY="YOUR_SERVER_PUSH_KEY";

}
