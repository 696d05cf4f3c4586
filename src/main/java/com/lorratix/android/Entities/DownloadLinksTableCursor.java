/*
 * Writes DownloadLinksTable objects into ObjectBox. Apart from its id, the entity has only two
 * strings and one integer. Put therefore sends everything in a single collect call flagged both
 * first and complete, then writes the returned ID back to the object.
 */
package com.lorratix.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class DownloadLinksTableCursor extends Cursor<DownloadLinksTable> {

    @Internal
    public static final class DownloadLinksTableCursorFactory implements CursorFactory<DownloadLinksTable> {
        @Override
        public Cursor<DownloadLinksTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DownloadLinksTableCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public final static DownloadLinksTable_.DownloadLinksTableIdGetter idGetter = DownloadLinksTable_.idGetter;

    public final static int musicIdColumn = DownloadLinksTable_.music_id.id;
    public final static int linkColumn = DownloadLinksTable_.link.id;
    public final static int qualityColumn = DownloadLinksTable_.quality.id;

    public DownloadLinksTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DownloadLinksTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DownloadLinksTable entity) {
        return idGetter.getId(entity);
    }

    /**
    * Puts an object into its box.
    *
    * @return The ID of the object within its box.
    */
    @Override
    public final long put(DownloadLinksTable entity) {
        String link = entity.link;
        // Null strings get column ID 0 and are skipped, so a null link or quality is left unset
        // rather than written.
        int __id3 = link != null ? linkColumn : 0;
        String quality = entity.quality;
        int __id4 = quality != null ? qualityColumn : 0;

        // Unused slots are padded with column ID 0 and a zero value. An entity id of 0 makes the
        // store assign a new ID.
        long id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, link, __id4, quality, 0, null, 0, null,
                musicIdColumn, entity.music_id, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

        entity.id = id;

        return id;
    }

}
