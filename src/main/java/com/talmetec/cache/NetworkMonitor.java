/*
 * Tracks device connectivity for the SDK and reports when a connection appears. init stores the
 * Context and calls registerListener. That installs a BroadcastReceiver below Lollipop or a
 * NetworkCallback from Lollipop on, and each rechecks connectivity on a change. They flip the
 * shared connected flag and call onConnectionAvailable only on a false-to-true transition.
 * getNetworkType caches a "wifi" or "2g".."5g" label in netType, which the receiver and onLost
 * clear, and permission checks go through hasPermission.
 */
package com.talmetec.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talmetec.log.Logger;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class NetworkMonitor {

    private Context context;
    private NetworkChangeCallback callback;
    private ConnectivityReceiver receiver;
    /**
     * Only granted permissions are stored, so a denied permission is checked again on every call.
     */
    private final Set<String> grantedPermissions = new HashSet<>();
    private String netType;
    /**
     * Shared by both listeners; it decides whether a connectivity event is a new connection.
     */
    private boolean connected = false;

    private static NetworkMonitor instance;

    /**
     * Lazily creates the single instance; init must run on it before any method that reads
     * context.
     */
    public static NetworkMonitor getInstance() {
        if(instance==null){
            instance = new NetworkMonitor();
        }
        return instance;
    }

    private NetworkMonitor() {
    }

    public void init(Context ctx){
        this.context = ctx;
        registerListener();
    }

    /**
     * Forwards to SdkEnvironment.onNetworkAvailable; both listeners call it only on a new
     * connection, and registerListener also calls it once at registration below Lollipop.
     */
    public static void onConnectionAvailable() {
        SdkEnvironment.getInstance().onNetworkAvailable();
    }

    public void registerListener() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // connected is not set here, so the receiver's first connected broadcast still
                // counts as a transition.
                boolean isConnected = getInstance().isNetworkConnected();
                if (isConnected) {
                    onConnectionAvailable();
                }
                if (null == receiver) {
                    receiver = new ConnectivityReceiver();
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(receiver, intentFilter);
                Logger.warn("Register BroadcastReceiver");
            } else {
                if (null == callback) {
                    callback = new NetworkChangeCallback();
                }
                // A request built with nothing added; each callback recomputes connectivity itself
                // rather than trusting the reported network.
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                NetworkRequest request = builder.build();
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null != connMgr) {
                    connMgr.registerNetworkCallback(request, callback);
                    Logger.warn("Register ConnectivityManager");
                }
            }
        } catch (Exception e) {
            // Registration failures, such as a null context before init, are logged and leave the
            // monitor without a listener.
            Logger.error(e.getMessage());
        }
    }

    public void resetNetType() {
        this.netType = null;
    }

    public boolean hasPermission(String permission) {

        try {
            if (grantedPermissions.contains(permission)) {
                return true;
            }

            Class<?> cls = null;
            try {
                cls = Class.forName("androidx.core.content.ContextCompat");
            } catch (Exception ex) {
            }
            if (null == cls) {
                try {
                    cls = Class.forName("android.support.v4.content.ContextCompat");
                } catch (Exception ex) {
                }
            }
            // With neither ContextCompat class on the classpath the check cannot run, so the
            // permission is assumed and cached as granted.
            if (null == cls) {
                grantedPermissions.add(permission);
                return true;
            }
            Method selfPermissionMethod = cls.getMethod("checkSelfPermission", Context.class, String.class);
            // Called reflectively as a static method, hence the null receiver; the result is
            // compared with PERMISSION_GRANTED.
            int permissionResult = (int) selfPermissionMethod.invoke(null, context, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                Logger.warn("You can fix this by adding the following to your AndroidManifest.xml file:\n"
                        + "<uses-permission android:name=\"" + permission + "\" />");
                return false;
            } else {
                grantedPermissions.add(permission);
                return true;
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        // A reflection or invocation failure also reports true, but unlike the missing-class case
        // it is not cached.
        return true;
    }

    public String getNetworkType() {

        // A cached label short-circuits; resetNetType clears netType, so a network change makes
        // the next call query the system again.
        if (StringUtil.isNotEmpty(netType)) {
            return netType;
        }
        // Without ACCESS_NETWORK_STATE nothing is queried, and whatever netType holds is returned
        // unchanged.
        if(!hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
            if(Logger.isDebugEnabled()) {
                Logger.debug("获取网络类型，当前不存在ACCESS_NETWORK_STATE" + netType);
            }
            return netType;
        }

        try {
            boolean wifiConnected = false;
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connMgr) {
                boolean isConnected = isConnected(connMgr);
                // Offline, netType is returned without being updated.
                if (!isConnected) {
                    if(Logger.isDebugEnabled()) {
                        Logger.debug("获取网络类型，当前网络不可用" + netType);
                    }
                    return netType;
                }
                wifiConnected = isWifiConnected(connMgr);
                if (wifiConnected) {
                    netType = "wifi";
                    if(Logger.isDebugEnabled()) {
                        Logger.debug("获取网络类型，当前返回WIFI状态:" + netType);
                    }
                    return netType;
                }
            }


            // Reached when not on wifi, and also when connMgr is null, in which case the pre-R
            // fallback inside mobileNetworkGeneration skips NetworkInfo.
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String mobileNetworkType = mobileNetworkGeneration(telephonyManager, connMgr);
            // The mobile label is cached even when it is "", as with an unknown type on R and
            // later.
            netType = mobileNetworkType;

            if(Logger.isDebugEnabled()) {
                Logger.debug("获取网络类型，当前获取到的移动网络状态:" + netType);
            }


        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return netType;
    }

    public boolean isNetworkConnected() {

        if(!hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
            return false;
        }

        try {
            ConnectivityManager connMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null connMgr makes isConnected return false.
            return isConnected(connMgr);
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return false;
        }

    }

    private boolean isConnected(ConnectivityManager connMgr) {
        // This local shadows the connected field, so the check never changes the shared listener
        // state.
        boolean connected = false;
        if (null != connMgr) {
            // From M the active network's capabilities decide; earlier releases use
            // NetworkInfo.isConnected of the active network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connMgr.getActiveNetwork();
                if (null != network) {
                    NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
                    if(capabilities != null) {
                        connected = isCapabilityUsable(capabilities);
                    }
                }
            } else {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if ((networkInfo != null) && (networkInfo.isConnected())) {
                    connected = true;
                }
            }
        }
        return connected;
    }

    public boolean isCapabilityUsable(NetworkCapabilities capabilities) {
        if(capabilities != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Any one of these transports, or a validated capability on some other transport,
                // is enough; below Lollipop the method returns false.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || capabilities.hasTransport(7)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    return true;
                }
            }
        }
        return false;
    }
    private boolean isWifiConnected(ConnectivityManager connMgr) {


        // From M only an active network with the wifi transport counts, so a phone on cellular
        // with wifi off returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connMgr.getActiveNetwork();
            if (network == null) return false;
            NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
            if (capabilities == null) return false;
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } else {
            NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Before M the wifi NetworkInfo is read whether or not it is the active network, and
            // connecting counts as connected.
            return (wifiInfo != null && wifiInfo.isConnectedOrConnecting());
        }
    }

    private String mobileNetworkGeneration(TelephonyManager telephonyManager, ConnectivityManager connMgr) {
        String networkGen = "";
        // Starts as unknown, so a null TelephonyManager or a failing getNetworkType leads to the
        // fallback below.
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        if (null != telephonyManager) {

            // From R on, getDataNetworkType needs READ_PHONE_STATE or carrier privileges.
            // Otherwise getNetworkType is tried, and if it throws the type stays unknown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && (hasPermission("android.permission.READ_PHONE_STATE") || telephonyManager.hasCarrierPrivileges())) {
                networkType = telephonyManager.getDataNetworkType();
            } else {
                try {
                    networkType = telephonyManager.getNetworkType();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

        }
        // On R and later an unknown type ends in "". Earlier releases fall back to the active
        // NetworkInfo subtype.
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(Logger.isDebugEnabled()) {
                    Logger.debug("在 Android 11 平台上，没有 READ_PHONE_STATE 权限时:" + networkType);
                }
                return "";
            }else {
                if (null != connMgr) {
                    NetworkInfo info = connMgr.getActiveNetworkInfo();
                    if (null != info) {
                        // Used only before R, when telephony gave no type; a subtype outside the
                        // cases below yields "" from the default branch.
                        networkType = info.getSubtype();
                    }
                }
            }
        }

        if(Logger.isDebugEnabled()) {
            Logger.debug("当前获取到的网络状态值:" + networkType);
        }
        // Maps the type to a generation label: NETWORK_TYPE_HSPAP gives "3g" and NETWORK_TYPE_NR
        // gives "5g".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT: // CDMA
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkGen = "2g";
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkGen = "3g";
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE carrier aggregation
                networkGen = "4g";
                break;

            case TelephonyManager.NETWORK_TYPE_NR:
                networkGen = "5g";
                break;

            // NETWORK_TYPE_UNKNOWN and any unlisted type end here as "", which getNetworkType
            // still caches.
            default:
                networkGen = "";
                break;
        }
        return networkGen;
    }

    private class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Connectivity is re-evaluated for the active network rather than the one passed in,
            // so a second network appearing while already connected fires nothing.
            boolean isConnected = isNetworkConnected();
            if (isConnected) {
                if (!connected) {
                    connected = true;
                    onConnectionAvailable();
                }
            } else {
                if (connected) {
                    connected = false;
                }
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // Any lost network clears the flag and the cached type, even if another network is
            // still up, so a later onAvailable counts as a new connection.
            connected = false;
            resetNetType();
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Clearing first makes any getNetworkType after this broadcast query the system again.
            resetNetType();
            boolean isConnected = isNetworkConnected();
            // Same transition rule as the callback: onConnectionAvailable fires only when going
            // from disconnected to connected.
            if (isConnected) {
                if (!connected) {
                    connected = true;
                    onConnectionAvailable();
                }
            } else {
                if (connected) {
                    connected = false;
                }
            }
        }
    }
}
