/*
 * Writes SuggestionsTable objects into an ObjectBox store. put hands the title and id to the
 * native collector in one call, then copies the id the store assigned back onto the object.
 */
package com.lorratix.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class SuggestionsTableCursor extends Cursor<SuggestionsTable> {

  public static final SuggestionsTable_.SuggestionsTableIdGetter idGetter = SuggestionsTable_.__ID_GETTER;

  public final static int __ID_title = SuggestionsTable_.title.id;

  public SuggestionsTableCursor(Transaction tx, long cursor, BoxStore store) {
    super(tx, cursor, SuggestionsTable_.__INSTANCE, store);
  }

  @Override
  public final long getId(SuggestionsTable entity) {
    return idGetter.getId(entity);
  }

  @Override
  public final long put(SuggestionsTable entity) {
    String titleStr = entity.title;
    // A null title gets property id 0, which makes the collector skip that slot, so no title is
    // stored.
    int __id2 = titleStr != null ? __ID_title : 0;

    // One call carries both PUT_FLAG_FIRST and PUT_FLAG_COMPLETE because all the data fits in the
    // first string slot, and every other slot gets id 0. An entity.id of 0 asks the store for a
    // new id.
    long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id2, titleStr, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    entity.id = __assignedId;
    return __assignedId;
  }

  @Internal
  public static final class CursorFactoryImpl implements CursorFactory<SuggestionsTable> {
    @Override
    public Cursor<SuggestionsTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new SuggestionsTableCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

}
