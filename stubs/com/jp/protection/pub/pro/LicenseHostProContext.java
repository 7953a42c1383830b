// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub.pro;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Facts about the machine a license host runs on.
 */
public class LicenseHostProContext {

    public String getUserName() {
        return System.getProperty("user.name");
    }

    public int getAvailableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    public String getIPAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the hardware addresses of the network interfaces, each as a number, or null when there are none.
     */
    public long[] getMACAddresses() {
        List addresses = new ArrayList();
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                for (Object o : Collections.list(interfaces)) {
                    byte[] mac = ((NetworkInterface) o).getHardwareAddress();
                    if (mac == null || mac.length == 0) continue;
                    long value = 0;
                    for (int i = 0; i < mac.length; i++) {
                        value = (value << 8) | (mac[i] & 0xff);
                    }
                    addresses.add(Long.valueOf(value));
                }
            }
        } catch (Exception e) {
        }
        if (addresses.isEmpty()) return null;
        long[] result = new long[addresses.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Long) addresses.get(i)).longValue();
        }
        return result;
    }
    /**
     * Returns the hardware address of the first network interface that has one, or 0.
     */
    public long getMACAddress() {
        long[] addresses = getMACAddresses();
        return addresses == null ? 0 : addresses[0];
    }
}
