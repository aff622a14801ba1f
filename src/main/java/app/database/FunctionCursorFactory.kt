/*
 * Cursor factory that passes every cursor request to a supplied function and casts the result to
 * Cursor, so a function returning anything else throws here.
 */
package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery

class FunctionCursorFactory(val function: DatabaseWrapper.CursorFunction) : SQLiteDatabase.CursorFactory {
    override fun newCursor(db: SQLiteDatabase?, masterQuery: SQLiteCursorDriver, editTable: String?, query: SQLiteQuery?): Cursor {
        return function(db, masterQuery, editTable, query) as Cursor
    }
}
