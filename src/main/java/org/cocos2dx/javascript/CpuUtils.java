package org.cocos2dx.javascript;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

// CPU 与内存信息
public class CpuUtils {

    /** /proc/meminfo 的 MemTotal，单位 kB（如 "3809292 kB"）；读取失败返回空字符串。 */
    public static String getTotalRam() {
        String line = findLine("/proc/meminfo", "MemTotal");
        // Keeps the text after the first colon, e.g. "MemTotal:  3809292 kB" gives "3809292 kB".
        return line == null ? "" : line.substring(line.indexOf(':') + 1).trim();
    }

    /** /proc/cpuinfo 的 Hardware 或 model name 行，否则 Build.HARDWARE。 */
    public static String getCpuName() {
        // Hardware is preferred, then model name, then Build.HARDWARE.
        String line = findLine("/proc/cpuinfo", "Hardware");
        if (line == null) {
            line = findLine("/proc/cpuinfo", "model name");
        }
        return line == null ? Build.HARDWARE : line.substring(line.indexOf(':') + 1).trim();
    }

    /** cpu0 的最高频率，单位 kHz；失败返回 0。 */
    public static long getMaxCpuFreq() {
        try (BufferedReader r = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            // Any failure, including a missing file or a non-numeric line, gives 0; e.g. "2841600"
            // kHz is 2.8416 GHz.
            return Long.parseLong(r.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The first line starting with prefix, or null when none matches or the file can't be read.
     */
    private static String findLine(String file, String prefix) {
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
