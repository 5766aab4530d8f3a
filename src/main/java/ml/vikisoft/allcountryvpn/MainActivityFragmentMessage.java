/*
 * Collects a name, email and message, checks all three, and POSTs them as JSON with the auth token
 * to the same support endpoint used by the IP request form. Every check runs on each tap, so each
 * invalid field shows its own error at once. The network callbacks arrive off the main thread and
 * return to it via runOnUiThread; the non-cancelable progress dialog stays up until either
 * callback cancels it.
 */
package ml.vikisoft.allcountryvpn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ml.vikisoft.allcountryvpn.service.StaticContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivityFragmentMessage extends Fragment {

    private View rootView;
    private Activity activity;

    public MainActivityFragmentMessage() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (Activity) getContext();
        rootView = inflater.inflate(R.layout.fragment_main_message, container, false);
        init();
        return rootView;
    }

    private void init() {

        // One dialog shared by the click handler and both callbacks; it is non-cancelable, so only
        // a callback can close it.
        final ProgressDialog progressDialog = new ProgressDialog(activity);

        final EditText user_content = rootView.findViewById(R.id.user_content);
        final EditText user_email = rootView.findViewById(R.id.user_email);
        final EditText user_name = rootView.findViewById(R.id.user_name);

        progressDialog.setMessage("Posting...");
        progressDialog.setCancelable(false);

        rootView.findViewById(R.id.save_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String user_name_string = user_name.getText().toString();
                String user_mail = user_email.getText().toString();
                String user_mess = user_content.getText().toString();
                // Any failing check sets this flag to 0 without stopping, so later fields are
                // still validated and marked.
                int ok = 1;
                // Names shorter than 5 characters are rejected, e.g. "Ann" gets the error.
                if (user_name_string.length() < 5) {
                    user_name.setError("At least 5 char");
                    ok = 0;
                }

                if (!isValidEmailAddress(user_mail)) {
                    user_email.setError("Invalid email");
                    ok = 0;
                }

                // The 20-character minimum applies to the typed text before the prefix is added
                // below.
                if (user_mess.length() < 20) {
                    user_content.setError("At least 20 char");
                    ok = 0;
                }

                if (ok != 0) {
                    progressDialog.show();

                    Map<String, String> map = new HashMap<>();
                    map.put("name", user_name_string);
                    map.put("email", user_mail);
                    // The message is stored with the "acvpn=>>" prefix, e.g. a typed "hello" is
                    // sent as "acvpn=>>hello".
                    map.put("message", "acvpn=>>" + user_mess);

                    // Same endpoint and header as the IP request form; StaticContext.URL needs a
                    // trailing slash for the concat to form the path.
                    Request request = new Request.Builder().header("Authorization", StaticContext.TOKEN)
                            .url(StaticContext.URL.concat("api/support/post"))
                            .post(RequestBody.create(MediaType.parse("application/json"),
                                    new Gson().toJson(map))).build();

                    OkHttpClient client = new OkHttpClient();
                    // The request runs asynchronously, and its callbacks fire on a worker thread.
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
                            // The 2xx check is made and the response closed before posting to the
                            // UI thread, so only a boolean crosses threads.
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
                                    // All three fields are emptied only after an accepted
                                    // response, so a failure leaves the input for a retry.
                                    user_name.setText("");
                                    user_email.setText("");
                                    user_content.setText("");
                                    Toast.makeText(activity, "Success", Toast.LENGTH_SHORT).show();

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
