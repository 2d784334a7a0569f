/*
 * Carries one merchant order through the payment flow. Gson fills the serialized fields and
 * accepts several key spellings for many of them. The SDK fills the transient channel type, the
 * group and the three maps through the setters and put methods. getTranType and getPMidGroup
 * resolve an option and code by falling back from the exact entry to a catch-all, then to the
 * order-wide value. Parcelling writes every field, maps included, in a fixed order that the Parcel
 * constructor reads back the same way.
 */
package com.renvero.yapsdk.yap.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The merchant's order, parsed from the host's JSON. The three maps are filled by the SDK (not by Gson) and go
 * along when the order is parcelled, because every screen works on a parcelled copy.
 */
public class TranOdr implements Parcelable {

    public static final class TRAN_TYPE {
        public static final String IPU = "IPU";
        public static final String FC = "FC";
        public static final String WEB = "WEB";
    }

    @SerializedName("mid")
    private String mid;
    /**
     * Gson takes any of the listed names: a JSON key m_order_id or mOdrId with value A1 sets
     * mOdrId to A1 either way.
     */
    @SerializedName(value = "m_odr_id", alternate = {"m_order_id", "mOdrId"})
    private String mOdrId;
    @SerializedName("uid")
    private String uid;
    @SerializedName(value = "amount", alternate = {"tranAmt", "pay_amount"})
    private String tranAmt;
    @SerializedName("country")
    private String country;
    @SerializedName(value = "phone", alternate = {"phoneNumber", "phone_number"})
    private String phoneNumber;
    @SerializedName("unit")
    private String unit;
    @SerializedName(value = "callback_url", alternate = {"callbackUrl"})
    private String callbackUrl;
    @SerializedName(value = "channel_id", alternate = {"channelId"})
    private String channelId;
    @SerializedName(value = "order_name", alternate = {"odrName"})
    private String odrName;
    @SerializedName("checksum")
    private String checksum;
    @SerializedName(value = "user_name", alternate = {"userName"})
    private String userName;
    @SerializedName("email")
    private String email;
    @SerializedName(value = "select_pay_type", alternate = {"selectTranType"})
    private String selectTranType;
    /**
     * Transient, so Gson neither reads nor writes these five. After parsing, tranType and
     * pMidGroup are null and the maps are empty until the SDK fills them; parcelling still carries
     * them.
     */
    private transient String tranType;
    private transient String pMidGroup;
    /**
     * Created at declaration, so both the no-arg and the Parcel constructor start with empty maps
     * that the reading code can put into.
     */
    private transient Map<String, String> extInfo = new HashMap<>();
    private transient Map<TranOptionInfo, String> extTranType = new HashMap<>();
    private transient Map<TranOptionInfo, String> extPMidGroup = new HashMap<>();

    public TranOdr() {
    }

