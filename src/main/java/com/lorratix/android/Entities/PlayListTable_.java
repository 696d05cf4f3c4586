package com.lorratix.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox generated Entity info. DO NOT EDIT.
 * <p>
 * Can be used to reference Entity Properties in queries.
 * Also used internally by ObjectBox for various lookup operations.
 *
 * @see Property
 */
public final class PlayListTable_ implements EntityInfo<PlayListTable> {


    public static final String __DB_NAME = "PlayListTable";

    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "PlayListTable";

    public static final Class<PlayListTable> __ENTITY_CLASS = PlayListTable.class;

    public static final CursorFactory<PlayListTable> __CURSOR_FACTORY = new PlayListTableCursor.PlayListTableCursorFactory();

    @Internal
    public static final PlayListTableIdGetter __ID_GETTER = new PlayListTableIdGetter();

    public static final PlayListTable_ __INSTANCE = new PlayListTable_();

    public static final Property<PlayListTable> id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");

    public static final Property<PlayListTable> play_id = new Property<>(__INSTANCE, 1, 2, Integer.TYPE, "play_id");

    public static final Property<PlayListTable> name = new Property<>(__INSTANCE, 2, 3, String.class, "name");

    public static final Property<PlayListTable> content = new Property<>(__INSTANCE, 3, 8, String.class, "content");

    public static final Property<PlayListTable> type = new Property<>(__INSTANCE, 4, 9, String.class, "type");

    public static final Property<PlayListTable> likes = new Property<>(__INSTANCE, 5, 10, String.class, "likes");

    public static final Property<PlayListTable> dislikes = new Property<>(__INSTANCE, 6, 11, String.class, "dislikes");

    public static final Property<PlayListTable> musics_count = new Property<>(__INSTANCE, 7, 4, String.class, "musics_count");

    public static final Property<PlayListTable> images = new Property<>(__INSTANCE, 8, 5, String.class, "images");

    public static final Property<PlayListTable> link = new Property<>(__INSTANCE, 9, 6, String.class, "link");

    public static final Property<PlayListTable> item_ids = new Property<>(__INSTANCE, 10, 7, String.class, "item_ids");

    @SuppressWarnings("unchecked")
    public static final Property<PlayListTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            play_id,
            name,
            content,
            type,
            likes,
            dislikes,
            musics_count,
            images,
            link,
            item_ids
    };

    public static final Property<PlayListTable> __ID_PROPERTY = id;

    @Override
    public Property<PlayListTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<PlayListTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<PlayListTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PlayListTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<PlayListTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Internal
    public static final class PlayListTableIdGetter implements IdGetter<PlayListTable> {
        @Override
        public long getId(PlayListTable object) {
            return object.id;
        }
    }

}
