/*
 * Room database for the event cache, stored under the name purchase_db; init builds it and keeps
 * the most recently built instance in a static field.
 */
package com.minovex.purchase_v3.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class PurchaseDataBase extends RoomDatabase {

    private static PurchaseDataBase dataBase;

    public static PurchaseDataBase init(Context context) {
        RoomDatabase.Builder<PurchaseDataBase> builder =
                Room.databaseBuilder(context, PurchaseDataBase.class, "purchase_db");
        // Lets DAO calls run on the main thread without Room's thread check throwing.
        builder.allowMainThreadQueries();
        return dataBase = builder.build();
    }

    public PurchaseDataBase getDataBase() {
        return dataBase;
    }

    public abstract PurchaseDao getDao();

}
