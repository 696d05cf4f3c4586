/*
 * Writes HistoryTable objects into the store. The factory builds a cursor bound to a transaction,
 * and put packs the title into a single collect call that both opens and completes the record,
 * then copies the returned id back onto the object.
 */
package com.lorratix.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class HistoryTableCursor extends Cursor<HistoryTable> {

    public final static HistoryTable_.HistoryTableIdGetter idGetter = HistoryTable_.idGetter;

    public final static int titleColumn = HistoryTable_.title.id;

    public HistoryTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, HistoryTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(HistoryTable entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(HistoryTable entity) {
        // A null title gets column id 0, so that slot is left out of the write; otherwise the
        // title is written under column 2 taken from HistoryTable_.title.
        int __id3 = entity.title != null ? titleColumn : 0;

        long id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, entity.title,
                0, null, 0, null,
                0, null, 0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0, 0, 0,
                0, 0,
                0, 0);
        // An incoming id of 0 yields a newly assigned id. Storing it here makes a later put of the
        // same object update that record.
        entity.id = id;
        return id;
    }

    @Internal
    public static final class HistoryTableCursorFactory implements CursorFactory<HistoryTable> {
        @Override
        public Cursor<HistoryTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new HistoryTableCursor(tx, cursor, boxStore);
        }
    }
}
