/*
 * Pairs a UPI app's display name with its package name as a list row; both are fixed at
 * construction.
 */
package com.renvero.yapsdk.yap.model;

/** An installed UPI app. */
public class UpiClient extends HeaderListData {
    private final String name;
    private final String packageName;

    public UpiClient(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() { return name; }
    public String getPackageName() { return packageName; }
}
