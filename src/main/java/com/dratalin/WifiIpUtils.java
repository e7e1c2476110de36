/*
 * Switches the currently connected Wi-Fi network between DHCP and static addressing. setDHCPIP and
 * setStaticIP wrap setIP, which finds the saved WifiConfiguration whose networkId matches the
 * connection and sets its IP assignment through reflective calls to hidden framework classes. In
 * static mode it also fills a StaticIpConfiguration, and in both modes it saves the configuration
 * through WifiManager. The reflection helpers at the end do the class lookups, construction, field
 * writes and method calls. Failures in the wrappers are logged instead of thrown.
 */
package com.dratalin;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.List;

public class WifiIpUtils {

    public static String DHCP_MODE = "DHCP";

    /**
     * 获取 wifi ip 是否是静态 ip
     */
    public static boolean isStaticIPMode() {
        // Treats a zero DHCP lease duration as static addressing; the info comes from
        // DhcpInfoProvider's shared instance.
        return DhcpInfoProvider.instance.getInfo().leaseDuration == 0;
    }

    /**
     * 修改成 DHCP 模式。
     *
     * @param context 上下文
     */
    public static void setDHCPIP(Context context) {
        try {
            setIP(context, DHCP_MODE, null, 0, null, null);
        } catch (Exception e) {
            AppLogger.getInstance().info("setDHCPIP 异常 --- " + Log.getStackTraceString(e), "TAG");
        }
    }

    /**
     * 设置 IP 地址，掩码和 gateway
     *
     * @param context 上下文
     */
    public static void setStaticIP(Context context, String ip, String mask, String gateWay) {
        // Any empty field shows a toast and stops before resolving addresses; null arguments throw
        // here instead, outside the try block.
        if (ip.isEmpty() || mask.isEmpty() || gateWay.isEmpty()) {
            Toast.makeText(context, "ip 信息错误，请检查后重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        int prefix = IpMaskUtils.calcPrefixLengthByMack(mask);
        AppLogger.getInstance().info("设置 ip 地址 --- " + ip + "mask: " + mask + "prefixLength: " + prefix
                + "gateway: " + gateWay, "WifiIPUtils");
        try {
            InetAddress inetAddressIp = InetAddress.getByName(ip);
            InetAddress inetAddressGw = InetAddress.getByName(gateWay);
            setIP(context, "STATIC", inetAddressIp, prefix, inetAddressGw, InetAddress.getAllByName(ip));
        } catch (Exception e) {
            AppLogger.getInstance().info("setDHCPIP 异常 --- " + Log.getStackTraceString(e), "TAG");
        }
    }

    /**
     * Throws reflection failures to the caller; returns silently after logging when no saved
     * configuration matches the current connection.
     */
    public static void setIP(Context context, String mode, InetAddress ip, int prefixLength,
                             InetAddress gateway, InetAddress[] dns) throws
            ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchFieldException, NoSuchMethodException, InvocationTargetException {

        String ipType = "android.net.IpConfiguration$IpAssignment";
        String staticIpConfiguration = "android.net.StaticIpConfiguration";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        WifiConfiguration wifiCon = null;
        // The first configuration whose networkId equals the connected network's id is used.
        for (int index = 0; index < configs.size(); index++) {
            WifiConfiguration wifiConfiguration = configs.get(index);
            if (wifiInfo.getNetworkId() == wifiConfiguration.networkId) {
                wifiCon = wifiConfiguration;
                break;
            }
        }
        if (wifiCon == null) {
            AppLogger.getInstance().info("wifi configration null ----------- ", "WifiIPUtils");
            return;
        }

        // set mode DHCP
        if (mode.equals(DHCP_MODE)) {
            Object mIpAssignment = getEnumValue(ipType, "DHCP");
            invokeMethod(wifiCon, "setIpAssignment", new String[]{ipType}, new Object[]{mIpAssignment});
        }
        // set mode static
        else {
            // Static mode sets the assignment first, then builds a StaticIpConfiguration through
            // its no-argument constructor and fills it via direct field writes.
            Object mIpAssignment = getEnumValue(ipType, "STATIC");
            invokeMethod(wifiCon, "setIpAssignment", new String[]{ipType}, new Object[]{mIpAssignment});

            String mLinkAddress = "android.net.LinkAddress";
            Object linkProperties = createInstance(staticIpConfiguration);

            // Built with the public (InetAddress, int) constructor, the int boxed to fit
            // newInstance's Object arguments.
            Object linkAddress = createInstanceWithArgs(mLinkAddress, new Class[]{InetAddress.class, int.class},
                    new Object[]{ip, Integer.valueOf(prefixLength)});
            setField(linkProperties, "ipAddress", linkAddress);
            setField(linkProperties, "gateway", gateway);
            if (dns != null) {
                // The DNS addresses are appended to the list the configuration object already
                // holds, read straight from its dnsServers field.
                @SuppressWarnings("unchecked")
                List<InetAddress> dnsServers = (List<InetAddress>) linkProperties.getClass()
                        .getDeclaredField("dnsServers").get(linkProperties);
                for (InetAddress dnsAddress : dns) dnsServers.add(dnsAddress);
            }

            invokeMethod(wifiCon, "setStaticIpConfiguration", new String[]{staticIpConfiguration},
                    new Object[]{linkProperties});
        }
        // Both modes end here: the modified configuration is handed back to WifiManager and then
        // saved.
        wifiManager.updateNetwork(wifiCon);
        wifiManager.saveConfiguration();
        AppLogger.getInstance().info("wifi ip 设置成功 mode:" + mode, "WifiIPUtils");
    }

    // 通过反射创建类的实例
    public static Object createInstance(String className) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return createInstanceWithArgs(className, new Class[0], new Object[0]);
    }

    // 1、通过反射获取枚举类的值
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object getEnumValue(String className, String type) throws ClassNotFoundException {
        // Enum.valueOf throws IllegalArgumentException when the name is not a constant of that
        // enum.
        return Enum.valueOf((Class) Class.forName(className), type);
    }

    // 2、通过反射执行类的有参构造器
    public static Object createInstanceWithArgs(String className, Class[] paramTypes, Object[] params)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        // getConstructor finds only public constructors whose parameter types match exactly.
        return Class.forName(className).getConstructor(paramTypes).newInstance(params);
    }

    // 3、反射设置类的字段值
    public static void setField(Object object, String filedName, Object value) throws IllegalAccessException,
            NoSuchFieldException {
        // getDeclaredField searches only the runtime class itself, not superclasses, and no
        // setAccessible call is made, so the field must already be accessible here.
        object.getClass().getDeclaredField(filedName).set(object, value);
    }

    // 4、反射调用类执行方法
    public static void invokeMethod(Object object, String methodName, String[] paramTypes, Object[] args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class[] paramArr = new Class[paramTypes.length];
        // Parameter types are resolved by class name with Class.forName, so only reference types
        // can be passed, not primitives.
        for (int i = 0; i < paramTypes.length; i++) paramArr[i] = Class.forName(paramTypes[i]);
        // The method must be declared on the object's own runtime class; inherited methods are not
        // found.
        object.getClass().getDeclaredMethod(methodName, paramArr).invoke(object, args);
    }


}
