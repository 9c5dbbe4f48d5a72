/*
 * Exercises WebActivity under Robolectric against a MockWebServer that takes the place of the
 * backend, handing its /app/ URL over through the backend.url system property. The tests cover
 * loading pdf_url, fetching comp_id with the session cookie, choosing the PDF link by page, each
 * failure of fetchSessionData, printing, and opening the downloaded file in the Google Docs
 * viewer. Background results are awaited by pumping the main looper.
 */
package in.garbevio.erestrosoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private final MockWebServer server = new MockWebServer();
    private String backend;

    @Before
    public void pointBackendAtServer() throws Exception {
        server.start();
        backend = server.url("/app/").toString();
        // Set before any activity is built so the activity points at the mock server. It is
        // cleared afterwards so it does not leak into other tests in the same JVM.
        System.setProperty("backend.url", backend);
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("backend.url");
        server.shutdown();
    }

    private WebActivity start(String pdfUrl) {
        return start(pdfUrl, null);
    }

    /**
     * A null compId leaves the comp_id extra null, the case where the activity starts with no
     * company id.
     */
    private WebActivity start(String pdfUrl, String compId) {
        Intent intent = new Intent().putExtra("pdf_url", pdfUrl).putExtra("trn_id", "T1").putExtra("comp_id", compId);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about five seconds, idling the main looper each
     * round. It returns quietly on timeout and leaves the following assertion to fail.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void opensDocumentScreenAndLoadsPdfUrl() {
        WebActivity activity = start(backend + "print?trn_id=T1");

        WebView web = activity.findViewById(R.id.web);
        assertEquals(backend + "print?trn_id=T1", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().supportZoom());
    }

    @Test
    public void sessionCompIdReachesKotDownload() throws Exception {
        // The space in "C 1" checks that the id is percent-encoded as %20 when appended to the
        // URL.
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"comp_id\":\"C 1\"}"));
        // Two cookies are set so that the exact Cookie header assertion shows only PHPSESSID is
        // forwarded, not the whole cookie string.
        CookieManager.getInstance().setCookie(backend, "a=1");
        CookieManager.getInstance().setCookie(backend, "PHPSESSID=s1");
        WebActivity activity = start(backend + "print-kot?trn_id=T1");

        // The bounded wait makes a missing request fail the test instead of hanging it.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/app/getCompId.php", request.getPath());
        assertEquals("PHPSESSID=s1", request.getHeader("Cookie"));
        idleUntil(() -> activity.comp_id != null);
        assertEquals(backend + "print-kot?trn_id=T1&comp_id=C%201", activity.pdfUrl);

        // A print-kot page maps to print-kot-pdf and keeps trn_id and the encoded comp_id.
        activity.findViewById(R.id.btnDownload).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(backend + "print-kot-pdf?trn_id=T1&comp_id=C%201", opened.getDataString());
    }

    @Test
    public void otherPageDownloadsPrintPdfAndNoCookieSendsNoRequest() {
        // The id comes from the intent and no cookie is set, so the server must see no request at
        // all.
        WebActivity activity = start(backend + "print?trn_id=T1", "C2");

        activity.findViewById(R.id.btnDownload).performClick();
        assertEquals(backend + "print-pdf?trn_id=T1&comp_id=C2", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(0, server.getRequestCount());

        // With neither a comp_id extra nor a session cookie, nothing fills in the id, so the
        // download shows a toast instead of starting an activity.
        WebActivity withoutId = start(backend + "print?trn_id=T1");
        withoutId.findViewById(R.id.btnDownload).performClick();
        assertNull(shadowOf(withoutId).getNextStartedActivity());
        assertEquals("Company id not loaded yet. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fetchSessionDataReportsEachError() throws Exception {
        // No cookie is set, so the activity makes no request of its own, and the three queued
        // responses serve the direct fetch calls in order.
        WebActivity activity = start(backend + "print?trn_id=T1");
        server.enqueue(new MockResponse().setBody("{\"status\":\"error\",\"message\":\"Invalid session\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("<html>"));

        // The error body yields its message, the 500 yields its reason phrase, "<html>" fails
        // parsing, and once the server is shut down the connection fails with a network error.
        assertEquals("error:Invalid session", fetch(activity));
        assertEquals("error:HTTP error: Server Error", fetch(activity));
        assertTrue(fetch(activity).startsWith("error:JSON parsing error: "));
        server.shutdown();
        assertTrue(fetch(activity).startsWith("error:Network error: "));
    }

    /**
     * Returns the first callback result. If none arrives within about five seconds, get(0) throws.
     */
    private static String fetch(WebActivity activity) throws InterruptedException {
        List<String> results = new ArrayList<>();
        activity.fetchSessionData("s1", new WebActivity.SessionDataCallback() {
            @Override
            public void onSuccess(String compId) {
                results.add("success:" + compId);
            }

            @Override
            public void onError(String errorMessage) {
                results.add("error:" + errorMessage);
            }
        });
        idleUntil(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void printHandsThePageToPrintManager() {
        WebActivity activity = start(backend + "print?trn_id=T1");

        // A PrintManager log entry naming android.software.print is taken as proof that the click
        // reached PrintManager.
        activity.findViewById(R.id.btnPrint).performClick();
        assertTrue(ShadowLog.getLogsForTag("PrintManager").stream()
                .anyMatch(log -> log.msg.contains("android.software.print")));
    }

    @Test
    public void openPdfInGoogleDocsNeedsTheDownloadedFile() throws Exception {
        WebActivity activity = start(backend + "print?trn_id=T1");

        activity.openPdfInGoogleDocs(activity);
        assertEquals("PDF file not found. Please download it first.", ShadowToast.getTextOfLatestToast());

        // The file is expected as print.pdf in the app's external Downloads directory. The
        // non-short-circuit | runs both calls and passes if either one creates something.
        File pdf = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "print.pdf");
        assertTrue(pdf.getParentFile().mkdirs() | pdf.createNewFile());
        activity.openPdfInGoogleDocs(activity);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://docs.google.com/gview?embedded=true&url=file://" + pdf.getPath(), opened.getDataString());
        // The flags must equal exactly NO_HISTORY, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, opened.getFlags());
    }
}
