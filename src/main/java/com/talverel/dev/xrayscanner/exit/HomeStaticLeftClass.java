/*
 * Plain holder for an app's name, package name and icon URL, each an empty string by default.
 */
package com.talverel.dev.xrayscanner.exit;

public class HomeStaticLeftClass {
    public String app_name = "";
    public String app_pakage_name = "";
    public String app_icon_url = "";
}
