/*
 * Persists LikedPlayListIdsTable objects through ObjectBox. The nested factory creates a cursor
 * for a transaction, and put stores play_id in one call and writes the resulting id back onto the
 * object.
 */
package com.lorratix.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class LikedPlayListIdsTableCursor extends Cursor<LikedPlayListIdsTable> {

    public final static LikedPlayListIdsTable_.LikedPlayListIdsTableIdGetter idGetter = LikedPlayListIdsTable_.idGetter;

    public final static int play_idColumn = LikedPlayListIdsTable_.play_id.id;

    public LikedPlayListIdsTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LikedPlayListIdsTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(LikedPlayListIdsTable entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(LikedPlayListIdsTable entity) {
        // play_id is widened to long to fill the first of four long slots, and the other three
        // slots carry column id 0 and are skipped. A single call is enough, so it carries both the
        // first and the complete flags.
        long id = collect004000(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                play_idColumn, entity.play_id,
                0, 0,
                0, 0,
                0, 0);
        // A new object comes in with id 0 and leaves with its assigned key.
        entity.id = id;
        return id;
    }

    @Internal
    public static final class LikedPlayListIdsTableCursorFactory implements CursorFactory<LikedPlayListIdsTable> {
        @Override
        public Cursor<LikedPlayListIdsTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new LikedPlayListIdsTableCursor(tx, cursor, boxStore);
        }
    }
}
