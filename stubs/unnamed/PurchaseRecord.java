// Stand-in for Google Play Billing: a purchase, held as the library's purchase JSON
// ("productIds", "purchaseToken", "acknowledged").
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseRecord {
    public final JSONObject json;

    public PurchaseRecord(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }

    public String getToken() {
        return json.optString("purchaseToken", null);
    }
}
