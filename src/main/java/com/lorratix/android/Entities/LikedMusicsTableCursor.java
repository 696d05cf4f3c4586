/*
 * Serializes LikedMusicsTable objects for ObjectBox. The static column fields cache each property
 * id from LikedMusicsTable_, and put writes under those numbers. put spreads the eleven strings
 * and six number or boolean fields over three collect calls. The first call opens the record, the
 * second adds more strings, and only the third passes the entity id, completes the record and
 * returns the stored id.
 */
package com.lorratix.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class LikedMusicsTableCursor extends Cursor<LikedMusicsTable> {

    public final static LikedMusicsTable_.LikedMusicsTableIdGetter idGetter = LikedMusicsTable_.idGetter;

    public final static int music_idColumn = LikedMusicsTable_.music_id.id;

    public final static int titleColumn = LikedMusicsTable_.title.id;

    public final static int typeColumn = LikedMusicsTable_.type.id;

    public final static int linkColumn = LikedMusicsTable_.link.id;

    public final static int image_urlColumn = LikedMusicsTable_.image_url.id;

    public final static int lyric_trackColumn = LikedMusicsTable_.lyric_track.id;

    public final static int viewsColumn = LikedMusicsTable_.views.id;

    public final static int likesColumn = LikedMusicsTable_.likes.id;

    public final static int artist_nameColumn = LikedMusicsTable_.artist_name.id;

    public final static int artist_imageColumn = LikedMusicsTable_.artist_image.id;

    public final static int artist_descriptionColumn = LikedMusicsTable_.artist_description.id;

    public final static int artist_followersColumn = LikedMusicsTable_.artist_followers.id;

    public final static int artist_idColumn = LikedMusicsTable_.artist_id.id;

    public final static int artist_p_idColumn = LikedMusicsTable_.artist_p_id.id;

    public final static int followedColumn = LikedMusicsTable_.followed.id;

    public final static int item_idsColumn = LikedMusicsTable_.item_ids.id;

    public final static int syncedColumn = LikedMusicsTable_.synced.id;

    public LikedMusicsTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LikedMusicsTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(LikedMusicsTable entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(LikedMusicsTable entity) {
        // Each string maps to its column id, or to 0 when it is null, which skips that slot. Since
        // the class defaults are empty strings, only fields that callers set to null drop out.
        int __id3 = entity.title != null ? titleColumn : 0;
        int __id4 = entity.type != null ? typeColumn : 0;
        int __id5 = entity.link != null ? linkColumn : 0;
        int __id6 = entity.image_url != null ? image_urlColumn : 0;
        // The key is 0 here and in the next call because the id is only supplied on the closing
        // call. PUT_FLAG_FIRST belongs on this opening call alone.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id3, entity.title, __id4, entity.type, __id5, entity.link, __id6, entity.image_url);
        int __id7 = entity.lyric_track != null ? lyric_trackColumn : 0;
        int __id8 = entity.views != null ? viewsColumn : 0;
        int __id9 = entity.likes != null ? likesColumn : 0;
        int __id10 = entity.artist_name != null ? artist_nameColumn : 0;
        // No flags are passed, so this call only adds four more strings to the open record.
        collect400000(cursor, 0, 0, __id7, entity.lyric_track, __id8, entity.views, __id9, entity.likes, __id10, entity.artist_name);
        int __id11 = entity.artist_image != null ? artist_imageColumn : 0;
        int __id12 = entity.artist_description != null ? artist_descriptionColumn : 0;
        int __id13 = entity.item_ids != null ? item_idsColumn : 0;
        // The last three strings fill the string slots and the byte-array slot is unused.
        // music_id, artist_followers and artist_id widen into the three long slots, and
        // artist_p_id, followed and synced go into the int slots. The float and double slots stay
        // empty. Booleans become 1 or 0; for example, followed set to true is written as 1 under
        // column 16.
        long id = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                __id11, entity.artist_image,
                __id12, entity.artist_description,
                __id13, entity.item_ids,
                0, null,
                music_idColumn, entity.music_id,
                artist_followersColumn, entity.artist_followers,
                artist_idColumn, entity.artist_id,
                artist_p_idColumn, entity.artist_p_id,
                followedColumn, entity.followed ? 1 : 0,
                syncedColumn, entity.synced ? 1 : 0,
                0, 0,
                0, 0);
        // Writing the id back means a later put of the same object updates the record instead of
        // inserting a new one.
        entity.id = id;
        return id;
    }

    @Internal
    public static final class LikedMusicsTableCursorFactory implements CursorFactory<LikedMusicsTable> {
        @Override
        public Cursor<LikedMusicsTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new LikedMusicsTableCursor(tx, cursor, boxStore);
        }
    }
}
