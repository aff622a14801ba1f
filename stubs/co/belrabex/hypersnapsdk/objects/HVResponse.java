/*
 * Stand-in for the HyperSnap SDK's capture result (not served here): the API result, the image
 * file's path and the API's response headers.
 */
package co.belrabex.hypersnapsdk.objects;

import org.json.JSONObject;

public class HVResponse {
    private final JSONObject apiResult;
    private final String imageURI;
    private final JSONObject apiHeaders;

    public HVResponse(JSONObject apiResult, String imageURI, JSONObject apiHeaders) {
        this.apiResult = apiResult;
        this.imageURI = imageURI;
        this.apiHeaders = apiHeaders;
    }

    public JSONObject getApiResult() {
        return apiResult;
    }

    public String getImageURI() {
        return imageURI;
    }

    public JSONObject getApiHeaders() {
        return apiHeaders;
    }
}
