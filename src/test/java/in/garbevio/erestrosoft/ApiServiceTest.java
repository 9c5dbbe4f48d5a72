/*
 * Checks that ApiService, built with Retrofit and Gson against a local MockWebServer, requests
 * getCompId.php under the /app/ base path. It also checks that a success body fills comp_id in
 * CompIdResponse and an error body fills error, leaving the absent field null.
 */
package in.garbevio.erestrosoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceTest {

    @Test
    public void getCompIdReadsCompIdOrError() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // MockWebServer answers in queue order, so the first call gets the success body and
            // the second gets the error body.
            server.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"comp_id\":\"C001\"}"));
            server.enqueue(new MockResponse().setBody("{\"status\":\"error\",\"error\":\"Invalid session\"}"));
            // The base URL ends in a slash so that Retrofit resolves the relative endpoint beneath
            // /app/, which gives the path asserted below.
            ApiService api = new Retrofit.Builder()
                    .baseUrl(server.url("/app/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);

            CompIdResponse ok = api.getCompId().execute().body();
            assertEquals("/app/getCompId.php", server.takeRequest().getPath());
            assertEquals("C001", ok.getCompId());
            assertNull(ok.getError());

            CompIdResponse refused = api.getCompId().execute().body();
            // Keys missing from the JSON stay null after Gson conversion, and these null checks
            // rely on that.
            assertNull(refused.getCompId());
            assertEquals("Invalid session", refused.getError());
        }
    }
}
