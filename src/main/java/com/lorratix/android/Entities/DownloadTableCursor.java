/*
 * Writes DownloadTable objects into ObjectBox. The thirteen string fields and the numeric ones are
 * sent in five collect calls over the same cursor. Three calls carry four strings each, one
 * carries the last string plus the integers and percent, and a final one carries followed along
 * with the entity id. Only the first call sets PUT_FLAG_FIRST and only the last sets
 * PUT_FLAG_COMPLETE. The ID that the last call returns is written back to the object.
 */
package com.lorratix.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class DownloadTableCursor extends Cursor<DownloadTable> {

    @Internal
    public static final class DownloadTableCursorFactory implements CursorFactory<DownloadTable> {
        @Override
        public Cursor<DownloadTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DownloadTableCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public final static DownloadTable_.DownloadTableIdGetter idGetter = DownloadTable_.idGetter;

    /**
     * These are property IDs read from DownloadTable_ when this class loads, and put uses them as
     * column numbers.
     */
    public final static int musicIdColumn = DownloadTable_.music_id.id;
    public final static int titleColumn = DownloadTable_.title.id;
    public final static int typeColumn = DownloadTable_.type.id;
    public final static int linkColumn = DownloadTable_.link.id;
    public final static int imageUrlColumn = DownloadTable_.image_url.id;
    public final static int lyricTrackColumn = DownloadTable_.lyric_track.id;
    public final static int viewsColumn = DownloadTable_.views.id;
    public final static int likesColumn = DownloadTable_.likes.id;
    public final static int artistNameColumn = DownloadTable_.artist_name.id;
    public final static int artistImageColumn = DownloadTable_.artist_image.id;
    public final static int artistDescriptionColumn = DownloadTable_.artist_description.id;
    public final static int artistFollowersColumn = DownloadTable_.artist_followers.id;
    public final static int artistIdColumn = DownloadTable_.artist_id.id;
    public final static int artistPIdColumn = DownloadTable_.artist_p_id.id;
    public final static int followedColumn = DownloadTable_.followed.id;
    public final static int itemIdsColumn = DownloadTable_.item_ids.id;
    public final static int qualityColumn = DownloadTable_.quality.id;
    public final static int statusColumn = DownloadTable_.status.id;
    public final static int downloadIdColumn = DownloadTable_.download_id.id;
    public final static int percentColumn = DownloadTable_.percent.id;
    public final static int urlColumn = DownloadTable_.url.id;

    public DownloadTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DownloadTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DownloadTable entity) {
        return idGetter.getId(entity);
    }

    /**
    * Puts an object into its box.
    *
    * @return The ID of the object within its box.
    */
    @Override
    public final long put(DownloadTable entity) {
        String title = entity.title;
        // A null string maps to column ID 0 and is skipped. Because every string field defaults to
        // an empty string, this happens only when null is passed to the constructor or assigned to
        // a field.
        int __id3 = title != null ? titleColumn : 0;
        String type = entity.type;
        int __id4 = type != null ? typeColumn : 0;
        String link = entity.link;
        int __id5 = link != null ? linkColumn : 0;
        String image_url = entity.image_url;
        int __id6 = image_url != null ? imageUrlColumn : 0;
        // Opens the record. The following calls add to it and must keep this order, ending with
        // the PUT_FLAG_COMPLETE call.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id3, title, __id4, type, __id5, link, __id6, image_url);

        String lyric_track = entity.lyric_track;
        int __id7 = lyric_track != null ? lyricTrackColumn : 0;
        String views = entity.views;
        int __id8 = views != null ? viewsColumn : 0;
        String likes = entity.likes;
        int __id9 = likes != null ? likesColumn : 0;
        String artist_name = entity.artist_name;
        int __id10 = artist_name != null ? artistNameColumn : 0;
        collect400000(cursor, 0, 0, __id7, lyric_track, __id8, views, __id9, likes, __id10, artist_name);

        String artist_image = entity.artist_image;
        int __id11 = artist_image != null ? artistImageColumn : 0;
        String artist_description = entity.artist_description;
        int __id12 = artist_description != null ? artistDescriptionColumn : 0;
        String item_ids = entity.item_ids;
        int __id13 = item_ids != null ? itemIdsColumn : 0;
        String quality = entity.quality;
        int __id14 = quality != null ? qualityColumn : 0;
        collect400000(cursor, 0, 0, __id11, artist_image, __id12, artist_description, __id13, item_ids, __id14, quality);

        String url = entity.url;
        int __id15 = url != null ? urlColumn : 0;
        // Carries url with three unused string slots, then the six int fields and percent. Zero
        // pairs mark unused slots and keep the remaining values in their positions.
        collect313311(cursor, 0, 0, __id15, url, 0, null, 0, null, 0, null,
                musicIdColumn, entity.music_id, artistFollowersColumn, entity.artist_followers, artistIdColumn, entity.artist_id, artistPIdColumn, entity.artist_p_id, statusColumn, entity.status, downloadIdColumn, entity.download_id, 0, 0, percentColumn, entity.percent);

        // Only this call passes entity.id. An id of 0 makes the store assign a new ID, while a
        // nonzero id writes under that ID. followed is stored as 1 or 0.
        long id = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                followedColumn, entity.followed ? 1 : 0, 0, 0, 0, 0, 0, 0);
        entity.id = id;

        return id;
    }

}
