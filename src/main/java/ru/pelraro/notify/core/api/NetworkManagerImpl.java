/*
 * Checks the host's network sync policy against the current network before each HTTP connection.
 * It also reports on connectivity, the Wi-Fi name and a system proxy. getConnectionBuilder reads
 * the active network from ConnectivityManager and refuses with ClientException(NETWORK_DISABLED)
 * when the policy forbids the connection. Otherwise it returns a ConnectionBuilder carrying the
 * socket factory provider and the policy's interceptor. The policy is asked for its mode on every
 * call rather than once at construction.
 */
package ru.pelraro.notify.core.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;

import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.ConnectionBuilder;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.SocketFactoryProvider;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * Opens HTTP connections as the host's network sync mode allows.
 */
final class NetworkManagerImpl implements NetworkManager {
    private static final String TAG = "NetworkManager";

    private final Context context;
    private final ApplicationModule.NetworkPolicyConfig policy;
    private final SocketFactoryProvider socketFactoryProvider;

    NetworkManagerImpl(Context context, MessageBus messageBus,
                       ApplicationModule.NetworkPolicyConfig policy, SocketFactoryProvider socketFactoryProvider) {
        this.context = context;
        this.policy = policy;
        this.socketFactoryProvider = socketFactoryProvider;
    }

    /**
     * Needs no bus messages.
     */
    @Override
    public void initialize() {
    }

    @Override
    public ConnectionBuilder getConnectionBuilder(String url) throws IOException, ClientException {
        // The active network is read even for modes that ignore it. Only WIFI_ONLY looks at info.
        final NetworkInfo info = getActiveNetwork();
        switch (policy.getNetworkSyncMode()) {
            case DISABLED:
                throw new ClientException("Network sync is disabled", ClientException.ClientReason.NETWORK_DISABLED);
            case WIFI_ONLY:
                // With no active network, the type check counts the device as not on Wi-Fi. So
                // under WIFI_ONLY an offline device is refused here instead of failing later on
                // connect.
                if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                    throw new ClientException("Network sync is allowed over Wi-Fi only", ClientException.ClientReason.NETWORK_DISABLED);
                }
                break;
            case CELLULAR_IF_NOT_METERED:
                final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // This case never looks at info, so an offline device passes the check. If the
                // ConnectivityManager cannot be obtained, the connection is allowed.
                if (manager != null && manager.isActiveNetworkMetered()) {
                    throw new ClientException("Network sync is not allowed on a metered network", ClientException.ClientReason.NETWORK_DISABLED);
                }
                break;
            // Any other mode sets no network limit.
            default:
                break;
        }
        return new ConnectionBuilder(url, socketFactoryProvider, policy.getNetworkSyncInterceptor());
    }

    private NetworkInfo getActiveNetwork() {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    @Override
    public boolean hasNetwork() {
        final NetworkInfo info = getActiveNetwork();
        // An active network that is still connecting, or is disconnected, counts as no network.
        return info != null && info.isConnected();
    }

    /**
     * The Wi-Fi network name, or null when not on Wi-Fi or it cannot be read.
     */
    @Override
    public String getNetworkName() {
        final NetworkInfo info = getActiveNetwork();
        // Only Wi-Fi has a name in this method. For mobile data, or with no network, the method
        // returns null before it touches WifiManager.
        if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        try {
            final WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifi == null ? null : wifi.getConnectionInfo();
            return wifiInfo == null ? null : wifiInfo.getSSID();
        } catch (SecurityException e) {
            FileLog.e(TAG, "No permission to read the Wi-Fi name", e);
            return null;
        }
    }

    @Override
    public void testNetwork() {
        FileLog.d(TAG, "network available: %s, proxy: %s", hasNetwork(), hasProxy());
    }

    @Override
    public boolean hasProxy() {
        // Only the JVM http.proxyHost property is checked. A proxy set only as https.proxyHost, or
        // through the system network settings, is not seen.
        return System.getProperty("http.proxyHost") != null;
    }
}
