package app.sync.db;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.dao.AppsMetadataDao;
import com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity;

import java.util.List;

import r2.m_2;
import r2.o_2;

/**
 * Same call order as AppInfoDaoImpl: b(), then c() before the try, o() after the write, and k() in
 * finally.
 */
public final class AppsMetadataDaoImpl implements AppsMetadataDao {

    public final m_2 db;
    public final AppsMetadataInsertAdapter insertAdapter;
    public final AppsMetadataDeleteAdapter deleteAdapter;
    public final AppsMetadataUpdateAdapter updateAdapter;

    public AppsMetadataDaoImpl(@NonNull m_2 supportDatabase) {
        this.db = supportDatabase;
        this.insertAdapter = new AppsMetadataInsertAdapter(supportDatabase);
        this.deleteAdapter = new AppsMetadataDeleteAdapter(supportDatabase);
        this.updateAdapter = new AppsMetadataUpdateAdapter(supportDatabase);
    }

    @Override
    public final void delete(Object obj) {
        // Any argument that is not an AppsSyncMetadataEntity fails this cast with
        // ClassCastException.
        AppsSyncMetadataEntity entity = (AppsSyncMetadataEntity) obj;
        this.db.b();
        this.db.c();

        try {
            this.deleteAdapter.e(entity);
            this.db.o();
        } finally {
            this.db.k();
        }
    }

    @Override
    public final AppsSyncMetadataEntity getAppsMetadata(String syncId) {
        o_2 sqlQuery = o_2.e(
                1, "SELECT * FROM sync_apps_metadata WHERE syncId = ?"
        );

        // A null syncId is bound as SQL NULL, which matches no row, so the method then returns
        // null.
        if (syncId == null) {
            sqlQuery.w0(1);
        } else {
            sqlQuery.y(1, syncId);
        }

        this.db.b();
        Cursor query = t2.b_2.b(db, sqlQuery, false);
        try {
            int cid = t2.a_2.b(query, "cid");
            int syncid = t2.a_2.b(query, "syncId");
            int numApps = t2.a_2.b(query, "numApps");
            int appSyncTime = t2.a_2.b(query, "appSyncTime");
            int syncState = t2.a_2.b(query, "syncState");
            int errorMessage = t2.a_2.b(query, "errorMessage");

            AppsSyncMetadataEntity entity = null;

            // Only the first row is read, and no matching row means null is returned. Each column
            // is read as a String, with SQL NULL kept as null.
            if (query.moveToFirst()) {
                entity = new AppsSyncMetadataEntity(
                        query.isNull(cid) ? null : query.getString(cid),
                        query.isNull(syncid) ? null : query.getString(syncid),
                        query.isNull(numApps) ? null : query.getString(numApps),
                        query.isNull(appSyncTime) ? null : query.getString(appSyncTime),
                        query.isNull(syncState) ? null : query.getString(syncState),
                        query.isNull(errorMessage) ? null : query.getString(errorMessage)
                );
            }
            return entity;
        } finally {
            // Cursor and query are released even when reading the row throws.
            query.close();
            sqlQuery.f();
        }
    }

    @Override
    public final void insert(Object obj) {
        AppsSyncMetadataEntity entity = (AppsSyncMetadataEntity) obj;
        this.db.b();
        this.db.c();

        try {
            this.insertAdapter.f(entity);
            this.db.o();
        } finally {
            this.db.k();
        }
    }

    @Override
    public final List<Long> insertAll(List<? extends AppsSyncMetadataEntity> list) {
        vk.b_2 ids;

        this.db.b();
        this.db.c();

        try {
            // The ids are taken inside the try but returned only after k() has run.
            ids = this.insertAdapter.g(list);
            this.db.o();
        } finally {
            this.db.k();
        }

        return ids;
    }

    @Override
    public final void update(Object obj) {
        AppsSyncMetadataEntity entity = (AppsSyncMetadataEntity) obj;
        this.db.b();
        this.db.c();

        try {
            this.updateAdapter.e(entity);
            this.db.o();
        } finally {
            this.db.k();
        }
    }
}
