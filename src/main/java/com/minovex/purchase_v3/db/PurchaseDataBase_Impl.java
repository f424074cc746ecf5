package com.minovex.purchase_v3.db;

import androidx.room.h_2;
import androidx.room.n;
import androidx.room.q;
import androidx.room.r;
import androidx.room.x.c_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseDataBase_Impl extends PurchaseDataBase {
  private volatile PurchaseDao _purchaseDao;

  @Override
  protected c.f.a.c_2 createOpenHelper(h_2 config) {
    // The first hash passed after this callback equals the identity_hash inserted below; change
    // both together with the schema.
    final r _openCallback = new r(config, new r.a(1) {
      @Override
      public void createAllTables(c.f.a.b _db) {
        // eventId is the NOT NULL primary key and contentJson is the only nullable column,
        // matching the null checks in the DAO binds.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event` (`eventId` TEXT NOT NULL, `contentJson` TEXT, `uploadState` INTEGER NOT NULL, `eventTime` INTEGER NOT NULL, PRIMARY KEY(`eventId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc0565ad8653e683d0d8bc7afc726370')");
      }

      @Override
      public void dropAllTables(c.f.a.b _db) {
        _db.execSQL("DROP TABLE IF EXISTS `event`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            if ((q.b) mCallbacks.get(_i) == null) {
              throw null;
            }
          }
        }
      }

      @Override
      protected void onCreate(c.f.a.b _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            if ((q.b) mCallbacks.get(_i) == null) {
              throw null;
            }
          }
        }
      }

      @Override
      public void onOpen(c.f.a.b _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((q.b) mCallbacks.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(c.f.a.b _db) {
        androidx.constraintlayout.motion.widget.a.D(_db);
      }

      @Override
      public void onPostMigrate(c.f.a.b _db) {
      }

      @Override
      protected r.b onValidateSchema(c.f.a.b _db) {
        // These column definitions must mirror the CREATE TABLE above; any difference makes
        // validation return false with both shapes in the message.
        final HashMap<String, c_2.a> _columnsEvent = new HashMap<String, c_2.a>(4);
        _columnsEvent.put("eventId", new c_2.a("eventId", "TEXT", true, 1, null, 1));
        _columnsEvent.put("contentJson", new c_2.a("contentJson", "TEXT", false, 0, null, 1));
        _columnsEvent.put("uploadState", new c_2.a("uploadState", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("eventTime", new c_2.a("eventTime", "INTEGER", true, 0, null, 1));
        final HashSet<c_2.b> _foreignKeysEvent = new HashSet<c_2.b>(0);
        final HashSet<c_2.d_2> _indicesEvent = new HashSet<c_2.d_2>(0);
        final c_2 _infoEvent = new c_2("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final c_2 _existingEvent = c_2.a(_db, "event");
        if (! _infoEvent.equals(_existingEvent)) {
          return new r.b(false, "event(com.minovex.purchase_v3.db.EventEntity).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        return new r.b(true, null);
      }
    }, "dc0565ad8653e683d0d8bc7afc726370", "9933b6eeae29bb5fc72451edfc0a2c71");
    final c.f.a.c_2.b.a _builder = c.f.a.c_2.b.a(config.b);
    _builder.c(config.c);
    _builder.b(_openCallback);
    final c.f.a.c_2.b _sqliteConfig = _builder.a();
    final c.f.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected n createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the event table is tracked; there are no shadow tables or views.
    return new n(this, _shadowTablesMap, _viewTables, "event");
  }

  @Override
  public void clearAllTables() {
    // Must not run on the main thread, because it deletes, checkpoints and vacuums.
    super.assertNotMainThread();
    final c.f.a.b _db = super.getOpenHelper().z();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `event`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoint and VACUUM run after the transaction ends; VACUUM is skipped while an outer
      // transaction is still open, since SQLite refuses VACUUM inside one.
      _db.h("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PurchaseDao getDao() {
    // Double-checked creation: the volatile field lets the fast path skip the lock, and only one
    // DAO is ever created.
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        if(_purchaseDao == null) {
          _purchaseDao = new PurchaseDao_Impl(this);
        }
        return _purchaseDao;
      }
    }
  }
}
