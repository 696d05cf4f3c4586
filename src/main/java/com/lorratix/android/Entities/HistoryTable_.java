/*
 * Supplies ObjectBox with the metadata for HistoryTable: its names, entity id, cursor factory, id
 * getter and two properties, id and title. The EntityInfo getters return these static constants.
 * HistoryTableCursor reads title's property id as the column it writes under.
 */
package com.lorratix.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class HistoryTable_ implements EntityInfo<HistoryTable> {

    public static final String __DB_NAME = "HistoryTable";

    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "HistoryTable";

    public static final Class<HistoryTable> __ENTITY_CLASS = HistoryTable.class;

    public static final CursorFactory<HistoryTable> __CURSOR_FACTORY = new HistoryTableCursor.HistoryTableCursorFactory();

    /**
     * @see IdGetter
     */
    @Internal
    public static final HistoryTableIdGetter idGetter = new HistoryTableIdGetter();

    /**
     * This is created ahead of both Property fields because static initializers run top to bottom
     * and each Property needs this owner.
     */
    public static final HistoryTable_ __INSTANCE = new HistoryTable_();

    public static final Property<HistoryTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true,
            "id");

    /**
     * Index 1 in __ALL_PROPERTIES and property id 2; HistoryTableCursor.titleColumn copies that 2.
     */
    public static final Property<HistoryTable> title = new Property<>(__INSTANCE, 1, 2, String.class, "title");

    @SuppressWarnings("unchecked")
    public static final Property<HistoryTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            title
    };

    public static final Property<HistoryTable> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<HistoryTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory<HistoryTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Property<HistoryTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<HistoryTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<HistoryTable> getIdGetter() {
        return idGetter;
    }

    @Internal
    public static final class HistoryTableIdGetter implements IdGetter<HistoryTable> {
        /**
         * HistoryTableCursor.getId calls this, and it returns the key field as it is.
         */
        @Override
        public long getId(HistoryTable object) {
            return object.id;
        }
    }
}
