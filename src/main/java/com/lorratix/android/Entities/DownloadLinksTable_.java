/*
 * Metadata ObjectBox uses for DownloadLinksTable: the singleton __INSTANCE and one Property per
 * field. Its getters give the store the ID property, the property array, the ID getter and the
 * cursor factory. DownloadLinksTableCursor takes its column numbers from the IDs set here, so
 * changing an ID changes which column put writes.
 */
package com.lorratix.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class DownloadLinksTable_ implements EntityInfo<DownloadLinksTable> {

    // Must be created before the properties, which keep a reference to it
    public final static DownloadLinksTable_ __INSTANCE = new DownloadLinksTable_();

    /**
     * Ordinal 0, property ID 1, flagged as the ID property. The other properties follow the same
     * pattern, with the ID one above the ordinal; for example, link is ordinal 2 and column 3.
     */
    public static final io.objectbox.Property<DownloadLinksTable> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final io.objectbox.Property<DownloadLinksTable> music_id = new io.objectbox.Property<>(__INSTANCE, 1, 2, int.class, "music_id");
    public static final io.objectbox.Property<DownloadLinksTable> link = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "link");
    public static final io.objectbox.Property<DownloadLinksTable> quality = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "quality");

    /**
     * Properties are listed in ordinal order, 0 through 3.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<DownloadLinksTable>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        id,
        music_id,
        link,
        quality
    };
    public static final io.objectbox.Property<DownloadLinksTable> __ID_PROPERTY = id;

    @Override
    public io.objectbox.Property<DownloadLinksTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.Property<DownloadLinksTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public IdGetter<DownloadLinksTable> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<DownloadLinksTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * This is the entity ID in the store's model. ArtistsTable_ uses 8.
     */
    public static final int __ENTITY_ID = 2;
    public static final Class<DownloadLinksTable> __ENTITY_CLASS = DownloadLinksTable.class;
    public static final String __DB_NAME = "DownloadLinksTable";
    public static final String __ENTITY_NAME = "DownloadLinksTable";
    /**
     * The store calls this factory to create a DownloadLinksTableCursor for a transaction.
     */
    public static final CursorFactory<DownloadLinksTable> __CURSOR_FACTORY = new DownloadLinksTableCursor.DownloadLinksTableCursorFactory();

    @Internal
    public static final DownloadLinksTableIdGetter idGetter = new DownloadLinksTableIdGetter();

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<DownloadLinksTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Internal
    public static final class DownloadLinksTableIdGetter implements IdGetter<DownloadLinksTable> {
        @Override
        public long getId(DownloadLinksTable object) {
            return object.id;
        }
    }
}
