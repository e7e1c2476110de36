/*
 * Reads and changes the device's wired Ethernet IP settings through reflection on hidden Android
 * framework classes. setEthernetIp turns Ethernet on through the binder stub held in
 * EthernetManager's mService field. It then builds an IpConfiguration, with a
 * StaticIpConfiguration only in static mode, and applies it through a new EthernetManager that
 * wraps the same stub. setDHCPIP and setStaticIP are thin entry points into setEthernetIp.
 * getNetworkInfo and isStaticIPMode read the stored IpConfiguration back. Each method catches its
 * own failures, so callers get a log entry, null or false instead of an exception.
 */
package com.dratalin;

import android.content.Context;
import android.net.LinkAddress;
import android.util.Log;
import android.widget.Toast;

import com.dratalin.repo.bean.NetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EthernetUtils {
    /**
     * Mode names matching the IpAssignment enum constant names; they serve as keys into the enum
     * map built in setEthernetIp and are compared with the string form of getIpAssignment().
     */
    public static String dhcpMode = "DHCP", staticMode = "STATIC";

    /**
     * Applies a DHCP or STATIC configuration; ipAdress, maskContent and gatewayContent are only
     * read in STATIC mode.
     */
    public static void setEthernetIp(Context context, String modelIp, String ipAdress, String maskContent, String gatewayContent) {
        try {
            AppLogger.getInstance().info("开始设置 ip " +
                    " mode: " + modelIp +
                    "ipAddress: " + ipAdress +
                    "maskContent: " + maskContent +
                    "gatewayContent: " + gatewayContent, "EthernetUtils -------- ");
            /*
            获取 EthernetService 并启用以太网
             */
            String ethernetServiceName = (String) Context.class.getField("ETHERNET_SERVICE").get(null);
            Class<?> ethManagerClass = Class.forName("android.net.EthernetManager");
            Class<?> classIpConfiguration = Class.forName("android.net.IpConfiguration");

            // The public manager only wraps the binder stub, so its private mService field is read
            // to reach the stub's hidden methods directly.
            Object iEthManager = context.getSystemService(ethernetServiceName);
            Field mService = ethManagerClass.getDeclaredField("mService");
            mService.setAccessible(true);
            Object mIEthManager = mService.get(iEthManager);
            Class<?> iEthManagerClass = Class.forName("android.net.IEthernetManager");
            Method[] iethMethods = iEthManagerClass.getDeclaredMethods();
            // Every declared method named setEthernetEnabled is invoked with true, so Ethernet is
            // switched on before any configuration is applied, whichever mode is requested.
            for (Method mehtod : iethMethods) {
                String name = mehtod.getName();
                if (name.equals("setEthernetEnabled")) {
                    mehtod.invoke(mIEthManager, true);
                }
            }

            /*
            配置静态IP
             */
            Object mStaticIpConfiguration = null;
            Class<?> staticIpConfigurationClass = null;
            // Static settings are built only for STATIC; for DHCP, mStaticIpConfiguration and
            // staticIpConfigurationClass stay null, and the null configuration goes into the
            // IpConfiguration constructor.
            if (staticMode.equals(modelIp)) {
                staticIpConfigurationClass = Class.forName("android.net.StaticIpConfiguration");
                // Copy constructor, used at the end to produce the final configuration from the
                // populated scratch instance.
                Constructor staticIpConfigurationConstructor = staticIpConfigurationClass.getDeclaredConstructor(staticIpConfigurationClass);
                //接口的配置信息
                Object StaticIpConfigurationObj = staticIpConfigurationClass.newInstance();
                // LinkAddress needs a prefix length rather than a dotted mask, so IpMaskUtils
                // converts the mask first.
                int preFixLenght = IpMaskUtils.calcPrefixLengthByMack(maskContent);
                Class<?> netWorkUtilClass = Class.forName("android.net.NetworkUtils");
                Method methodNumeric = netWorkUtilClass.getMethod("numericToInetAddress", String.class);
                // 设置 IP
                Object inetAddress = methodNumeric.invoke(netWorkUtilClass, ipAdress);
                // Pairs the parsed address with the prefix length, giving the value stored in the
                // ipAddress field.
                Object linkAddress = LinkAddress.class.getDeclaredConstructor(InetAddress.class, int.class).newInstance(inetAddress, preFixLenght);
                //设置网关
                InetAddress gatewayAddress = InetAddress.getByName(gatewayContent);
                //设置 dns
                Object gateway = methodNumeric.invoke(null, "8.8.8.8");
                // Both DNS entries are fixed addresses that do not depend on the caller's input;
                // together they form the dnsServers list.
                Object gateway2 = methodNumeric.invoke(null, "8.8.4.4");
                ArrayList<Object> arrayList = new ArrayList<>();
                arrayList.add(gateway);
                arrayList.add(gateway2);
                // Fields are matched by name, so values are assigned without public setters; any
                // field not named here keeps its default.
                for (Field field : StaticIpConfigurationObj.getClass().getDeclaredFields()) {
                    String name = field.getName();
                    switch (name) {
                        case "dnsServers":
                            field.setAccessible(true);
                            field.set(StaticIpConfigurationObj, arrayList);
                            break;
                        case "ipAddress":
                            field.set(StaticIpConfigurationObj, linkAddress);
                            break;
                        case "gateway":
                            field.set(StaticIpConfigurationObj, gatewayAddress);
                            break;
                        case "domains":
                            field.set(StaticIpConfigurationObj, " ");
                            break;
                    }
                }
                // The copy built from the filled scratch object is the instance handed to
                // IpConfiguration below.
                mStaticIpConfiguration = staticIpConfigurationConstructor.newInstance(StaticIpConfigurationObj);
            }

            /*
            接口配置信息 反射
             */
            Map<String, Object> mapIpAssignment = new HashMap<String, Object>(4);
            Map<String, Object> mapProxySettings = new HashMap<String, Object>(4);
            // IpConfiguration's nested enums are indexed by constant name, so modelIp and "NONE"
            // can be looked up without compiling against the hidden enum types; a mode string that
            // is no constant name yields null.
            for (Class<?> cls : classIpConfiguration.getDeclaredClasses()) {
                Object[] variablenConstants = cls.getEnumConstants();
                if (cls.getSimpleName().equals("ProxySettings")) {
                    for (Object myenum : variablenConstants) {
                        mapProxySettings.put(myenum.toString(), myenum);
                    }
                } else if (cls.getSimpleName().equals("IpAssignment")) {
                    for (Object myenum : variablenConstants) {
                        mapIpAssignment.put(myenum.toString(), myenum);
                    }
                }
            }

            //获取 IpConfiguration 构造
            Object mIpConfiguration = null;
            Constructor<?>[] cons = classIpConfiguration.getDeclaredConstructors();
            Class<?> proxyInfoClass = Class.forName("android.net.ProxyInfo");
            Method m = proxyInfoClass.getMethod("buildDirectProxy", String.class, int.class);
            // Only a constructor with four parameters is used, given IpAssignment, ProxySettings,
            // the static configuration and a direct ProxyInfo from buildDirectProxy(null, 0); if
            // no such constructor exists, mIpConfiguration stays null.
            for (Constructor<?> con : cons) {
                Class<?>[] ptype = con.getParameterTypes();
                if (ptype.length == 4) {
                    mIpConfiguration = con.newInstance(mapIpAssignment.get(modelIp), mapProxySettings.get("NONE"), mStaticIpConfiguration, m.invoke(null, null, 0));
                }
            }
            //反射调用 setStaticIpConfiguration 方法
            if (modelIp.equals(staticMode)) {
                // In static mode the static configuration is also set through
                // setStaticIpConfiguration after construction.
                Method method = classIpConfiguration.getDeclaredMethod("setStaticIpConfiguration", staticIpConfigurationClass);
                method.setAccessible(true);
                method.invoke(mIpConfiguration, mStaticIpConfiguration);
            }
            // A new EthernetManager around the same stub gives access to setConfiguration, which
            // hands the IpConfiguration to the service.
            Constructor<?> ethernetManagerClassConstructor = ethManagerClass.getDeclaredConstructor(Context.class, iEthManagerClass);
            //通过新建的 EthernetManager 调用 setConfiguration
            Object ethernetManagerObj = ethernetManagerClassConstructor.newInstance(context, mIEthManager);
            Method methodSetConfiguration = ethManagerClass.getDeclaredMethod("setConfiguration", classIpConfiguration);
            methodSetConfiguration.invoke(ethernetManagerObj, mIpConfiguration);
            AppLogger.getInstance().info("ip 设置成功 ", "EthernetUtils -------- ");
        } catch (Exception e) {
            // Any reflective or address-parsing failure ends here and is only logged, so the
            // caller cannot tell success from failure.
            String errorMsg = Log.getStackTraceString(e);
            AppLogger.getInstance().info("ip 设置错误 ------------------- " + errorMsg, "EthernetUtils");
        }
    }

    /**
     * Builds a NetworkInfo snapshot of the Ethernet address, gateway, mask and MAC address; it
     * returns null if any step throws.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        try {
            Class<?> classIpConfiguration = Class.forName("android.net.IpConfiguration");
            Class<?> ethManagerClass = Class.forName("android.net.EthernetManager");
            String ethernetServiceName = (String) Context.class.getField("ETHERNET_SERVICE").get(null);
            Object ethEthernetManager = context.getSystemService(ethernetServiceName);
            Object configuration = ethManagerClass.getDeclaredMethod("getConfiguration").invoke(ethEthernetManager);
            // The IpAssignment enum is turned into its name, such as STATIC or DHCP, for
            // comparison with staticMode.
            String dhcpMode = classIpConfiguration.getDeclaredMethod("getIpAssignment").invoke(configuration).toString();

            String ipAddress = "";
            String mask = "";
            String gateway = "";
            if (EthernetUtils.staticMode == dhcpMode) {
                Object staticConfiguration = classIpConfiguration.getDeclaredMethod("getStaticIpConfiguration").invoke(configuration);
                String ipInfo = getFieldValue(staticConfiguration, "ipAddress").toString();
                String[] split = ipInfo.split("\\/");
                ipAddress = split[0];
                int lenghMask = Integer.parseInt(split[1]);
                mask = IpMaskUtils.calcMaskByPrefixLength(lenghMask);
                gateway = getFieldValue(staticConfiguration, "gateway").toString().replace("/", "");

            } else {
                // Outside static mode the values come from NetworkUtils rather than from the
                // stored configuration; a null address from it becomes an empty string below.
                ipAddress = NetworkUtils.getIPAddress(true);
                mask = NetworkUtils.INSTANCE.getEthernetMask();
                gateway = NetworkUtils.INSTANCE.getEthernetGateway();
            }
            ipAddress = (ipAddress == null) ? "" : ipAddress;

            return new NetworkInfo(ipAddress, gateway, mask, NetworkUtils.INSTANCE.getMacAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports whether the stored Ethernet configuration uses static assignment; any reflective
     * failure leaves the result false.
     */
    public static boolean isStaticIPMode(Context context) {
        boolean isStatic = false;
        try {
            Class<?> classIpConfiguration = Class.forName("android.net.IpConfiguration");
            Class<?> ethManagerClass = Class.forName("android.net.EthernetManager");
            String ethernetServiceName = (String) Context.class.getField("ETHERNET_SERVICE").get(null);
            Object ethEthernetManager = context.getSystemService(ethernetServiceName);
            Object configuration = ethManagerClass.getDeclaredMethod("getConfiguration").invoke(ethEthernetManager);
            String dhcpMode = classIpConfiguration.getDeclaredMethod("getIpAssignment").invoke(configuration).toString();
            isStatic = (EthernetUtils.staticMode == dhcpMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isStatic;
    }

    /**
     * DHCP needs no address data, so empty strings fill the unused parameters.
     */
    public static void setDHCPIP(Context context) {
        setEthernetIp(context, dhcpMode, "", "", "");
    }

    public static void setStaticIP(Context context, String ipAddress, String mask, String gateway) {
        // All three values must be non-empty, or a short toast is shown and nothing is applied;
        // their content is not otherwise checked here.
        if (!ipAddress.isEmpty() && !mask.isEmpty() && !gateway.isEmpty()) {
            setEthernetIp(context, staticMode, ipAddress, mask, gateway);
        } else {
            Toast.makeText(context, "ip 信息错误，请检查后重新输入", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads a field declared directly on the instance's runtime class; inherited fields are not
     * found and raise NoSuchFieldException.
     */
    public static Object getFieldValue(Object instance, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = instance.getClass().getDeclaredField(fieldName);
        return field.get(instance);
    }
}
