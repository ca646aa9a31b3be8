/*
 * Checks whether a string is an IPv4 or IPv6 literal, and finds the device's first usable IPv4
 * address from its network interfaces. The methods are static and share no state.
 */
package com.netease.ntunisdk.adv2;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * Checks IP literals and finds the device's own address.
 */
public class IpShitGetter {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6 = Pattern.compile("^[0-9a-fA-F:]+(%\\w+)?$");

    public static boolean isIPv4Address(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    public static boolean isIPv6Address(String ip) {
        // Requiring a colon rejects text such as "1234", which the pattern alone would accept.
        if (ip == null || !ip.contains(":") || !IPV6.matcher(ip).matches()) {
            return false;
        }
        try {
            // A string that passes the pattern but is not a valid IPv6 form makes the parse throw,
            // and that gives false.
            return InetAddress.getByName(ip) instanceof Inet6Address;
        } catch (Exception e) {
            return false;
        }
    }

    /** The first non-loopback IPv4 address of an interface that is up, or "" when there is none. */
    public static String getLocalIpAddress() {
        // Any failure while listing interfaces ends in "".
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are passed over.
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
