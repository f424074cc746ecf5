package com.minovex.purchase_v3.db;

import android.content.Context;

import androidx.room.p;
import androidx.room.q;

public abstract class PurchaseDataBase extends q {

    private static PurchaseDataBase dataBase;

    /**
     * Opens the "purchase_db" file and keeps the result in the static field; each call builds a
     * new instance.
     */
    public static PurchaseDataBase init(Context context) {
        q.a builder =
                p.a(context, PurchaseDataBase.class, "purchase_db");
        builder.c();
        return dataBase = (PurchaseDataBase) builder.d();
    }

    public PurchaseDataBase getDataBase() {
        return dataBase;
    }

    public abstract PurchaseDao getDao();

}
