/*
 * Abstract Glide BitmapTransformation whose identity is its class plus getId: transform forwards
 * to render, and the same class-and-id pair feeds the disk cache key, equals and hashCode, so
 * cached output is reused only for a matching pair.
 */
package transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Bitmap transformation for image requests, keyed by getId: two transformations with the same id
 * share cached results.
 */
public abstract class Strategy extends BitmapTransformation {

    private static final Charset CHARSET = Charset.forName("UTF-8");

    public Strategy(Context context) {
    }

    public abstract String getId();

    protected abstract Bitmap render(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    @Override
    protected final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return render(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key bytes are the class name, a colon and the id, in UTF-8; results cached under an
        // earlier id are no longer found after getId changes.
        messageDigest.update((getClass().getName() + ":" + getId()).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf lets a null id compare without throwing.
        return o != null && o.getClass() == getClass() && String.valueOf(getId()).equals(String.valueOf(((Strategy) o).getId()));
    }

    @Override
    public int hashCode() {
        return (getClass().getName() + ":" + getId()).hashCode();
    }
}
