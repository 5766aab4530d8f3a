/*
 * Checks the activity against the bundled countries.json: the list counts, expanding and
 * collapsing country rows, a server tap setting the Wi-Fi proxy, and the settings screen clearing
 * proxies. WifiManager here is Robolectric's shadow, so networks are saved with addNetwork and the
 * connected one is chosen through a shadow WifiInfo.
 */
package ml.vikisoft.allcountryvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WifiManager wifiManager;

    @Before
    public void start() {
        // Idling the main looper runs the list fragment's commit, so the RecyclerView and its rows
        // exist in every test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The application-wide service, the same one WifiProxyChanger fetches, so its changes can
        // be read back here.
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void opensOnTheServersListWithItsCounts() {
        // Ten country entries holding 31 servers in all; the adapter has one item per country, not
        // per server.
        assertEquals("10 countries, 31 servers", ((TextView) activity.findViewById(R.id.counter)).getText().toString());
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aTapExpandsACountryAndATapOnAnotherCollapsesIt() {
        View unitedStates = row(0);
        assertEquals("United States", ((TextView) unitedStates.findViewById(R.id.country_name)).getText().toString());
        // The click goes to the row's country_view, not to the row itself.
        unitedStates.findViewById(R.id.country_view).performClick();
        LinearLayout servers = unitedStates.findViewById(R.id.country_more_item);
        assertEquals(View.VISIBLE, servers.getVisibility());
        // assets/countries.json gives the United States the speeds 3000, 750 and 2500
        int[] icons = {R.drawable.net_signal_aaaaa, R.drawable.net_signal_aa, R.drawable.net_signal_aaaa};
        assertEquals(icons.length, servers.getChildCount());
        for (int i = 0; i < icons.length; i++) {
            View server = servers.getChildAt(i);
            // Every United States server in the asset has the type HTTP.
            assertEquals("HTTP", ((TextView) server.findViewById(R.id.proxyType)).getText().toString());
            ImageView signal = server.findViewById(R.id.networkImage);
            assertEquals(icons[i], shadowOf(signal.getDrawable()).getCreatedFromResId());
        }

        View canada = row(1);
        canada.findViewById(R.id.country_view).performClick();
        // Opening Canada closes the United States row, so at most one country is open at a time;
        // the second tap on Canada closes it too.
        assertEquals(View.GONE, servers.getVisibility());
        assertEquals(View.VISIBLE, canada.findViewById(R.id.country_more_item).getVisibility());
        canada.findViewById(R.id.country_view).performClick();
        assertEquals(View.GONE, canada.findViewById(R.id.country_more_item).getVisibility());

        // a row recycled for another country shows it collapsed
        unitedStates.findViewById(R.id.country_view).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Rebinds the still open United States holder to position 9, as scrolling would; its
        // server panel must be hidden so the open state does not carry over to the tenth country.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(unitedStates), 9);
        assertEquals(View.GONE, servers.getVisibility());
    }

    @Test
    public void aTapOnAServerSetsItAsTheConnectedNetworksProxy() {
        // Two saved networks without a proxy; only the first is then made the connected one.
        int connected = saveNetwork(null);
        int other = saveNetwork(null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(connected);
        shadowOf(wifiManager).setConnectionInfo(info);

        // Expanding first lays out the server views; child 0 is the first United States server in
        // the asset.
        row(0).findViewById(R.id.country_view).performClick();
        ((LinearLayout) row(0).findViewById(R.id.country_more_item)).getChildAt(0).performClick();

        ProxyInfo proxy = network(connected).getHttpProxy();
        assertEquals("us1.proxy.app-backend.example", proxy.getHost());
        assertEquals(8080, proxy.getPort());
        // The other network keeps its null proxy because changeWifiProxySettings passes
        // connectedOnly as true.
        assertNull(network(other).getHttpProxy());
        assertEquals("Proxy set to us1.proxy.app-backend.example:8080", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearAllRemovesTheProxyOfEverySavedNetwork() {
        // Both networks start with a proxy, so clearing can be seen on each.
        int home = saveNetwork(ProxyInfo.buildDirectProxy("proxy.example", 3128));
        int office = saveNetwork(ProxyInfo.buildDirectProxy("proxy.example", 8080));
        activity.findViewById(R.id.setting).performClick();
        // Runs the transaction that shows the settings fragment, so clearButton exists.
        shadowOf(Looper.getMainLooper()).idle();

        Button clear = activity.findViewById(R.id.clearButton);
        clear.performClick();
        // Right after the click the button shows the busy text and the animation runs, yet both
        // proxies are already gone: the clearing itself happens at once and only the feedback is
        // delayed.
        assertEquals("Cleaning", clear.getText().toString());
        assertTrue(((AnimationDrawable) ((ImageView) activity.findViewById(R.id.loading)).getDrawable()).isRunning());
        assertNull(network(home).getHttpProxy());
        assertNull(network(office).getHttpProxy());

        // Three seconds of simulated time let the fragment's delayed reset run, restoring the
        // label and showing the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Clear All", clear.getText().toString());
        assertEquals("Clear All Proxy Setting Successfully", ShadowToast.getTextOfLatestToast());
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // makes this throw a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int saveNetwork(ProxyInfo proxy) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.setHttpProxy(proxy);
        // addNetwork returns the id that the tests later compare with networkId.
        return wifiManager.addNetwork(configuration);
    }

    private WifiConfiguration network(int networkId) {
        for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
            if (configuration.networkId == networkId) {
                return configuration;
            }
        }
        // Fails the test when no saved network has that id.
        throw new AssertionError("no network " + networkId);
    }
}
