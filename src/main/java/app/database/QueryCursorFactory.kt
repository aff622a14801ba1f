/*
 * Cursor factory that has a stored query bind itself, through ProgramWrapper, to each new
 * SQLiteQuery, and then builds a plain SQLiteCursor over it.
 */
package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import app.sqlite.BindableQuery

class QueryCursorFactory(val query: BindableQuery) : SQLiteDatabase.CursorFactory {

    override fun newCursor(db: SQLiteDatabase?, masterQuery: SQLiteCursorDriver, editTable: String?, query: SQLiteQuery?): Cursor {
        // Binding has to happen before the cursor is built, and a null query throws at this point.
        this.query.bindTo(ProgramWrapper(query!!))
        return SQLiteCursor(masterQuery, editTable, query)
    }
}
