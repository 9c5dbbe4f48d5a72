/*
 * Retrofit endpoint declaration for fetching the company id as CompIdResponse.
 */
package in.garbevio.erestrosoft;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiService {
    @GET("getCompId.php")
    Call<CompIdResponse> getCompId();
}
