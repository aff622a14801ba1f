package app.sync.db;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.dao.AppInfoDao;
import com.melvetro.sync.apps.data.db.entity.AppInfoEntity;

import java.util.ArrayList;
import java.util.List;

import r2.m_2;
import r2.o_2;

import app.sqlite.f_2;

/**
 * All adapters and statements are created once here and bound to the database passed to the
 * constructor.
 */
public final class AppInfoDaoImpl implements AppInfoDao {
    public final m_2 db;
    public final AppInfoInsertAdapter insertAdapter;
    public final AppInfoDeleteAdapter deleteAdapter;
    public final AppInfoUpdateAdapter updateAdapter;
    public final DeleteBySyncIdStatement deleteBySyncIdStatement;
    public final DeleteAllStatement deleteAllStatement;

    public AppInfoDaoImpl(@NonNull m_2 supportDatabase) {
        this.db = supportDatabase;
        this.insertAdapter = new AppInfoInsertAdapter(supportDatabase);
        this.deleteAdapter = new AppInfoDeleteAdapter(supportDatabase);
        this.updateAdapter = new AppInfoUpdateAdapter(supportDatabase);
        this.deleteBySyncIdStatement = new DeleteBySyncIdStatement(supportDatabase);
        this.deleteAllStatement = new DeleteAllStatement(supportDatabase);
    }

    @Override
    public final void delete(Object obj) {
        // Callers must pass an AppInfoEntity; any other type fails this cast with
        // ClassCastException.
        AppInfoEntity entity = (AppInfoEntity) obj;
        db.b();
        // c() runs before the try and o() only after the write returns. k() sits in finally, so it
        // runs even when the write throws.
        db.c();

        try {
            deleteAdapter.e(entity);
            db.o();
        } finally {
            db.k();
        }
    }

    @Override
    public final void deleteAll() {
        this.db.b();
        // The acquired statement goes back through c() in the outer finally, whether the write
        // succeeds or fails.
        f_2 acquire = this.deleteAllStatement.a();

        try {
            this.db.c();

            try {
                acquire.E();
                db.o();
            } finally {
                db.k();
            }
        } finally {
            deleteAllStatement.c(acquire);
        }
    }

    @Override
    public final void deleteDataOf(String syncId) {
        db.b();
        f_2 acquire = deleteBySyncIdStatement.a();

        // A null syncId is bound as SQL NULL, and syncId = NULL matches no row, so nothing is
        // deleted.
        if (syncId == null) {
            acquire.w0(1);
        } else {
            acquire.y(1, syncId);
        }

        try {
            db.c();

            try {
                acquire.E();
                db.o();
            } finally {
                db.k();
            }
        } finally {
            deleteBySyncIdStatement.c(acquire);
        }
    }

    @Override
    public final List<AppInfoEntity> fetchAllApps() {
        o_2 sqlQuery = o_2.e(0, "SELECT * FROM info_app_entity");
        db.b();
        Cursor query = t2.b_2.b(db, sqlQuery, false);

        try {
            // Column indexes are looked up by name once, before the loop, not per row.
            int cid = t2.a_2.b(query, "cid");
            int syncId = t2.a_2.b(query, "syncId");
            int pkgName = t2.a_2.b(query, "pkgName");
            int name = t2.a_2.b(query, "name");
            int applicationPath = t2.a_2.b(query, "applicationPath");
            int versionCode = t2.a_2.b(query, "versionCode");
            int versionName = t2.a_2.b(query, "versionName");
            int installTime = t2.a_2.b(query, "installTime");
            int lastUpdateTime = t2.a_2.b(query, "lastUpdateTime");

            // The list is presized from the row count. An empty table yields an empty list, never
            // null.
            ArrayList<AppInfoEntity> result = new ArrayList<>(query.getCount());

            while (query.moveToNext()) {
                boolean isCidNull = query.isNull(cid);
                // Every column is read as a String, and SQL NULL stays null instead of becoming
                // text.
                String cidValue = isCidNull ? null : query.getString(cid);

                boolean isSyncIdNull = query.isNull(syncId);
                String syncIdValue = isSyncIdNull ? null : query.getString(syncId);

                boolean isPkgNameNull = query.isNull(pkgName);
                String pkgNameValue = isPkgNameNull ? null : query.getString(pkgName);

                boolean isNameNull = query.isNull(name);
                String nameValue = isNameNull ? null : query.getString(name);

                boolean isApplicationPathNull = query.isNull(applicationPath);
                String applicationPathValue = isApplicationPathNull ? null : query.getString(applicationPath);

                boolean isVersionCodeNull = query.isNull(versionCode);
                String versionCodeValue = isVersionCodeNull ? null : query.getString(versionCode);

                boolean isVersionNameNull = query.isNull(versionName);
                String versionNameValue = isVersionNameNull ? null : query.getString(versionName);

                boolean isInstallTimeNull = query.isNull(installTime);
                String installTimeValue = isInstallTimeNull ? null : query.getString(installTime);

                boolean isLastUpdateTimeNull = query.isNull(lastUpdateTime);
                String lastUpdateTimeValue = isLastUpdateTimeNull ? null : query.getString(lastUpdateTime);

                AppInfoEntity entity = new AppInfoEntity(
                        cidValue,
                        syncIdValue,
                        pkgNameValue,
                        nameValue,
                        applicationPathValue,
                        versionCodeValue,
                        versionNameValue,
                        installTimeValue,
                        lastUpdateTimeValue
                );
                result.add(entity);
            }
            return result;
        } finally {
            // Cursor and query are released in finally, even if building an entity throws.
            query.close();
            sqlQuery.f();
        }
    }

    @Override
    public final void insert(Object obj) {
        AppInfoEntity entity = (AppInfoEntity) obj;
        db.b();
        db.c();

        try {
            insertAdapter.f(entity);
            db.o();
        } finally {
            db.k();
        }
    }

    @Override
    public final List<Long> insertAll(List<? extends AppInfoEntity> list) {
        db.b();
        db.c();

        vk.b_2 res;
        try {
            // The result is taken inside the try but returned only after k() has run.
            res = insertAdapter.g(list);
            db.o();
        } finally {
            db.k();
        }
        return res;
    }

    @Override
    public final void update(Object obj) {
        AppInfoEntity entity = (AppInfoEntity) obj;
        db.b();
        db.c();

        try {
            updateAdapter.e(entity);
            db.o();
        } finally {
            db.k();
        }
    }
}
