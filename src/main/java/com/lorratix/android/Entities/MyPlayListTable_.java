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
public final class MyPlayListTable_ implements EntityInfo<MyPlayListTable> {


    public static final String __DB_NAME = "MyPlayListTable";

    public static final int __ENTITY_ID = 11;

    public static final String __ENTITY_NAME = "MyPlayListTable";

    public static final Class<MyPlayListTable> __ENTITY_CLASS = MyPlayListTable.class;

    public static final CursorFactory<MyPlayListTable> __CURSOR_FACTORY = new MyPlayListTableCursor.MyPlayListTableCursorFactory();

    @Internal
    public static final MyPlayListTableIdGetter __ID_GETTER = new MyPlayListTableIdGetter();

    public static final MyPlayListTable_ __INSTANCE = new MyPlayListTable_();

    public static final Property<MyPlayListTable> id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");

    public static final Property<MyPlayListTable> play_id = new Property<>(__INSTANCE, 1, 2, Integer.TYPE, "play_id");

    public static final Property<MyPlayListTable> name = new Property<>(__INSTANCE, 2, 3, String.class, "name");

    public static final Property<MyPlayListTable> content = new Property<>(__INSTANCE, 3, 4, String.class, "content");

    public static final Property<MyPlayListTable> type = new Property<>(__INSTANCE, 4, 5, String.class, "type");

    public static final Property<MyPlayListTable> likes = new Property<>(__INSTANCE, 5, 6, String.class, "likes");

    public static final Property<MyPlayListTable> dislikes = new Property<>(__INSTANCE, 6, 7, String.class, "dislikes");

    public static final Property<MyPlayListTable> musics_count = new Property<>(__INSTANCE, 7, 8, String.class, "musics_count");

    public static final Property<MyPlayListTable> images = new Property<>(__INSTANCE, 8, 9, String.class, "images");

    public static final Property<MyPlayListTable> link = new Property<>(__INSTANCE, 9, 10, String.class, "link");

    public static final Property<MyPlayListTable> item_ids = new Property<>(__INSTANCE, 10, 11, String.class, "item_ids");

    public static final Property<MyPlayListTable> liked = new Property<>(__INSTANCE, 11, 12, Boolean.TYPE, "liked");

    @SuppressWarnings("unchecked")
    public static final Property<MyPlayListTable>[] __ALL_PROPERTIES = new Property[]{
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
            item_ids,
            liked
    };

    public static final Property<MyPlayListTable> __ID_PROPERTY = id;

    @Override
    public Property<MyPlayListTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<MyPlayListTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MyPlayListTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MyPlayListTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<MyPlayListTable> getEntityClass() {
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
    public static final class MyPlayListTableIdGetter implements IdGetter<MyPlayListTable> {
        @Override
        public long getId(MyPlayListTable object) {
            return object.id;
        }
    }

}
