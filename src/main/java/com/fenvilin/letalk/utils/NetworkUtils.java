/*
 * Reads connectivity through ConnectivityManager. isNetworkAvailable checks the active network,
 * and getNetworkType builds on it to return an int code. getIpAddress2 returns the device's IPv4
 * address from the network interfaces when mobile data is connected, otherwise from the Wi-Fi
 * connection.
 */
package com.fenvilin.letalk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.meltavel.log.watcher.Debugger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetworkUtils {

    /**
     * Returns 0 without an available active network, 1 when Wi-Fi is connected or connecting, 2
     * when mobile is available, and 3 otherwise. Wi-Fi is checked first, so a device with both
     * returns 1.
     */
    public static int getNetworkType(Context context) {
        if (!isNetworkAvailable(context)) {
            return 0;
        }
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null && mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
            return 1;
        }
        if (mConnectivityManager != null && mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable()) {
            return 2;
        }
        return 3;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A null context, a missing service or no active network all give false.
                result = activeNetwork != null && activeNetwork.isAvailable();
            }
        }
        return result;
    }

    /**
     * 获取ip地址
     * 当 wifi网络未连接 && 流量未打开 返回 "";
     * 流量已连接时从网络接口读取ip地址，否则取 WiFi网络的ip地址
     */
    public static String getIpAddress2(Context ctx) {
        // A null context yields null, while a missing connectivity service or neither network
        // connected yields "".
        if (ctx == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return "";
        }
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);//3G 流量网络
        NetworkInfo info_wifi_ = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);//wifi 网络

        if (info != null && info.isConnected()) {
            // Returns the first non-loopback IPv4 address across all interfaces, or null when none
            // is found or enumeration fails.
            return getLocalIpv4Address();
        } else if (info_wifi_ != null && info_wifi_.isConnected()) {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            return wifiManager == null ? "" : intToIp(wifiManager.getConnectionInfo().getIpAddress());
        } else {
            return "";
        }
    }

    private static String getLocalIpv4Address() {
        try {
            for (Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces(); networkInterfaceEnumeration.hasMoreElements(); ) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                for (Enumeration<InetAddress> inetAddressEnumeration = networkInterface.getInetAddresses(); inetAddressEnumeration.hasMoreElements(); ) {
                    InetAddress inetAddress = inetAddressEnumeration.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        // Skips IPv6 addresses, which interfaces may list alongside IPv4 ones.
                        if (InetAddressUtils.isIPv4Address(ip)) {
                            return ip;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Debugger.e("localip", e.toString());
        }
        return null;
    }

    private static String intToIp(int ipAddress) {
        StringBuilder sb = new StringBuilder();
        // The int holds the address lowest byte first, so 0x0101A8C0 prints as 192.168.1.1.
        sb.append(ipAddress & 0xFF).append(".");
        sb.append((ipAddress >> 8) & 0xFF).append(".");
        sb.append((ipAddress >> 16) & 0xFF).append(".");
        sb.append((ipAddress >> 24) & 0xFF);
        return sb.toString();
    }

}
