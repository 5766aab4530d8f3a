/*
 * Prints what it finds rather than asserting, so it passes whatever the screen or backend shows.
 * Work done off the main thread only reaches the views once the main looper runs, so each wait in
 * idle is a real sleep followed by draining that looper.
 */
package ml.vikisoft.allcountryvpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import ml.vikisoft.allcountryvpn.service.StaticContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example, with Robolectric as the app's host: launches the app's launcher activity,
 * prints what its first screen shows, writes its picture to target/first-screen.png, then sends
 * one support message. mvn -B test -Dtest=Launch [-Dbackend=http://localhost:8080/]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        // Set before the activity starts, so requests made from creation on already go to the
        // chosen backend.
        StaticContext.URL = System.getProperty("backend", StaticContext.URL);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() creates, starts, resumes and shows the activity, so its views are laid out
        // before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Three seconds of real time let asynchronous work finish before the rows are read and the
        // screen is captured.
        idle(3000);

        System.out.println(((TextView) activity.findViewById(R.id.counter)).getText());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // getChildCount counts only the rows laid out on screen, so a long list prints just its
        // visible part.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.country_name)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // Drawing needs the NATIVE graphics mode set on the class; the qualifiers give 360 by 640
        // dp at xhdpi, which is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // there.
        try (OutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/first-screen.png");

        activity.findViewById(R.id.message).performClick();
        // idle(0) runs the transaction the click committed, so the message form's fields exist
        // before they are looked up.
        idle(0);
        ((EditText) activity.findViewById(R.id.user_name)).setText("Example user");
        ((EditText) activity.findViewById(R.id.user_email)).setText("user@example.com");
        ((EditText) activity.findViewById(R.id.user_content)).setText("Please add servers in Norway.");
        activity.findViewById(R.id.save_now).performClick();
        // Polls up to 100 times at 100 ms, about ten seconds; if no toast has come by then, null
        // is printed.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle(100);
        }
        System.out.println("Support message sent to " + StaticContext.URL + ": " + ShadowToast.getTextOfLatestToast());
    }

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
