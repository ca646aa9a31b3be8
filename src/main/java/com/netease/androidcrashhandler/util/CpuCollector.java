package com.netease.androidcrashhandler.util;

import android.os.SystemClock;
import android.system.Os;
import android.system.OsConstants;

import java.io.File;
import java.util.regex.Pattern;

/**
 * compute cpu usage
 */

public class CpuCollector {

    private final static CpuCollector instance = new CpuCollector();

    // these fields hold the previous values of CPU usage. They are needed to calculate new CPU
    // usage values.
    private long lastRealtimeNanos = 0;
    private long lastCpuNanos = 0;

    private long clockSpeedHz = 1L;
    private long numCores = 1;

    private final long NANOSECOND_PER_SECOND = 1000000000L;
    private double nanosecondsPerClockTick = ((double) NANOSECOND_PER_SECOND) / clockSpeedHz;
    private final File selfStat = new File("/proc/self/stat");
    private boolean isInit = false;
    private final Pattern whitespacePattern = Pattern.compile("[\n\t\r ]");

    private CpuCollector(){

    }

    public static CpuCollector getInstance() {
        return instance;
    }

    private long readTotalCpuNanos() {

        String stat = null;
        try {
            stat = CUtil.file2Str(selfStat.getAbsolutePath());
        } catch (Throwable e) {
            // Clearing the flag makes update return 0 and lets a later init run again.
            isInit = false;
            LogUtils.e("trace", "Unable to read /proc/self/stat file. Disabling cpu collection.");
        }
        if (stat != null) {
            stat = stat.trim();
            LogUtils.d("trace", "stat: " + stat);
            String[] parts = whitespacePattern.split(stat);
            try {
                // Zero-based indexes 13 to 16 are utime, stime, cutime and cstime. They hold only
                // while the process name field contains no whitespace.
                double jiffies =  Long.parseLong(parts[13]) +   //cpu clock ticks in user space
                        Long.parseLong(parts[14]) +       //cpu clock ticks in kernel space
                        Long.parseLong(parts[15])+        //children's cpu clock ticks in user space
                        Long.parseLong(parts[16]);        //children's cpu clock ticks in kernel space
                // With a 100 Hz clock tick, one tick is 10,000,000 ns, so 250 ticks become 2.5e9
                // ns.
                return (long) (jiffies * nanosecondsPerClockTick);
            } catch (Throwable e) {
                LogUtils.e("trace", "Error parsing /proc/self/stat file.");
            }
        }
        // 0 is returned when the file cannot be read or parsed.
        return 0;
    }

    public void init() {
        if (!isInit) {
            isInit = true;
            clockSpeedHz = Os.sysconf(OsConstants._SC_CLK_TCK);
            numCores = Os.sysconf(OsConstants._SC_NPROCESSORS_CONF);
            LogUtils.d("trace", "CPU clock speed: " + clockSpeedHz + " Hz numCores: " + numCores);
            // This is recomputed here because the field initializer used a 1 Hz placeholder.
            nanosecondsPerClockTick = ((double) NANOSECOND_PER_SECOND) / clockSpeedHz;
            lastCpuNanos = readTotalCpuNanos();
            lastRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        }
    }

    /**
     * @return cpu usage in percent since the previous update, averaged over all cores
     */
    public int update() {
        if (!isInit) {
            return 0;
        }
        long realtimeNanos = SystemClock.elapsedRealtimeNanos();
        long elapsedRealtimeNanos = realtimeNanos - lastRealtimeNanos;
        lastRealtimeNanos = realtimeNanos;
        long cpuNanos = readTotalCpuNanos();
        long elapsedCpuNanos = cpuNanos - lastCpuNanos;
        lastCpuNanos = cpuNanos;
        // The first call after init measures from init. Example: 2e9 CPU ns over 1e9 real ns on 4
        // cores gives 2e9 / 1e9 / 4 * 100 = 50.
        double cpuUsage = ((double) elapsedCpuNanos) / elapsedRealtimeNanos / numCores * 100.0;
        LogUtils.d("trace", "CPU usage: " + cpuUsage);
        return (int) cpuUsage;
    }

}
