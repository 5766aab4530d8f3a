/*
 * Holds one button that clears proxy settings through WifiProxyChanger while showing a loading
 * animation and a "Cleaning" label. Clearing runs synchronously in the click handler. A fixed
 * 3-second delay then restores the label and icon and shows a toast that reports success, or
 * failure if anything in the clearing block threw.
 */
package ml.vikisoft.allcountryvpn;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ml.vikisoft.allcountryvpn.proxy.wifi.WifiProxyChanger;

public class MainActivityFragmentSetting extends Fragment {

    private View rootView;
    private Activity activity;
    private Button clearButton;
    private ImageView loading;

    public MainActivityFragmentSetting() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (Activity) getContext();
        rootView = inflater.inflate(R.layout.fragment_main_setting, container, false);
        init();
        return rootView;
    }

    private void init() {

        loading = rootView.findViewById(R.id.loading);
        clearButton = rootView.findViewById(R.id.clearButton);

        rootView.findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Becomes true only if every step in the try block finishes. Any exception,
                // including one from the animation setup, is swallowed and leaves it false.
                boolean cleared = false;
                try {
                    clearButton.setText("Cleaning");
                    loading.setImageResource(R.drawable.net_loading_fram);
                    // The cast assumes net_loading_fram is an animation drawable; if it is not,
                    // the ClassCastException is caught below and the failure toast is shown.
                    AnimationDrawable netLoading = (AnimationDrawable) loading.getDrawable();
                    netLoading.start();
                    // This runs on the main thread before the delay is scheduled, so the 3 seconds
                    // count from when clearing has finished.
                    WifiProxyChanger.clearProxySettings(activity);
                    cleared = true;
                } catch (Exception e) {
                }
                // The flag is copied into a final local so the delayed Runnable can read it.
                final boolean done = cleared;

                // A Handler created here is bound to the main thread's looper, so the restore runs
                // on the UI thread. Setting the disconnect image replaces the animated drawable.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearButton.setText("Clear All");
                        loading.setImageResource(R.drawable.net_circle_disconnect);
                        Toast.makeText(activity,done ? "Clear All Proxy Setting Successfully" : "Something went wrong",Toast.LENGTH_LONG).show();
                    }
                }, 3000);

            }
        });

    }
}
