/*
 * Static getters gather device, network, app and attribution values on demand. They read from
 * helpers such as DeviceUtils, PhoneUtils, CpuUtils, NetUtils and DisplayUtils, or from
 * CacheWrapper under ConstantCacheKey keys. The setters write those same keys, so values stored
 * earlier, for example by BaseWrapper.start, are what the getters return. Many string getters turn
 * null or empty into "". BaseApplication.Instance must be set before most calls, and
 * BaseActivity.Instance before the deep-link getters.
 */
package org.cocos2dx.javascript;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.cocos2dx.javascript.wrapper.BaseActivity;
import org.cocos2dx.javascript.wrapper.BaseApplication;

// App 相关信息

public class AppInfoWrapper {
    /**
     * This is a boxed Boolean that isFirstOpen unboxes, so it must never hold null.
     */
    private static Boolean _isFirstOpen = false;

    public static void setFirstOpen(Boolean is_first) {
        _isFirstOpen = is_first;
    }

    public static boolean isFirstOpen() {
        return _isFirstOpen;
    }
    
    public static void setDeepId(String deep_id) {
        // Replaces any deep ID stored before.
        CacheWrapper.put(ConstantCacheKey.COMMON_PARAMS_DEEP_ID, deep_id);
    }

    public static String deepId() {
        // Returns "" when no deep ID has been stored.
        return CacheWrapper.get(ConstantCacheKey.COMMON_PARAMS_DEEP_ID, "");
    }

    // A launch without a deep link has no intent data; Uri.EMPTY then gives null (an empty path).
    private static Uri deepLink() {
        // Reads the intent held by BaseActivity.Instance at call time, so results follow whatever
        // intent that activity currently has.
        Uri data = BaseActivity.Instance.getIntent().getData();
        return data == null ? Uri.EMPTY : data;
    }

    public static String deepLinkScheme() {
        return deepLink().getScheme();
    }

    public static String deepLinkHost() {
        return deepLink().getHost();
    }

    public static String deepLinkPath() {
        return deepLink().getPath();
    }

    public static String deepLinkQueryParam(String key) {
        // Returns null when the key is absent or there is no deep link.
        return deepLink().getQueryParameter(key);
    }

    public static String deepLinkQuery() {
        return deepLink().getQuery();
    }

    // 是否插入了 SIM 卡。
    public static boolean hasSimCard() {
        return DeviceUtils.hasSimCard(BaseApplication.Instance);
    }

    // 品牌
    public static String brand() {
        String brand = DeviceUtils.getBrand();
        brand = TextUtils.isEmpty(brand) ? "" : brand;
        return brand;
    }

    // 设备型号
    public static String model() {
        String model = DeviceUtils.getDeviceModel();
        model = TextUtils.isEmpty(model) ? "" : model;
        return model;
    }

    // android 版本号
    public static int systemVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    // android 版本名称
    public static String systemVersionName() {
        return Build.VERSION.RELEASE;
    }

    // ram 内存
    public static String ram() {
        return CpuUtils.getTotalRam();
    }

    // 网络运营商名称
    public static String netOperator() {
        String name = PhoneUtils.getNetOperator(BaseApplication.Instance);
        name = TextUtils.isEmpty(name) ? "" : name;
        return name;
    }

    // 网络运营商国家代码
    public static String countryIso() {
        String iso = PhoneUtils.getCountryIso(BaseApplication.Instance);
        iso = TextUtils.isEmpty(iso) ? "" : iso;
        // The code is lower-cased, so the result is "" or a code such as "us".
        return iso.toLowerCase();
    }

    // 获取sim卡运营商名称
    public static String simOperator() {
        String name = PhoneUtils.getSimOperator(BaseApplication.Instance);
        return name == null ? "" : name;
    }

    // 是否 root
    public static boolean isRoot() {
        return DeviceUtils.isRoot();
    }

    // 语言
    public static String language() {
        String str = DeviceUtils.getLanguage();
        return TextUtils.isEmpty(str) ? "" : str;
    }

    // 设备国家
    public static String localCountry() {
        return DeviceUtils.getLocalCountry();
    }

    // 设备语言
    public static String localLanguage() {
        return DeviceUtils.getLocalLanguage();
    }

    // vpn 是否打开
    public static boolean isVpnOn() {
        return DeviceUtils.isVpnOn(BaseApplication.Instance);
    }

