/*
 * Static fields that let screens share the current chat partner's details.
 */
package com.mibevel;

public class UserDetails {
    static String chatWith = "";
    static String username = "";
    static String mobile="";
    static String deviceid="";
    static String password="";
    static String mainimage="";
}
