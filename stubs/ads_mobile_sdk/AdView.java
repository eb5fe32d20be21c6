// Stand-in for Google Mobile Ads: a banner, shown as a plain bar with the word "Ad".
package ads_mobile_sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class AdView extends TextView {
    public AdView(Context context, String adUnitId) {
        super(context);
        setText("Ad");
        setContentDescription(adUnitId);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF455A64);
        int height = Math.round(50 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
