package com.lorratix.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for "QueueTable".
 *
 * @see io.objectbox.Cursor
 */
public final class QueueTableCursor extends Cursor<QueueTable> {
    public final static QueueTable_.QueueTableIdGetter idGetter = QueueTable_.__ID_GETTER;

    public final static int musicIdIndex = QueueTable_.music_id.id;
    public final static int titleIndex = QueueTable_.title.id;
    public final static int typeIndex = QueueTable_.type.id;
    public final static int linkIndex = QueueTable_.link.id;
    public final static int imageUrlIndex = QueueTable_.image_url.id;
    public final static int lyricTrackIndex = QueueTable_.lyric_track.id;
    public final static int viewsIndex = QueueTable_.views.id;
    public final static int likesIndex = QueueTable_.likes.id;
    public final static int artistNameIndex = QueueTable_.artist_name.id;
    public final static int artistImageIndex = QueueTable_.artist_image.id;
    public final static int artistDescriptionIndex = QueueTable_.artist_description.id;
    public final static int artistFollowersIndex = QueueTable_.artist_followers.id;
    public final static int artistIdIndex = QueueTable_.artist_id.id;
    public final static int artistPIdIndex = QueueTable_.artist_p_id.id;
    public final static int followedIndex = QueueTable_.followed.id;
    public final static int itemIdsIndex = QueueTable_.item_ids.id;

    /**
     * @generated
     */
    public QueueTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, QueueTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(QueueTable entity) {
        return idGetter.getId(entity);
    }

    /**
     * @generated
     */
    @Override
    public final long put(QueueTable entity) {
        String title = entity.title;
        int __id2 = title != null ? titleIndex : 0;
        String type = entity.type;
        int __id3 = type != null ? typeIndex : 0;
        String link = entity.link;
        int __id4 = link != null ? linkIndex : 0;
        String image_url = entity.image_url;
        int __id5 = image_url != null ? imageUrlIndex : 0;

        collect400000(cursor, 0, PUT_FLAG_FIRST, __id2, title, __id3, type, __id4, link, __id5, image_url);

        String lyric_track = entity.lyric_track;
        int __id6 = lyric_track != null ? lyricTrackIndex : 0;
        String views = entity.views;
        int __id7 = views != null ? viewsIndex : 0;
        String likes = entity.likes;
        int __id8 = likes != null ? likesIndex : 0;
        String artist_name = entity.artist_name;
        int __id9 = artist_name != null ? artistNameIndex : 0;

        collect400000(cursor, 0, 0, __id6, lyric_track, __id7, views, __id8, likes, __id9, artist_name);

        String artist_image = entity.artist_image;
        int __id10 = artist_image != null ? artistImageIndex : 0;
        String artist_description = entity.artist_description;
        int __id11 = artist_description != null ? artistDescriptionIndex : 0;
        String item_ids = entity.item_ids;
        int __id12 = item_ids != null ? itemIdsIndex : 0;

        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                __id10, artist_image, __id11, artist_description, __id12, item_ids, 0, null,
                musicIdIndex, entity.music_id, artistFollowersIndex, entity.artist_followers, artistIdIndex, entity.artist_id,
                artistPIdIndex, entity.artist_p_id, followedIndex, entity.followed ? 1 : 0, 0, 0,
                0, 0.0f, 0, 0.0);
        entity.id = __assignedId;

        return __assignedId;
    }

    /**
     * @generated
     */
    @Internal
    public static final class QueueTableCursorFactory implements CursorFactory<QueueTable> {
        @Override
        public Cursor<QueueTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new QueueTableCursor(tx, cursor, boxStore);
        }
    }
}
