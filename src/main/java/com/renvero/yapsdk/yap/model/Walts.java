/*
 * Holds one wallet row with name, code and icon, all set through the constructors. The copy
 * constructor delegates to the three-argument one and leaves the header title unset.
 */
package com.renvero.yapsdk.yap.model;

/** A wallet from the pay config. */
public class Walts extends HeaderListData {
    private String name;
    private String code;
    private String icon;

    public Walts() {
    }

    public Walts(String name, String code, String icon) {
        this.name = name;
        this.code = code;
        this.icon = icon;
    }

    public Walts(Walts w) {
        this(w.name, w.code, w.icon);
    }

    public String getName() { return name; }
    public String getCode() { return code; }
    public String getIcon() { return icon; }
}
