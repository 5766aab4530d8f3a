/*
 * Drives the message and IP request forms against a MockWebServer. Each test starts the server,
 * builds the activity, then points StaticContext.URL at it; the tests check the recorded post, the
 * field errors, the toast and whether the fields were cleared. Results come back off the main
 * thread and reach the views only when the main looper runs, so toasts are awaited by polling.
 */
package ml.vikisoft.allcountryvpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import ml.vikisoft.allcountryvpn.service.StaticContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportFormsTest {

    /**
     * JUnit makes a new instance per test method, so each test gets its own server, port and
     * answer queue.
     */
    private final MockWebServer backend = new MockWebServer();
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        backend.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // after the list's flags are asked for, so that the backend sees the forms' posts alone
        StaticContext.URL = backend.url("/").toString();
    }

    @After
    public void stop() throws Exception {
        backend.shutdown();
    }

    @Test
    public void aValidMessageIsPostedThenTheFormIsCleared() throws Exception {
        // MockWebServer answers in queue order, so each post a test expects to succeed needs its
        // own queued answer.
        backend.enqueue(new MockResponse().setBody("{}"));
        fillMessage("Jane Doe", "jane@example.com", "Please add servers in Norway.");

        // The form prefixes the message with acvpn=>>, while name and email go through unchanged.
        assertPosted("Jane Doe", "jane@example.com", "acvpn=>>Please add servers in Norway.");
        assertEquals("Success", awaitToast());
        assertEquals("", text(R.id.user_name));
        assertEquals("", text(R.id.user_email));
        assertEquals("", text(R.id.user_content));
    }

    @Test
    public void invalidMessageFieldsShowTheirErrorsAndNothingIsSent() {
        // Each field fails by a small margin: a four-letter name against the five minimum, an
        // email with no top-level domain, and a 19-character message against the 20 minimum.
        fillMessage("Jane", "jane@example", "Nineteen characters");

        assertEquals("At least 5 char", error(R.id.user_name));
        assertEquals("Invalid email", error(R.id.user_email));
        assertEquals("At least 20 char", error(R.id.user_content));
        // Nothing reached the server, so validation runs before any post.
        assertEquals(0, backend.getRequestCount());
    }

    @Test
    public void anUnreachableBackendGivesSomethingWentWrong() throws Exception {
        // With the server down the connection fails, and the form answers with the same toast as
        // for an error status and keeps its input.
        backend.shutdown();
        fillMessage("Jane Doe", "jane@example.com", "Please add servers in Norway.");

        assertEquals("Something went wrong", awaitToast());
        assertEquals("jane@example.com", text(R.id.user_email));
    }

    @Test
    public void anErrorStatusKeepsEachFormAndGivesSomethingWentWrong() throws Exception {
        backend.enqueue(new MockResponse().setResponseCode(500));
        fillMessage("Jane Doe", "jane@example.com", "Please add servers in Norway.");
        assertEquals("Something went wrong", awaitToast());
        assertEquals("jane@example.com", text(R.id.user_email));

        // Clears the last toast so awaitToast waits for the new one instead of returning the old
        // text at once.
        ShadowToast.reset();
        backend.enqueue(new MockResponse().setResponseCode(401));
        // The IP request form is a new fragment, so its email field is looked up again under the
        // same id.
        open(R.id.ip_request);
        ((EditText) activity.findViewById(R.id.user_email)).setText("jane@example.com");
        activity.findViewById(R.id.save_now).performClick();
        assertEquals("Something went wrong", awaitToast());
        assertEquals("jane@example.com", text(R.id.user_email));
    }

    @Test
    public void anIpRequestPostsTheChosenCountryThenClearsTheForm() throws Exception {
        backend.enqueue(new MockResponse().setBody("{}"));
        open(R.id.ip_request);
        Spinner country = activity.findViewById(R.id.user_country);
        // The position is found by item text, so the adapter must hold the exact string Canada.
        country.setSelection(((ArrayAdapter<String>) country.getAdapter()).getPosition("Canada"));
        ((EditText) activity.findViewById(R.id.user_email)).setText("bad address");
        activity.findViewById(R.id.save_now).performClick();
        assertEquals("Invalid email", error(R.id.user_email));
        assertEquals(0, backend.getRequestCount());

        ((EditText) activity.findViewById(R.id.user_email)).setText("jane@example.com");
        ((EditText) activity.findViewById(R.id.user_content)).setText("More servers");
        activity.findViewById(R.id.save_now).performClick();

        // The chosen country goes into the name field as acvpn{Canada}, and the content gets the
        // same prefix as in the message form.
        assertPosted("acvpn{Canada}", "jane@example.com", "acvpn=>>More servers");
        assertEquals("Request successfully", awaitToast());
        assertEquals("", text(R.id.user_email));
        assertEquals("", text(R.id.user_content));
    }

    private void open(int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fillMessage(String name, String email, String message) {
        // open idles the looper so the new form's views exist before they are filled; the save
        // click is not idled, and its result is read through takeRequest or awaitToast.
        open(R.id.message);
        ((EditText) activity.findViewById(R.id.user_name)).setText(name);
        ((EditText) activity.findViewById(R.id.user_email)).setText(email);
        ((EditText) activity.findViewById(R.id.user_content)).setText(message);
        activity.findViewById(R.id.save_now).performClick();
    }

    private void assertPosted(String name, String email, String message) throws InterruptedException {
        // Waits up to 10 seconds for the post, which is sent from another thread; after the
        // timeout the request is null and the next line throws.
        RecordedRequest request = backend.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/api/support/post", request.getPath());
        assertEquals(StaticContext.TOKEN, request.getHeader("Authorization"));
        // The body is compared as a parsed map, so field order and spacing in the JSON do not
        // matter, but any extra or missing field fails.
        assertEquals(Map.of("name", name, "email", email, "message", message),
                new Gson().fromJson(request.getBody().readUtf8(), Map.class));
    }

    private String awaitToast() throws InterruptedException {
        // Up to 100 polls of 50 ms, about five seconds, idling the main looper each time so the
        // toast posted from the response can appear.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private String error(int id) {
        // String.valueOf turns a missing error into the text null, so the assertion reports a
        // mismatch instead of throwing.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }
}
