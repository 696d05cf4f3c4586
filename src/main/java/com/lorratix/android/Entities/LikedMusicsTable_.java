/*
 * Registers the LikedMusicsTable layout with ObjectBox through EntityInfo: entity name, id, cursor
 * factory, id getter and eighteen properties, which are id plus seventeen data fields. Each
 * Property records its index in __ALL_PROPERTIES and a property id. LikedMusicsTableCursor caches
 * those ids as column numbers in its own static fields and writes the fields under them, so the
 * entity class, this list and the cursor's put must agree on every field.
 */
package com.lorratix.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class LikedMusicsTable_ implements EntityInfo<LikedMusicsTable> {

    public static final String __DB_NAME = "LikedMusicsTable";

    public static final int __ENTITY_ID = 9;

    public static final String __ENTITY_NAME = "LikedMusicsTable";

    public static final Class<LikedMusicsTable> __ENTITY_CLASS = LikedMusicsTable.class;

    /**
     * The store calls createCursor on this factory to get a LikedMusicsTableCursor for a
     * transaction.
     */
    public static final CursorFactory<LikedMusicsTable> __CURSOR_FACTORY = new LikedMusicsTableCursor.LikedMusicsTableCursorFactory();

    /**
     * @see IdGetter
     */
    @Internal
    public static final LikedMusicsTableIdGetter idGetter = new LikedMusicsTableIdGetter();

    /**
     * This is declared before the properties so that they receive a non-null owner, because Java
     * runs static initializers in the order they are written.
     */
    public static final LikedMusicsTable_ __INSTANCE = new LikedMusicsTable_();

    /**
     * Property id 1 with the id flag set. LikedMusicsTableIdGetter reads its value from the
     * object.
     */
    public static final Property<LikedMusicsTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true,
            "id");

    /**
     * Declared as an int, but the cursor passes it through a long slot. The arguments are the
     * owner, index 1, property id 2, the type and the name.
     */
    public static final Property<LikedMusicsTable> music_id = new Property<>(__INSTANCE, 1, 2, int.class, "music_id");

    public static final Property<LikedMusicsTable> title = new Property<>(__INSTANCE, 2, 3, String.class, "title");

    public static final Property<LikedMusicsTable> type = new Property<>(__INSTANCE, 3, 4, String.class, "type");

    public static final Property<LikedMusicsTable> link = new Property<>(__INSTANCE, 4, 5, String.class, "link");

    public static final Property<LikedMusicsTable> image_url = new Property<>(__INSTANCE, 5, 6, String.class, "image_url");

    public static final Property<LikedMusicsTable> lyric_track = new Property<>(__INSTANCE, 6, 7, String.class,
            "lyric_track");

    public static final Property<LikedMusicsTable> views = new Property<>(__INSTANCE, 7, 8, String.class, "views");

    public static final Property<LikedMusicsTable> likes = new Property<>(__INSTANCE, 8, 9, String.class, "likes");

    public static final Property<LikedMusicsTable> artist_name = new Property<>(__INSTANCE, 9, 10, String.class,
            "artist_name");

    public static final Property<LikedMusicsTable> artist_image = new Property<>(__INSTANCE, 10, 11, String.class,
            "artist_image");

    public static final Property<LikedMusicsTable> artist_description = new Property<>(__INSTANCE, 11, 12, String.class,
            "artist_description");

    public static final Property<LikedMusicsTable> artist_followers = new Property<>(__INSTANCE, 12, 13, int.class,
            "artist_followers");

    public static final Property<LikedMusicsTable> artist_id = new Property<>(__INSTANCE, 13, 14, int.class, "artist_id");

    public static final Property<LikedMusicsTable> artist_p_id = new Property<>(__INSTANCE, 14, 15, int.class,
            "artist_p_id");

    /**
     * followed and synced are booleans, and the cursor writes each as 1 or 0 in an int slot.
     */
    public static final Property<LikedMusicsTable> followed = new Property<>(__INSTANCE, 15, 16, boolean.class, "followed");

    public static final Property<LikedMusicsTable> item_ids = new Property<>(__INSTANCE, 16, 17, String.class, "item_ids");

    /**
     * The last property, with index 17 and property id 18; the cursor caches the 18 as
     * syncedColumn.
     */
    public static final Property<LikedMusicsTable> synced = new Property<>(__INSTANCE, 17, 18, boolean.class, "synced");

    /**
     * Lists the properties in index order from 0 to 17. It has to come after their declarations,
     * or it would hold nulls.
     */
    @SuppressWarnings("unchecked")
    public static final Property<LikedMusicsTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            music_id,
            title,
            type,
            link,
            image_url,
            lyric_track,
            views,
            likes,
            artist_name,
            artist_image,
            artist_description,
            artist_followers,
            artist_id,
            artist_p_id,
            followed,
            item_ids,
            synced
    };

    /**
     * This is the same instance as id.
     */
    public static final Property<LikedMusicsTable> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<LikedMusicsTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory<LikedMusicsTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Property<LikedMusicsTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<LikedMusicsTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<LikedMusicsTable> getIdGetter() {
        return idGetter;
    }

    @Internal
    public static final class LikedMusicsTableIdGetter implements IdGetter<LikedMusicsTable> {
        /**
         * Returns the public id field unchanged, which is 0 for an object that has not been put
         * yet.
         */
        @Override
        public long getId(LikedMusicsTable object) {
            return object.id;
        }
    }
}
