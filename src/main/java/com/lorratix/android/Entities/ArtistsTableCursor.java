/*
 * Writes ArtistsTable objects into an ObjectBox store. The factory builds one cursor per
 * transaction handle, and the static column constants map each field to its property ID from
 * ArtistsTable_. Put sends the values in three collect calls that together form one record. The
 * first call opens the record and the second adds more strings. The last adds the numeric and
 * boolean values along with the entity's id and returns the stored ID, which is also written back
 * to the object.
 */
package com.lorratix.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class ArtistsTableCursor extends Cursor<ArtistsTable> {

    @Internal
    public static final class ArtistsTableCursorFactory implements CursorFactory<ArtistsTable> {
        @Override
        public Cursor<ArtistsTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ArtistsTableCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * This is the same getter instance that ArtistsTable_ exposes, so getId reads the same id
     * field the store uses.
     */
    public final static ArtistsTable_.ArtistsTableIdGetter idGetter = ArtistsTable_.idGetter;

    /**
     * Each constant is a property ID, not an ordinal: artistIdColumn is 2 and followedColumn is
     * 12, taken from the second number in each ArtistsTable_ property.
     */
    public final static int artistIdColumn = ArtistsTable_.artist_id.id;
    public final static int pIdColumn = ArtistsTable_.p_id.id;
    public final static int titleColumn = ArtistsTable_.title.id;
    public final static int musicsCountColumn = ArtistsTable_.musics_count.id;
    public final static int videoCountColumn = ArtistsTable_.video_count.id;
    public final static int albumCountColumn = ArtistsTable_.album_count.id;
    public final static int imageColumn = ArtistsTable_.image.id;
    public final static int coverArtistSmallColumn = ArtistsTable_.cover_artist_small.id;
    public final static int followersColumn = ArtistsTable_.followers.id;
    public final static int biographyColumn = ArtistsTable_.biography.id;
    public final static int followedColumn = ArtistsTable_.followed.id;

    public ArtistsTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ArtistsTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(ArtistsTable entity) {
        return idGetter.getId(entity);
    }

    /**
    * Puts an object into its box.
    *
    * @return The ID of the object within its box.
    */
    @Override
    public final long put(ArtistsTable entity) {
        String title = entity.getTitle();
        // A null string gets column ID 0, which makes collect skip that slot, so the property is
        // left unset instead of stored. For example, a null title sends 0 in place of 4.
        int __id3 = title != null ? titleColumn : 0;
        String musics_count = entity.getMusics_count();
        int __id4 = musics_count != null ? musicsCountColumn : 0;
        String video_count = entity.getVideo_count();
        int __id5 = video_count != null ? videoCountColumn : 0;
        String album_count = entity.getAlbum_count();
        int __id6 = album_count != null ? albumCountColumn : 0;
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id3, title, __id4, musics_count, __id5, video_count, __id6, album_count);

        String image = entity.getImage();
        int __id7 = image != null ? imageColumn : 0;
        String cover_artist_small = entity.getCover_artist_small();
        int __id8 = cover_artist_small != null ? coverArtistSmallColumn : 0;
        String followers = entity.getFollowers();
        int __id9 = followers != null ? followersColumn : 0;
        String biography = entity.getBiography();
        int __id10 = biography != null ? biographyColumn : 0;
        collect400000(cursor, 0, 0, __id7, image, __id8, cover_artist_small, __id9, followers, __id10, biography);

        // Only this call passes entity.id and PUT_FLAG_COMPLETE, so the earlier calls must come
        // first. An id of 0 makes the store assign a new ID. followed is stored as 1 or 0, and the
        // final pair of zeros fills an unused slot.
        long id = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                artistIdColumn, entity.getArtist_id(),
                pIdColumn, entity.getP_id(),
                followedColumn, entity.isFollowed() ? 1 : 0, 0, 0);
        entity.id = id;

        return id;
    }

}