    public String getMid() { return mid; }
    public String getmOdrId() { return mOdrId; }
    public String getUid() { return uid; }
    public String getTranAmt() { return tranAmt; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getCallbackUrl() { return callbackUrl; }
    public String getChannelId() { return channelId; }
    public String getOdrName() { return odrName; }
    public String getChecksum() { return checksum; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getSelectTranType() { return selectTranType; }
    public void setTranType(String tranType) { this.tranType = tranType; }
    public void setPMidGroup(String pMidGroup) { this.pMidGroup = pMidGroup; }

    public void putExtInfo(String key, String value) { extInfo.put(key, value); }
    public Map<String, String> getExtInfo() { return extInfo; }
    public void putExtTranType(TranOptionInfo info, String type) { extTranType.put(info, type); }
    /**
     * Returns a snapshot: a read-only wrapper around a copy. Callers cannot change the order's
     * map, and later puts do not show in a map already returned.
     */
    public Map<TranOptionInfo, String> getExtTranTypes() { return Collections.unmodifiableMap(new HashMap<>(extTranType)); }
    public void putExtPMidGroup(TranOptionInfo info, String group) { extPMidGroup.put(info, group); }

    /** Empties the two maps the pay config fills, so a second start of the same order begins clean. */
    public void clearExtConfig() {
        // extInfo, tranType and pMidGroup are kept.
        extTranType.clear();
        extPMidGroup.clear();
    }

    /** The channel type for an option and code: the exact entry, then the option's catch-all, then the default. */
    public String getTranType(TranOption option, String code) {
        // TranOptionInfo is a data class, so a newly built key finds the entry with equal option
        // and code. Example: with only (UPI, null) -> IPU stored, (UPI, x1) misses the exact key
        // and then finds IPU under the null code.
        String t = extTranType.get(new TranOptionInfo(option, code));
        if (t == null) t = extTranType.get(new TranOptionInfo(option, null));
        // An empty code is tried after null, so either spelling works as the catch-all.
        if (t == null) t = extTranType.get(new TranOptionInfo(option, ""));
        // With no entry at all, this returns the order-wide tranType set through setTranType,
        // which may be null.
        return t != null ? t : tranType;
    }

    public String getPMidGroup(TranOption option, String code) {
        String g = extPMidGroup.get(new TranOptionInfo(option, code));
        // Here the catch-all code is the string all, not null or empty. With (NB, all) -> g1
        // stored, a query for (NB, b7) with no exact entry gets g1; with neither entry, pMidGroup
        // answers.
        if (g == null) g = extPMidGroup.get(new TranOptionInfo(option, "all"));
        return g != null ? g : pMidGroup;
    }

    /** A real user number: 10 to 13 digits, with an optional leading "+". */
    public boolean isRealPhone() {
        // matches needs the whole string to fit: a leading + with 12 digits passes, while 9
        // digits, or any space or dash, fails. A null number gives false.
        return phoneNumber != null && phoneNumber.matches("\\+?\\d{10,13}");
    }

    /**
     * Lists every field, the checksum, the phone number and the three maps included.
     */
    public String printString() {
        return "TranOdr{mid=" + mid + ", mOdrId=" + mOdrId + ", uid=" + uid + ", tranAmt=" + tranAmt
                + ", country=" + country + ", phoneNumber=" + phoneNumber + ", unit=" + unit
                + ", callbackUrl=" + callbackUrl + ", channelId=" + channelId + ", odrName=" + odrName
                + ", checksum=" + checksum + ", userName=" + userName + ", email=" + email
                + ", selectTranType=" + selectTranType + ", tranType=" + tranType + ", pMidGroup=" + pMidGroup
                + ", extInfo=" + extInfo + ", extTranType=" + extTranType + ", extPMidGroup=" + extPMidGroup + "}";
    }

    /**
     * Must read in exactly the order writeToParcel writes, so any change to one side needs the
     * same change to the other.
     */
    protected TranOdr(Parcel in) {
        mid = in.readString();
        mOdrId = in.readString();
        uid = in.readString();
        tranAmt = in.readString();
        country = in.readString();
        phoneNumber = in.readString();
        unit = in.readString();
        callbackUrl = in.readString();
        channelId = in.readString();
        odrName = in.readString();
        checksum = in.readString();
        userName = in.readString();
        email = in.readString();
        selectTranType = in.readString();
        tranType = in.readString();
        pMidGroup = in.readString();
        // The loop runs for the written count. Java evaluates put's arguments left to right, so
        // the first string read is the key and the second the value, matching the write loop.
        for (int i = in.readInt(); i > 0; i--) extInfo.put(in.readString(), in.readString());
        readOptionMap(in, extTranType);
        readOptionMap(in, extPMidGroup);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mid);
        dest.writeString(mOdrId);
        dest.writeString(uid);
        dest.writeString(tranAmt);
        dest.writeString(country);
        dest.writeString(phoneNumber);
        dest.writeString(unit);
        dest.writeString(callbackUrl);
        dest.writeString(channelId);
        dest.writeString(odrName);
        dest.writeString(checksum);
        dest.writeString(userName);
        dest.writeString(email);
        dest.writeString(selectTranType);
        dest.writeString(tranType);
        dest.writeString(pMidGroup);
        dest.writeInt(extInfo.size());
        for (Map.Entry<String, String> e : extInfo.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
        writeOptionMap(dest, extTranType);
        writeOptionMap(dest, extPMidGroup);
    }

    // Each entry is (option name, code, value).
    private static void writeOptionMap(Parcel dest, Map<TranOptionInfo, String> map) {
        dest.writeInt(map.size());
        for (Map.Entry<TranOptionInfo, String> e : map.entrySet()) {
            TranOption option = e.getKey().getOption();
            // A null option is written as null and read back as null; any other option travels by
            // its enum name.
            dest.writeString(option == null ? null : option.name());
            dest.writeString(e.getKey().getCode());
            dest.writeString(e.getValue());
        }
    }

    private static void readOptionMap(Parcel in, Map<TranOptionInfo, String> map) {
        for (int i = in.readInt(); i > 0; i--) {
            String name = in.readString();
            String code = in.readString();
            // The value is read third, after name and code, as written. valueOf throws
            // IllegalArgumentException for any name that is not a TranOption constant.
            map.put(new TranOptionInfo(name == null ? null : TranOption.valueOf(name), code), in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TranOdr> CREATOR = new Creator<TranOdr>() {
        @Override
        public TranOdr createFromParcel(Parcel in) {
            return new TranOdr(in);
        }

        @Override
        public TranOdr[] newArray(int size) {
            return new TranOdr[size];
        }
    };
}
