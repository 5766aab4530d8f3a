/*
 * Reads the server list from assets/countries.json into the shared StaticContext.COUNTRIES array
 * at creation, then shows the servers list in the one container. Only the list fragment gets this
 * activity as its AddressListener: through it the fragment reports the counts shown in the counter
 * text, and a tapped server, which becomes the HTTP proxy of the connected Wi-Fi network and is
 * confirmed by a toast.
 */
package ml.vikisoft.allcountryvpn;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import ml.vikisoft.allcountryvpn.proxy.wifi.WifiProxyChanger;
import ml.vikisoft.allcountryvpn.service.Countries;
import ml.vikisoft.allcountryvpn.service.Country;
import ml.vikisoft.allcountryvpn.service.StaticContext;
import ml.vikisoft.allcountryvpn.service.abstracts.AddressListener;

/**
 * The start: loads the bundled servers, then swaps the four fragments in one container.
 */
public class MainActivity extends FragmentActivity implements AddressListener {

    private TextView counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        counter = findViewById(R.id.counter);
        // Loaded before the first showFragment call below; an unreadable asset becomes an
        // IllegalStateException, so the activity fails to start rather than run with a null array.
        try (Reader reader = new InputStreamReader(getAssets().open("countries.json"))) {
            StaticContext.COUNTRIES = new Gson().fromJson(reader, Countries[].class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The servers button's view is passed as if it were tapped, so the else branch builds the
        // list fragment.
        showFragment(findViewById(R.id.servers));
    }

    /** The buttons' onClick: shows the fragment of the tapped button. */
    public void showFragment(View button) {
        Fragment fragment;
        int id = button.getId();
        if (id == R.id.message) {
            fragment = new MainActivityFragmentMessage();
        } else if (id == R.id.ip_request) {
            fragment = new MainActivityFragmentIpRequest();
        } else if (id == R.id.setting) {
            fragment = new MainActivityFragmentSetting();
        } else {
            // Any id not matched above, the servers button included, lands here.
            fragment = new MainActivityFragmentAllAddress().addResponse(this);
        }
        // replace drops the fragment shown before, so each tap builds a fresh instance and none is
        // kept on a back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void getCountryCounter(int countries, int servers) {
        // With the bundled asset this gives "10 countries, 31 servers".
        counter.setText(countries + " countries, " + servers + " servers");
    }

    @Override
    public void getCountry(Country country) {
        WifiProxyChanger.changeWifiProxySettings(country.host, country.port, this);
        Toast.makeText(this, "Proxy set to " + country.host + ":" + country.port, Toast.LENGTH_SHORT).show();
    }
}
