/*
 * Mutable app-wide strings; title starts as "Home" and the subtitle starts empty.
 */
package com.galbeno.chintamani.Classes;

public class Staticvars {

    public static String notificationSubtitle="";
    public static String title="Home";

}
