/*
 * Thin static wrappers that reach the app-wide BoxStore through AppController, so callers need no
 * Context for database work, plus a helper that sets a themed vector drawable on an ImageView.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lorratix.android.app.AppController;

import io.objectbox.Box;
import io.objectbox.Property;
import io.objectbox.query.QueryBuilder;

/**
 * Static helpers for boxes, queries and vector drawables.
 */
public class QueryHelper {

    public static <T> Box<T> boxFor(Class<T> c) {
        // The first call anywhere in the app opens the store, through AppController.getBoxStore.
        return AppController.getInstance().getBoxStore().boxFor(c);
    }

    public static <T> QueryBuilder<T> queryFor(Class<T> c) {
        return boxFor(c).query();
    }

    /**
     * The first object whose property equals value, or null.
     */
    public static <T> T findFirstEqual(QueryBuilder<T> queryBuilder, Property<T> property, long value) {
        // A new query is built on each call, and the value is compared as a long, so an int field
        // such as music_id is passed widened.
        return queryBuilder.equal(property, value).build().findFirst();
    }

    public static <T> T findFirstEqual(Box<T> box, Property<T> property, long value) {
        return findFirstEqual(box.query(), property, value);
    }

    public static void setDrawable(Context context, int res, Resources.Theme theme, ImageView target) {
        target.setImageDrawable(VectorDrawableCompat.create(context.getResources(), res, theme));
    }
}
