package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bravimex.apps.apeappscore.MainActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Receives the shortcut icon Picasso loaded (createShortcut) and asks the launcher to pin a
 * shortcut that starts the shell with the launch value as its wac_shortcut_intent extra.
 */
public final class ImageTarget implements Target {
    public final MainActivity activity;
    public final String launchValue;
    public final String label;

    public ImageTarget(MainActivity activity, String launchValue, String label) {
        this.activity = activity;
        this.launchValue = launchValue;
        this.label = label;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Intent intent = new Intent(activity, MainActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("wac_shortcut_intent", launchValue);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, launchValue != null ? launchValue : label)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithBitmap(bitmap))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        e.printStackTrace();
        Toast.makeText(activity, "Could not load the shortcut icon", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // No placeholder: the shortcut is pinned once the icon has loaded.
    }
}
