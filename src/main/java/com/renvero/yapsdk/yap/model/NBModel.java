/*
 * Holds one bank of the net-banking list as Gson maps it from name, code and icon. The copy
 * constructor copies those three fields but not the header title.
 */
package com.renvero.yapsdk.yap.model;

import com.google.gson.annotations.SerializedName;

/** A bank of the net-banking list. */
public class NBModel extends HeaderListData {
    @SerializedName("name")
    private String name;
    @SerializedName("code")
    private String code;
    @SerializedName("icon")
    private String icon;

    public NBModel() {
    }

    public NBModel(NBModel m) {
        name = m.name;
        code = m.code;
        icon = m.icon;
    }

    public String getName() { return name; }
    public String getCode() { return code; }
    public String getIcon() { return icon; }
}
