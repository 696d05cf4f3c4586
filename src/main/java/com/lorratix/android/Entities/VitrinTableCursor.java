/*
 * Writes VitrinTable objects into an ObjectBox store. put splits the seven String fields over two
 * native collector calls. The first call opens the object, and the second closes it and returns
 * the id, which is copied back onto the entity. The __ID_ constants cache the property ids from
 * VitrinTable_.
 */
package com.lorratix.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class VitrinTableCursor extends Cursor<VitrinTable> {

  public static final VitrinTable_.VitrinTableIdGetter idGetter = VitrinTable_.__ID_GETTER;

  /**
   * These are property ids, not ordinals, so they are not consecutive, e.g. title is 4 and items
   * is 8.
   */
  public final static int __ID_vitrin_type = VitrinTable_.vitrin_type.id;
  public final static int __ID_title = VitrinTable_.title.id;
  public final static int __ID_filter = VitrinTable_.filter.id;
  public final static int __ID_limit = VitrinTable_.limit.id;
  public final static int __ID_category = VitrinTable_.category.id;
  public final static int __ID_order = VitrinTable_.order.id;
  public final static int __ID_items = VitrinTable_.items.id;

  public VitrinTableCursor(Transaction tx, long cursor, BoxStore store) {
    super(tx, cursor, VitrinTable_.__INSTANCE, store);
  }

  @Override
  public final long getId(VitrinTable entity) {
    return idGetter.getId(entity);
  }

  @Override
  public final long put(VitrinTable entity) {
    String vitrin_typeStr = entity.vitrin_type;
    int __id2 = vitrin_typeStr != null ? __ID_vitrin_type : 0;
    String titleStr = entity.title;
    int __id3 = titleStr != null ? __ID_title : 0;
    String filterStr = entity.filter;
    int __id4 = filterStr != null ? __ID_filter : 0;
    String limitStr = entity.limit;
    int __id5 = limitStr != null ? __ID_limit : 0;

    // PUT_FLAG_FIRST starts the object and this call carries four of the strings. The id argument
    // is 0 because only the completing call passes entity.id.
    collect400000(cursor, 0, PUT_FLAG_FIRST, __id2, vitrin_typeStr, __id3, titleStr, __id4, filterStr, __id5, limitStr);

    String categoryStr = entity.category;
    int __id7 = categoryStr != null ? __ID_category : 0;
    String orderStr = entity.order;
    int __id8 = orderStr != null ? __ID_order : 0;
    String itemsStr = entity.items;
    int __id9 = itemsStr != null ? __ID_items : 0;

    // PUT_FLAG_COMPLETE finishes the object with the last three strings. This call must come after
    // the first one, because the two flags mark the start and end of one put.
    long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE, __id7, categoryStr, __id8, orderStr, __id9, itemsStr, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    entity.id = __assignedId;
    return __assignedId;
  }

  @Internal
  public static final class CursorFactoryImpl implements CursorFactory<VitrinTable> {
    @Override
    public Cursor<VitrinTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new VitrinTableCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

}
