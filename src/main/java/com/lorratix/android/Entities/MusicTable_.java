/*
 * Describes the MusicTable entity to ObjectBox: its name, entity ID, property list, ID property,
 * cursor factory and ID getter. Queries also use the static Property fields to name properties.
 * Every value here must agree with the MusicTable block in MyObjectBox, which uses the same entity
 * ID 3 and the same property IDs.
 */
package com.lorratix.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "MusicTable". Can be used for QueryBuilder and for referencing DB names.
 */
public final class MusicTable_ implements EntityInfo<MusicTable> {

    // Leave initialization order as is

    public static final String __DB_NAME = "MusicTable";
    /**
     * Matches the id(3, ...) given to MusicTable in MyObjectBox.builder.
     */
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = __DB_NAME;
    public static final Class<MusicTable> __ENTITY_CLASS = MusicTable.class;
    public static final CursorFactory<MusicTable> __CURSOR_FACTORY = new MusicTableCursor.MusicTableCursorFactory();
    @Internal
    public static final MusicTable_.MusicTableIdGetter idGetter = new MusicTable_.MusicTableIdGetter();
    /**
     * Must be assigned before the Property fields below, because each of them passes __INSTANCE to
     * its constructor. Static fields initialize in source order, so moving this line down would
     * hand them null.
     */
    public final static MusicTable_ __INSTANCE = new MusicTable_();
    /**
     * After __INSTANCE come the ordinal in __ALL_PROPERTIES, the model property ID, the Java type
     * and the name; the extra true marks this as the ID property.
     */
    public final static Property<MusicTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<MusicTable> music_id = new Property<>(__INSTANCE, 1, 2, int.class, "music_id");
    public final static Property<MusicTable> title = new Property<>(__INSTANCE, 2, 3, String.class, "title");
    public final static Property<MusicTable> type = new Property<>(__INSTANCE, 3, 4, String.class, "type");
    /**
     * Ordinal 4 but property ID 17, which is the ID MyObjectBox declares for link and the one
     * MusicTableCursor uses as __ID_link.
     */
    public final static Property<MusicTable> link = new Property<>(__INSTANCE, 4, 17, String.class, "link");
    public final static Property<MusicTable> image_url = new Property<>(__INSTANCE, 5, 5, String.class, "image_url");
    public final static Property<MusicTable> lyric_track = new Property<>(__INSTANCE, 6, 6, String.class, "lyric_track");
    public final static Property<MusicTable> views = new Property<>(__INSTANCE, 7, 7, String.class, "views");
    public final static Property<MusicTable> likes = new Property<>(__INSTANCE, 8, 8, String.class, "likes");
    public final static Property<MusicTable> artist_name = new Property<>(__INSTANCE, 9, 9, String.class, "artist_name");
    public final static Property<MusicTable> artist_image = new Property<>(__INSTANCE, 10, 10, String.class, "artist_image");
    public final static Property<MusicTable> artist_description = new Property<>(__INSTANCE, 11, 11, String.class, "artist_description");
    public final static Property<MusicTable> artist_followers = new Property<>(__INSTANCE, 12, 12, int.class, "artist_followers");
    public final static Property<MusicTable> artist_id = new Property<>(__INSTANCE, 13, 13, int.class, "artist_id");
    /**
     * artist_p_id and followed swap ID order: ordinal 14 has ID 15 and ordinal 15 has ID 14,
     * matching MyObjectBox.
     */
    public final static Property<MusicTable> artist_p_id = new Property<>(__INSTANCE, 14, 15, int.class, "artist_p_id");
    public final static Property<MusicTable> followed = new Property<>(__INSTANCE, 15, 14, boolean.class, "followed");
    public final static Property<MusicTable> item_ids = new Property<>(__INSTANCE, 16, 16, String.class, "item_ids");

    /**
     * Listed in ordinal order, so each property's position equals its ordinal, from id at 0 to
     * item_ids at 16.
     */
    @SuppressWarnings("unchecked")
    public final static Property<MusicTable>[] __ALL_PROPERTIES = new Property[]{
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
            item_ids
    };
    public final static Property<MusicTable> __ID_PROPERTY = id;

    @Override
    public Property<MusicTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<MusicTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<MusicTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public CursorFactory<MusicTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<MusicTable> getIdGetter() {
        return idGetter;
    }

    @Internal
    public static final class MusicTableIdGetter implements IdGetter {
        @Override
        public long getId(Object entity) {
            return ((MusicTable) entity).id;
        }
    }
}
