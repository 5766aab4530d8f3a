package ml.vikisoft.allcountryvpn.proxy.wifi;

import android.content.Context;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Sets or clears the HTTP proxy of saved Wi-Fi configurations.
 */
public class WifiProxyChanger {

    /** Sets host:port as the HTTP proxy of the connected network. */
    public static void changeWifiProxySettings(String host, int port, Context context) {
        setHttpProxy(context, ProxyInfo.buildDirectProxy(host, port), true);
    }

    /** Removes the HTTP proxy of every saved network. */
    public static void clearProxySettings(Context context) {
        setHttpProxy(context, null, false);
    }

    private static void setHttpProxy(Context context, ProxyInfo proxy, boolean connectedOnly) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int connected = wifiManager.getConnectionInfo().getNetworkId();
        for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
            if (!connectedOnly || configuration.networkId == connected) {
                configuration.setHttpProxy(proxy);
                wifiManager.updateNetwork(configuration);
            }
        }
    }
}
