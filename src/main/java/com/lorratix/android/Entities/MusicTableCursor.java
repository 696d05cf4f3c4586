/*
 * Writes MusicTable objects into the store through native ObjectBox collect calls.
 * MusicTableCursorFactory lets MusicTable_ hand the store a new cursor per transaction. The __ID_
 * constants copy each property's model ID from MusicTable_. put spreads the object's fields over
 * three batched calls that must run in order: an opening call, a middle call and a completing call
 * that returns the object's ID.
 */
package com.lorratix.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class MusicTableCursor extends Cursor<MusicTable> {
    @Internal
    public static final class MusicTableCursorFactory implements CursorFactory<MusicTable> {
        @Override
        public Cursor<MusicTable> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new MusicTableCursor(tx, cursor, boxStoreForEntities);
        }
    }

    /**
     * Shared with MusicTable_, so getId reads the same id field that put writes back.
     */
    public static final MusicTable_.MusicTableIdGetter idGetter = MusicTable_.idGetter;

    /**
     * These are model property IDs, not field positions: __ID_link is 17 while __ID_image_url is
     * 5, following the IDs declared in MusicTable_.
     */
    public final static int __ID_music_id = MusicTable_.music_id.id;
    public final static int __ID_title = MusicTable_.title.id;
    public final static int __ID_type = MusicTable_.type.id;
    public final static int __ID_link = MusicTable_.link.id;
    public final static int __ID_image_url = MusicTable_.image_url.id;
    public final static int __ID_lyric_track = MusicTable_.lyric_track.id;
    public final static int __ID_views = MusicTable_.views.id;
    public final static int __ID_likes = MusicTable_.likes.id;
    public final static int __ID_artist_name = MusicTable_.artist_name.id;
    public final static int __ID_artist_image = MusicTable_.artist_image.id;
    public final static int __ID_artist_description = MusicTable_.artist_description.id;
    public final static int __ID_artist_followers = MusicTable_.artist_followers.id;
    public final static int __ID_artist_id = MusicTable_.artist_id.id;
    public final static int __ID_artist_p_id = MusicTable_.artist_p_id.id;
    public final static int __ID_followed = MusicTable_.followed.id;
    public final static int __ID_item_ids = MusicTable_.item_ids.id;

    public MusicTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MusicTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(MusicTable entity) {
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(MusicTable entity) {
        // A property ID of 0 marks an empty slot, so a null string is left out of the write; the
        // default empty strings are non-null and do get written.
        int __id1 = entity.title != null ? __ID_title : 0;
        int __id2 = entity.type != null ? __ID_type : 0;
        int __id3 = entity.link != null ? __ID_link : 0;
        int __id4 = entity.image_url != null ? __ID_image_url : 0;

        // PUT_FLAG_FIRST opens the put, and the ID argument stays 0 here because the object's ID
        // is only passed in the last call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, entity.title, __id2, entity.type, __id3, entity.link, __id4, entity.image_url);

        int __id5 = entity.lyric_track != null ? __ID_lyric_track : 0;
        int __id6 = entity.views != null ? __ID_views : 0;
        int __id7 = entity.likes != null ? __ID_likes : 0;
        int __id8 = entity.artist_name != null ? __ID_artist_name : 0;

        // The middle batch carries no flag, since the put neither starts nor ends here.
        collect400000(cursor, 0, 0,
                __id5, entity.lyric_track, __id6, entity.views, __id7, entity.likes, __id8, entity.artist_name);

        int __id9 = entity.artist_image != null ? __ID_artist_image : 0;
        int __id10 = entity.artist_description != null ? __ID_artist_description : 0;
        int __id17 = entity.item_ids != null ? __ID_item_ids : 0;

        // PUT_FLAG_COMPLETE ends the put and returns the ID, and the store assigns a new one when
        // entity.id is 0. The 0/null pair and the trailing zero pairs are unused slots, and
        // followed is passed as 1 or 0.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                __id9, entity.artist_image, __id10, entity.artist_description, __id17, entity.item_ids,
                0, null, __ID_music_id, entity.music_id, __ID_artist_followers, entity.artist_followers,
                __ID_artist_id, entity.artist_id, __ID_artist_p_id, entity.artist_p_id,
                __ID_followed, entity.followed ? 1 : 0, 0, 0, 0, 0, 0, 0);
        // Written back so that a later put of the same object updates it instead of inserting a
        // copy.
        entity.id = __assignedId;
        return __assignedId;
    }
}
