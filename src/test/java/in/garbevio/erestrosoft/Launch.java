/*
 * Runs WebActivity under Robolectric with intent extras and an optional session taken from system
 * properties, so the screen can be driven against a live backend from the command line. When a
 * session is given, it plants the PHPSESSID cookie before setup. It then pumps the main looper
 * until the activity logs an answer, and prints the URL the WebView last loaded.
 */
package in.garbevio.erestrosoft;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app's document screen as its host would: run as
 * mvn -q test -Dtest=Launch -Dbackend.url=... -Dsession=... -Dpdf_url=... -Dtrn_id=...
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws InterruptedException {
        // Sends the Log output that Robolectric captures to the console so the run can be
        // followed.
        ShadowLog.stream = System.out;
        Intent intent = new Intent()
                .putExtra("pdf_url", System.getProperty("pdf_url"))
                .putExtra("trn_id", System.getProperty("trn_id"))
                .putExtra("comp_id", System.getProperty("comp_id"));
        // The activity object exists before setup() runs onCreate, so its backendUrl can key the
        // cookie before any request is made.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent);
        String session = System.getProperty("session");
        if (session != null) {
            // As the login page would have left it.
            CookieManager.getInstance().setCookie(controller.get().backendUrl, "PHPSESSID=" + session);
        }
        WebActivity activity = controller.setup().get();
        // Waits at most 100 rounds of 50 ms, about five seconds, and skips the loop without a
        // session. Each round idles the paused main looper so that results posted from the
        // background request are delivered.
        for (int i = 0; session != null && i < 100 && !answered(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        WebView web = activity.findViewById(R.id.web);
        System.out.println("Page loaded: " + shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Counts as answered once WebActivity has logged an error-level message or one starting with
     * "Got comp_id".
     */
    private static boolean answered() {
        return ShadowLog.getLogsForTag("WebActivity").stream()
                .anyMatch(log -> log.type == Log.ERROR || log.msg.startsWith("Got comp_id"));
    }
}
