/*
 * Describes the ArtistsTable entity to ObjectBox through a singleton metadata object and one
 * Property per stored field. Its accessors hand the store the ID property, the full property list,
 * the ID getter and the cursor factory. ArtistsTableCursor takes its column numbers from these
 * Property objects. Each Property pairs an ordinal, which is its position in __ALL_PROPERTIES,
 * with a property ID that serves as the column number when writing.
 */
package com.lorratix.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class ArtistsTable_ implements EntityInfo<ArtistsTable> {

    // Must be created before the properties, which keep a reference to it
    public final static ArtistsTable_ __INSTANCE = new ArtistsTable_();

    /**
     * The arguments are ordinal 0 and property ID 1, and the trailing true marks this as the ID
     * property. In every property below, the ID is the ordinal plus one; for example, title is
     * ordinal 3 and ID 4.
     */
    public static final io.objectbox.Property<ArtistsTable> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final io.objectbox.Property<ArtistsTable> artist_id = new io.objectbox.Property<>(__INSTANCE, 1, 2, int.class, "artist_id");
    public static final io.objectbox.Property<ArtistsTable> p_id = new io.objectbox.Property<>(__INSTANCE, 2, 3, int.class, "p_id");
    public static final io.objectbox.Property<ArtistsTable> title = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "title");
    public static final io.objectbox.Property<ArtistsTable> musics_count = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "musics_count");
    public static final io.objectbox.Property<ArtistsTable> video_count = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "video_count");
    public static final io.objectbox.Property<ArtistsTable> album_count = new io.objectbox.Property<>(__INSTANCE, 6, 7, String.class, "album_count");
    public static final io.objectbox.Property<ArtistsTable> image = new io.objectbox.Property<>(__INSTANCE, 7, 8, String.class, "image");
    public static final io.objectbox.Property<ArtistsTable> cover_artist_small = new io.objectbox.Property<>(__INSTANCE, 8, 9, String.class, "cover_artist_small");
    public static final io.objectbox.Property<ArtistsTable> followers = new io.objectbox.Property<>(__INSTANCE, 9, 10, String.class, "followers");
    public static final io.objectbox.Property<ArtistsTable> biography = new io.objectbox.Property<>(__INSTANCE, 10, 11, String.class, "biography");
    public static final io.objectbox.Property<ArtistsTable> followed = new io.objectbox.Property<>(__INSTANCE, 11, 12, boolean.class, "followed");

    /**
     * Properties are listed in ordinal order, so each property's ordinal equals its index in this
     * array.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<ArtistsTable>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        id,
        artist_id,
        p_id,
        title,
        musics_count,
        video_count,
        album_count,
        image,
        cover_artist_small,
        followers,
        biography,
        followed
    };
    public static final io.objectbox.Property<ArtistsTable> __ID_PROPERTY = id;

    @Override
    public io.objectbox.Property<ArtistsTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.Property<ArtistsTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public IdGetter<ArtistsTable> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<ArtistsTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * This is the entity ID in the store's model, separate from the property IDs above.
     * DownloadLinksTable_ uses 2.
     */
    public static final int __ENTITY_ID = 8;
    public static final Class<ArtistsTable> __ENTITY_CLASS = ArtistsTable.class;
    /**
     * The database name and the Java entity name are the same here.
     */
    public static final String __DB_NAME = "ArtistsTable";
    public static final String __ENTITY_NAME = "ArtistsTable";
    public static final CursorFactory<ArtistsTable> __CURSOR_FACTORY = new ArtistsTableCursor.ArtistsTableCursorFactory();

    /**
     * ArtistsTableCursor copies this same instance into its own idGetter field.
     */
    @Internal
    public static final ArtistsTableIdGetter idGetter = new ArtistsTableIdGetter();

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<ArtistsTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Internal
    public static final class ArtistsTableIdGetter implements IdGetter<ArtistsTable> {
        @Override
        public long getId(ArtistsTable object) {
            return object.id;
        }
    }

}
