/*
 * ObjectBox metadata for LikedPlayListIdsTable: two properties (the key id and the int play_id),
 * plus the entity name, id getter and cursor factory. Its EntityInfo methods return static fields.
 * LikedPlayListIdsTableCursor reads play_id's property id as the column it writes under.
 */
package com.lorratix.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class LikedPlayListIdsTable_ implements EntityInfo<LikedPlayListIdsTable> {

    public static final String __DB_NAME = "LikedPlayListIdsTable";

    public static final int __ENTITY_ID = 14;

    public static final String __ENTITY_NAME = "LikedPlayListIdsTable";

    public static final Class<LikedPlayListIdsTable> __ENTITY_CLASS = LikedPlayListIdsTable.class;

    public static final CursorFactory<LikedPlayListIdsTable> __CURSOR_FACTORY = new LikedPlayListIdsTableCursor.LikedPlayListIdsTableCursorFactory();

    /**
     * @see IdGetter
     */
    @Internal
    public static final LikedPlayListIdsTableIdGetter idGetter = new LikedPlayListIdsTableIdGetter();

    /**
     * This must come before the Property fields, which take it as their owner during static
     * initialization.
     */
    public static final LikedPlayListIdsTable_ __INSTANCE = new LikedPlayListIdsTable_();

    public static final Property<LikedPlayListIdsTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true,
            "id");

    /**
     * Index 1 and property id 2, so the cursor writes play_id under column 2.
     */
    public static final Property<LikedPlayListIdsTable> play_id = new Property<>(__INSTANCE, 1, 2, int.class, "play_id");

    /**
     * Holds both properties in index order, after their declarations, so neither entry is null.
     */
    @SuppressWarnings("unchecked")
    public static final Property<LikedPlayListIdsTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            play_id
    };

    public static final Property<LikedPlayListIdsTable> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<LikedPlayListIdsTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Hands the store the factory that was created once above.
     */
    @Override
    public CursorFactory<LikedPlayListIdsTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Property<LikedPlayListIdsTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<LikedPlayListIdsTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<LikedPlayListIdsTable> getIdGetter() {
        return idGetter;
    }

    @Internal
    public static final class LikedPlayListIdsTableIdGetter implements IdGetter<LikedPlayListIdsTable> {
        /**
         * Reads the key field directly for LikedPlayListIdsTableCursor.getId.
         */
        @Override
        public long getId(LikedPlayListIdsTable object) {
            return object.id;
        }
    }
}
