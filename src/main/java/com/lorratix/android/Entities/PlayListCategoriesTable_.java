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
public final class PlayListCategoriesTable_ implements EntityInfo<PlayListCategoriesTable> {


    public static final String __DB_NAME = "PlayListCategoriesTable";

    public static final int __ENTITY_ID = 15;

    public static final String __ENTITY_NAME = "PlayListCategoriesTable";

    public static final Class<PlayListCategoriesTable> __ENTITY_CLASS = PlayListCategoriesTable.class;

    public static final CursorFactory<PlayListCategoriesTable> __CURSOR_FACTORY = new PlayListCategoriesTableCursor.PlayListCategoriesTableCursorFactory();

    @Internal
    public static final PlayListCategoriesTableIdGetter __ID_GETTER = new PlayListCategoriesTableIdGetter();

    public static final PlayListCategoriesTable_ __INSTANCE = new PlayListCategoriesTable_();

    public static final Property<PlayListCategoriesTable> id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");

    public static final Property<PlayListCategoriesTable> cat_id = new Property<>(__INSTANCE, 1, 2, Integer.TYPE, "cat_id");

    public static final Property<PlayListCategoriesTable> name = new Property<>(__INSTANCE, 2, 3, String.class, "name");

    public static final Property<PlayListCategoriesTable> image = new Property<>(__INSTANCE, 3, 4, String.class, "image");

    public static final Property<PlayListCategoriesTable> selected = new Property<>(__INSTANCE, 4, 5, Boolean.TYPE, "selected");

    @SuppressWarnings("unchecked")
    public static final Property<PlayListCategoriesTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            cat_id,
            name,
            image,
            selected
    };

    public static final Property<PlayListCategoriesTable> __ID_PROPERTY = id;

    @Override
    public Property<PlayListCategoriesTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<PlayListCategoriesTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<PlayListCategoriesTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PlayListCategoriesTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<PlayListCategoriesTable> getEntityClass() {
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
    public static final class PlayListCategoriesTableIdGetter implements IdGetter<PlayListCategoriesTable> {
        @Override
        public long getId(PlayListCategoriesTable object) {
            return object.id;
        }
    }

}
