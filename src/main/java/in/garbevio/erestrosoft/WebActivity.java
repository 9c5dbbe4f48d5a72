/*
 * Shows a document URL in a WebView and ties it to the company id of the backend session. onCreate
 * reads the pdf_url, trn_id and comp_id extras, takes the PHPSESSID cookie for backendUrl and
 * calls fetchSessionData, whose reply comes back on the UI thread through SessionDataCallback. The
 * fields comp_id and pdfUrl are shared: onSuccess rewrites both, and the Download listener later
 * reads them to build a PDF endpoint for an external app. Print sends the WebView's page to the
 * system print service.
 */
package in.garbevio.erestrosoft;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends AppCompatActivity {

    /**
     * Starts as the comp_id extra and takes the server's id once onSuccess runs. While it is null,
     * Download opens nothing.
     */
    String comp_id = null;
    /**
     * Holds the pdf_url extra; onSuccess appends comp_id to it, and the Download listener tests it
     * for print-kot? to pick an endpoint.
     */
    String pdfUrl = null;
    /**
     * The backend.url system property overrides the default; it needs a trailing slash, since
     * getCompId.php and the PDF paths are appended to it directly.
     */
    String backendUrl = System.getProperty("backend.url", "https://backend.example/app/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        pdfUrl = intent.getStringExtra("pdf_url");
        String trnId = intent.getStringExtra("trn_id");
        String compId = intent.getStringExtra("comp_id");
        Log.d("WebActivity", "PDF URL: " + pdfUrl);
        Log.d("WebActivity", "trn_id: " + trnId);
        Log.d("WebActivity", "comp_id: " + compId);
        comp_id = compId;

        WebView webView = findViewById(R.id.web);

        // Without a PHPSESSID cookie already stored for the backend, no fetch runs, the page is
        // never reloaded and comp_id keeps the extra's value.
        String sessionId = getSessionIdFromWebView(backendUrl);
        if (sessionId != null) {
            Log.d("WebActivity", "sessionId found");
            fetchSessionData(sessionId, new SessionDataCallback() {
                @Override
                public void onSuccess(String compId) {
                    Log.d("WebActivity", "Got comp_id: " + compId);
                    comp_id=compId;
                    // Uses & because pdf_url is expected to carry a query already; for example
                    // ...?trn_id=7 becomes ...?trn_id=7&comp_id=12. Uri.encode stops an & or space
                    // in the id from breaking the parameter.
                    pdfUrl+="&comp_id=" + Uri.encode(comp_id);
                    Log.d("WebActivity", "finalPdfUrl : " + pdfUrl);
                    webView.loadUrl(pdfUrl);
                }

                @Override
                public void onError(String errorMessage) {
                    // On error the first page stays loaded and comp_id keeps the extra's value,
                    // possibly null.
                    Log.e("WebActivity", "Error fetching comp_id: " + errorMessage);
                }
            });
        } else {
            Log.e("SessionData", "Session ID not found!");
        }


        // A plain WebViewClient keeps followed links inside this WebView rather than opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());

        webView.getSettings().setSupportZoom(true); // Enable zoom controls

        webView.getSettings().setJavaScriptEnabled(true);

        // Loads pdfUrl as it stands now. The fetch is asynchronous and its callback is posted to
        // the UI thread, so onSuccess appends comp_id after onCreate returns and loads the page again.
        webView.loadUrl(pdfUrl);

        // Print button listener
        findViewById(R.id.btnPrint).setOnClickListener(v -> {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            if (printManager != null) {
                // The adapter prints the page the WebView holds at click time, which before
                // onSuccess is the URL without comp_id.
                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("Document");
                printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());
            }
        });

        // Download button listener
        ImageButton btnDownload = findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(v -> {
            final String finalPdfUrl;
            if (comp_id == null) {
                Toast.makeText(this, "Company id not loaded yet. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The endpoint follows the shown URL: print-kot? selects print-kot-pdf, anything else
            // print-pdf; both take trn_id from the extra and the current comp_id.
            if(pdfUrl.contains("print-kot?"))
                finalPdfUrl= backendUrl + "print-kot-pdf?trn_id=" + Uri.encode(trnId) + "&comp_id=" + Uri.encode(comp_id);
            else
                finalPdfUrl= backendUrl + "print-pdf?trn_id=" + Uri.encode(trnId) + "&comp_id=" + Uri.encode(comp_id);

            Log.d("WebActivity", "finalPdfUrl : " + finalPdfUrl);

            // Create intent to open PDF in external app
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPdfUrl));
            // The viewer or browser app the system resolves for the URL fetches the PDF itself.
            startActivity(browserIntent);
        });
    }

    /**
     * Queues a system download of the URL to the public Downloads folder as document.pdf, with a
     * notification kept after completion; the toast reports only whether the request was queued.
     */
    private void downloadPdf(String pdfUrl) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfUrl));
        request.setTitle("Downloading Document");
        request.setDescription("Your file is downloading...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "document.pdf");

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            downloadManager.enqueue(request);
            Toast.makeText(this, "Download started...", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Failed to start download", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens print.pdf from the app-specific Downloads directory through a Google Docs viewer URL
     * built from its file URI; FLAG_ACTIVITY_NO_HISTORY keeps that activity out of the back stack.
     * A missing file only shows a toast.
     */
    public void openPdfInGoogleDocs(Context context) {
        String filePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/print.pdf";

        File file = new File(filePath);

        if (file.exists()) {
            String pdfUrl = Uri.fromFile(file).toString();
            String googleDocsUrl = "https://docs.google.com/gview?embedded=true&url=" + pdfUrl;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleDocsUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "PDF file not found. Please download it first.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits the cookie string for the URL on semicolons, trims each entry so those after the
     * first can match, and returns the first PHPSESSID value; for "lang=en; PHPSESSID=abc" it
     * returns abc, and null if nothing matches or no cookies exist.
     */
    String getSessionIdFromWebView(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        if (cookies != null) {
            String[] cookieArray = cookies.split(";");
            for (String cookie : cookieArray) {
                cookie = cookie.trim();
                if (cookie.startsWith("PHPSESSID=")) {
                    return cookie.substring("PHPSESSID=".length());
                }
            }
        }
        return null;
    }


    // Define callback interface
    public interface SessionDataCallback {
        /**
         * Both methods are called on the UI thread, so implementations may update views directly.
         */
        void onSuccess(String compId);
        void onError(String errorMessage);
    }

    // Fetches comp_id for the given session and reports it on the UI thread
    public void fetchSessionData(String sessionId, SessionDataCallback callback) {
        // A new client is built per call; enqueue runs the request on OkHttp's worker threads and
        // returns immediately.
        OkHttpClient client = new OkHttpClient();
        String url = backendUrl + "getCompId.php";

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Cookie", "PHPSESSID=" + sessionId)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> callback.onError("Network error: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read on the worker thread, keeping network I/O off the UI
                    // thread; only the parsing moves there.
                    String jsonResponse = response.body().string();
                    runOnUiThread(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonResponse);
                            // getString throws JSONException on a missing key, so a reply lacking
                            // status, comp_id or message ends in the parsing-error branch;
                            // {"status":"success","comp_id":"12"} calls onSuccess("12").
                            String status = jsonObject.getString("status");
                            if ("success".equals(status)) {
                                String compId = jsonObject.getString("comp_id");
                                callback.onSuccess(compId);
                            } else {
                                callback.onError(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError("JSON parsing error: " + e.getMessage());
                        }
                    });
                } else {
                    response.close();
                    // Non-2xx replies are closed unread and reported with the HTTP status message.
                    runOnUiThread(() -> callback.onError("HTTP error: " + response.message()));
                }
            }
        });
    }
}