    // cpu 名称
    public static String cpuName() {
        String str = CpuUtils.getCpuName();
        return TextUtils.isEmpty(str) ? "" : str;
    }

    // cpu 最大频率
    public static String cpuFrequency() {
        // The raw CpuUtils value is divided by 1000 before it is turned into a string.
        return String.valueOf(CpuUtils.getMaxCpuFreq() / 1000);
    }

    // 获取网络类型
    public static String networkType() {
        String types = NetUtils.getNetworkType(BaseApplication.Instance);
        // Unlike most getters here, a missing type gives "UNKNOWN" rather than "".
        return TextUtils.isEmpty(types) ? "UNKNOWN" : types;
    }

    // did
    public static String did() {
        return CacheWrapper.get(ConstantCacheKey.COMMON_PARAMS_DID, "");
    }

    // ipv4
    public static String getIpv4() {
        // Returns the first non-loopback IPv4 address in interface enumeration order. It returns
        // "" if there is none or if the lookup throws.
        String ipv4 = "";
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            NetworkInterface ni;
            Enumeration<InetAddress> ias;
            InetAddress ia;
            while (nis.hasMoreElements()) {
                ni = nis.nextElement();
                ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet4Address && !ia.isLoopbackAddress()) {
                        return ia.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {

        }
        return ipv4;
    }

    // androidId
    public static String androidId() {
        String android_id = DeviceUtils.getAndroidId(BaseApplication.Instance);
        return TextUtils.isEmpty(android_id) ? "" : android_id;
    }

    // gaid
    public static String gaid() {
        // Comes from AdvertisingUtils, so it is "" until asyncLoadGaid has stored an ID or the
        // cache holds one.
        return AdvertisingUtils.getGaid(BaseApplication.Instance);
    }

    public static void setDid(String deviceId) {
        CacheWrapper.put(ConstantCacheKey.COMMON_PARAMS_DID, deviceId);
    }

    public static void setGaid(String gaid) {
        // Writes only the cache. AdvertisingUtils.getGaid reads the cache only while its in-memory
        // copy is empty.
        CacheWrapper.put(ConstantCacheKey.COMMON_PARAMS_GAID, gaid);
    }

    // 渠道信息
    public static String channel() {
        // The channel getters return "" when nothing has been stored under their key.
        return CacheWrapper.get(ConstantCacheKey.COMMON_PARAMS_CHANNEL, "");
    }

    public static void setChanel(String chn) {
        CacheWrapper.put(ConstantCacheKey.COMMON_PARAMS_CHANNEL, chn);
    }

    // 渠道信息 - full
    public static String install_channel() {
        return CacheWrapper.get(ConstantCacheKey.COMMON_PARAMS_INSTALL_CHANNEL, "");
    }

    public static void setInstallChanel(String chn) {
        CacheWrapper.put(ConstantCacheKey.COMMON_PARAMS_INSTALL_CHANNEL, chn);
    }

    // 渠道信息 - sub
    public static String subChannel() {
        return CacheWrapper.get(ConstantCacheKey.COMMON_PARAMS_SUB_CHANNEL, "");
    }

    public static void setSubChanel(String chn) {
        CacheWrapper.put(ConstantCacheKey.COMMON_PARAMS_SUB_CHANNEL, chn);
    }

    // 点击 ID
    public static String clickId() {
        return CacheWrapper.get(ConstantCacheKey.COMMON_PARAMS_CLICK_ID, "");
    }

    public static void setClickId(String clickId) {
        CacheWrapper.put(ConstantCacheKey.COMMON_PARAMS_CLICK_ID, clickId);
    }

    // 屏幕宽度。
    public static int screenWidth() {
        return DisplayUtils.getScreenWidth(BaseApplication.Instance);
    }

    // 屏幕高度。
    public static int screenHeight() {
        return DisplayUtils.getScreenHeight(BaseApplication.Instance);
    }

    // app 包名
    public static String packageName() {
        return BaseApplication.Instance.getPackageName();
    }

    // app 版本号
    public static String versionCode() {
        // Appending "" turns the numeric version code into a string.
        return DeviceUtils.getVersionCode(BaseApplication.Instance) + "";
    }

    // app 版本名
    public static String versionName() {
        return DeviceUtils.getVersionName(BaseApplication.Instance);
    }

}
