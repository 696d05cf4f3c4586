package com.lorratix.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for "PlayListCategoriesTable".
 *
 * @see io.objectbox.Cursor
 */
public final class PlayListCategoriesTableCursor extends Cursor<PlayListCategoriesTable> {
    public final static PlayListCategoriesTable_.PlayListCategoriesTableIdGetter idGetter = PlayListCategoriesTable_.__ID_GETTER;

    public final static int catIdIndex = PlayListCategoriesTable_.cat_id.id;
    public final static int nameIndex = PlayListCategoriesTable_.name.id;
    public final static int imageIndex = PlayListCategoriesTable_.image.id;
    public final static int selectedIndex = PlayListCategoriesTable_.selected.id;

    /**
     * @generated
     */
    public PlayListCategoriesTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PlayListCategoriesTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(PlayListCategoriesTable entity) {
        return idGetter.getId(entity);
    }

    /**
     * @generated
     */
    @Override
    public final long put(PlayListCategoriesTable entity) {
        String name = entity.name;
        int __id2 = name != null ? nameIndex : 0;
        String image = entity.image;
        int __id3 = image != null ? imageIndex : 0;

        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id2, name, __id3, image, 0, null, 0, null,
                catIdIndex, entity.cat_id, selectedIndex, entity.selected ? 1 : 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;

        return __assignedId;
    }

    /**
     * @generated
     */
    @Internal
    public static final class PlayListCategoriesTableCursorFactory implements CursorFactory<PlayListCategoriesTable> {
        @Override
        public Cursor<PlayListCategoriesTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new PlayListCategoriesTableCursor(tx, cursor, boxStore);
        }
    }
}
