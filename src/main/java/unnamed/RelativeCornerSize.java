/*
 * A corner size in the same units as the bounds it is applied to, clamped at resolve time.
 * Equality and hashing use only the size.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class RelativeCornerSize implements CornerSizeSource {

    public final float size;

    public RelativeCornerSize(float size) {
        this.size = size;
    }

    @Override
    public final float resolve(RectF bounds) {
        // resolve clamps size to the range from 0 to half the shorter side. Example: 100x40 bounds
        // give a limit of 20, so size 30 yields 20 and size -5 yields 0.
        float limit = Math.min(bounds.width() / 2.0F, bounds.height() / 2.0F);
        if (this.size < 0.0F) {
            return 0.0F;
        } else {
            return this.size > limit ? limit : this.size;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RelativeCornerSize)) {
            return false;
        } else {
            RelativeCornerSize that = (RelativeCornerSize)other;
            return this.size == that.size;
        }
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(size)});
    }

}
