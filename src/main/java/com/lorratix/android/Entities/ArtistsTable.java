/*
 * Artist record that ObjectBox persists. The @Entity annotation marks it for storage, and every
 * public field other than id becomes a stored property. The companion cursor reads each field
 * through these getters when it writes, so a getter that returns something other than its field
 * would change what gets stored. Counts and follower totals are held as strings, not numbers.
 */
package com.lorratix.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class ArtistsTable {

    /**
     * Zero means the object has not been stored yet. Put writes the assigned ID back into this
     * field, so putting the same object again updates that record.
     */
    @Id
    public long id;
    public int artist_id;
    public int p_id;
    public String title;
    public String musics_count;
    public String video_count;
    public String album_count;
    public String image;
    public String cover_artist_small;
    public String followers;
    public String biography;
    public boolean followed;

    public String getAlbum_count() {
        return album_count;
    }

    public int getArtist_id() {
        return artist_id;
    }

    public String getBiography() {
        return biography;
    }

    public String getCover_artist_small() {
        return cover_artist_small;
    }

    public String getFollowers() {
        return followers;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getMusics_count() {
        return musics_count;
    }

    public int getP_id() {
        return p_id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideo_count() {
        return video_count;
    }

    public boolean isFollowed() {
        return followed;
    }

    public ArtistsTable(int artist_id, int p_id, String title, String musics_count, String video_count, String album_count, String image, String cover_artist_small, String followers, String biography, boolean followed) {
        this.artist_id = artist_id;
        this.p_id = p_id;
        this.title = title;
        this.musics_count = musics_count;
        this.video_count = video_count;
        this.album_count = album_count;
        this.image = image;
        this.cover_artist_small = cover_artist_small;
        this.followers = followers;
        this.biography = biography;
        this.followed = followed;
    }

    /**
     * Leaves id at zero and every string null. Put skips null strings rather than storing them.
     */
    public ArtistsTable() {
    }
}
