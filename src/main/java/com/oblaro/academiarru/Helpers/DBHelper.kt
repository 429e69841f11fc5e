/*
 * Keeps the currency list in one SQLite table in version 1 of academia.db. insertAllCurrency swaps
 * the whole list inside one transaction, and deleteCurrencyDB empties the table. An upgrade drops
 * and recreates the table, so the stored rows are gone until the list is stored again.
 */
package com.oblaro.academiarru.Helpers

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.oblaro.academiarru.Modules.Dashboard.Models.CurrencyDto

/**
 * The app's local database: the academy's active currencies, stored by the dashboard.
 */
class DBHelper(context: Context) : SQLiteOpenHelper(context, "academia.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE currency (id TEXT PRIMARY KEY, name TEXT, currency_code TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS currency")
        onCreate(db)
    }

    /** Replaces the stored currencies with the given list. */
    fun insertAllCurrency(currencies: ArrayList<CurrencyDto>?) {
        val db = writableDatabase
        // If anything throws before setTransactionSuccessful, endTransaction rolls back the delete
        // and the inserts, so the old list stays.
        db.beginTransaction()
        try {
            db.delete("currency", null, null)
            // A null list only empties the table.
            for (currency in currencies.orEmpty()) {
                val values = ContentValues()
                values.put("id", currency.id)
                values.put("name", currency.name)
                values.put("currency_code", currency.currencyCode)
                // A second currency with the same id breaks the primary key. insert then returns
                // -1 and skips that row, and the transaction still goes on.
                db.insert("currency", null, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun deleteCurrencyDB() {
        writableDatabase.delete("currency", null, null)
    }
}
