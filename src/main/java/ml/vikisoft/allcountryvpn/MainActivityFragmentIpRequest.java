/*
 * Sends a support request built from a country picked in a spinner plus a typed email and message.
 * On tap, only the email is validated; the three values are then POSTed as JSON with the auth
 * token, and the outcome is shown in a toast. OkHttp runs the callbacks off the main thread, so
 * each one hops back through runOnUiThread before touching views. A non-cancelable progress dialog
 * covers the form from submit until one of the two callbacks cancels it.
 */
package ml.vikisoft.allcountryvpn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ml.vikisoft.allcountryvpn.service.CountryCodes;
import ml.vikisoft.allcountryvpn.service.StaticContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivityFragmentIpRequest extends Fragment {

    private View rootView;
    private Activity activity;

    public MainActivityFragmentIpRequest() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (Activity) getContext();
        rootView = inflater.inflate(R.layout.fragment_main_ip_request, container, false);
        init();
        return rootView;
    }

    private void init() {

        // A single dialog serves the click handler and both network callbacks.
        final ProgressDialog progressDialog = new ProgressDialog(activity);

        final Spinner user_country = rootView.findViewById(R.id.user_country);
        final EditText user_email = rootView.findViewById(R.id.user_email);
        final EditText user_content = rootView.findViewById(R.id.user_content);

        progressDialog.setMessage("Processing...");
        // Because it cannot be dismissed by the user, it stays up until a callback cancels it,
        // which blocks a second submit while one is pending.
        progressDialog.setCancelable(false);

        // The spinner is filled with the names returned by CountryCodes.getCountryName().
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new CountryCodes().getCountryName());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        user_country.setAdapter(dataAdapter);

        rootView.findViewById(R.id.save_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The name field is built from the chosen country rather than typed, e.g. "Canada"
                // gives "acvpn{Canada}".
                String user_name = "acvpn{" + user_country.getSelectedItem().toString() + "}";
                String user_mail = user_email.getText().toString();
                String user_mess = user_content.getText().toString();

                // The flag stays 1 only if validation passes. Only the email is checked here, so
                // an empty message is sent as-is.
                int ok = 1;

                if (!isValidEmailAddress(user_mail)) {
                    user_email.setError("Invalid email");
                    ok = 0;
                }

                if (ok != 0) {
                    progressDialog.show();

                    Map<String, String> map = new HashMap<>();
                    map.put("name", user_name);
                    map.put("email", user_mail);
                    // The prefix is prepended to the typed text, e.g. "hi" is sent as
                    // "acvpn=>>hi".
                    map.put("message", "acvpn=>>" + user_mess);

                    // The body is the Gson JSON of the three keys, and the Authorization header
                    // carries StaticContext.TOKEN. The path is appended with concat, so URL must
                    // end with a slash to form a valid endpoint.
                    Request request = new Request.Builder().header("Authorization", StaticContext.TOKEN)
                            .url(StaticContext.URL.concat("api/support/post"))
                            .post(RequestBody.create(MediaType.parse("application/json"),
                                    new Gson().toJson(map))).build();

                    OkHttpClient client = new OkHttpClient();
                    // enqueue returns immediately; exactly one of the two callbacks runs later on
                    // an OkHttp worker thread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.cancel();

                                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Only the status is needed, so it is read and the response is closed
                            // on the worker thread before the UI hop. Any 2xx code counts as
                            // accepted.
                            final boolean accepted = response.isSuccessful();
                            response.close();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.cancel();
                                    if (!accepted) {
                                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The text inputs are cleared only on success; the spinner
                                    // keeps its selection.
                                    user_email.setText("");
                                    user_content.setText("");
                                    Toast.makeText(activity, "Request successfully", Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    });
                }
            }
        });
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }
}
