/*
 * Gson target for the getCompId.php reply; each field stays null when its JSON key is absent.
 */
package in.garbevio.erestrosoft;

import com.google.gson.annotations.SerializedName;

public class CompIdResponse {

    @SerializedName("comp_id")
    private String compId;

    @SerializedName("error")
    private String error;

    public String getCompId() {
        return compId;
    }

    public String getError() {
        return error;
    }
}
