/*
 * Stores queued favourite add and remove actions in the operation table until they are processed.
 * registerOperation serializes the item as JSON and saves it with a type and a time. getAll reads
 * every stored operation and clears the table in the same call, and saveAll writes a collection
 * back in one transaction. Each operation's type maps to an action word, and its item is parsed
 * back from JSON.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.database.sqlite.SQLiteDatabase;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOOperation;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOOperationDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class PendingOperation {

    /**
     * The words translateTypeToString produces for the two int types below.
     */
    public static final String OPERATION_FAVS_ADD_STRING = "add";
    public static final String OPERATION_FAVS_REMOVE_STRING = "remove";

    public static final int OPERATION_FAVS_REMOVE = 1;
    public static final int OPERATION_FAVS_ADD = 2;

    private final GDAOOperation mDbOperation;

    private PendingOperation(GDAOOperation operationDB) {
        mDbOperation = operationDB;
    }

    private static List<PendingOperation> convertList(List<GDAOOperation> listDB) {
        if (listDB == null)
            return null;
        List<PendingOperation> list = new ArrayList<>();
        for (GDAOOperation operationDB : listDB)
            if (operationDB != null)
                list.add(new PendingOperation(operationDB));
        return list;
    }

    // ---------------------------------------------------
    // Database Object Methods - OBTAINING MULTIPLE ITEMS
    // ---------------------------------------------------

    public static List<PendingOperation> getAll(DaoSession daoSession) {
        GDAOOperationDao operationDao = daoSession.getGDAOOperationDao();
        List<GDAOOperation> listDB = operationDao.loadAll();
        // Reading drains the table, because rows are deleted right after loading. A second call
        // returns an empty list until new operations are registered or saveAll puts these back.
        operationDao.deleteAll();
        return convertList(listDB);
    }

    public static void registerOperation(DaoSession daoSession, int operationType,
                                         HashMap<String, Object> object) {
        Gson gson = new Gson();

        GDAOOperation operation = new GDAOOperation();
        // The whole map goes into the object_id column as a JSON string, for example {"id":5}.
        operation.setObject_id(gson.toJson(object));
        operation.setOperation_type(operationType);
        // Milliseconds since the epoch at the moment of registration.
        operation.setTimestamp(System.currentTimeMillis());
        daoSession.getGDAOOperationDao().insertOrReplace(operation);
    }

    public static void saveAll(DaoSession daoSession, Collection<PendingOperation> operations) {
        SQLiteDatabase db = daoSession.getDatabase();
        // One transaction keeps the inserts together. Each row keeps the key it was loaded with,
        // so insertOrReplace restores it under the same id.
        db.beginTransaction();

        for (PendingOperation operation : operations)
            daoSession.getGDAOOperationDao().insertOrReplace(operation.mDbOperation);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static String translateTypeToString(int operation_type) {
        String action = null;
        // Any type other than 1 or 2 leaves action null.
        switch (operation_type) {
            case OPERATION_FAVS_ADD:
                action = "add";
                break;
            case OPERATION_FAVS_REMOVE:
                action = "remove";
                break;
        }
        return action;
    }

    // GETTERS AND SETTERS

    public String getAction() {
        return PendingOperation.translateTypeToString(mDbOperation.getOperation_type());
    }

    public HashMap<String, Object> getElement() {
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        // Gson turns JSON numbers into Double when the target type is Object, so {"id":5} comes
        // back with 5.0 as the value.
        return gson.fromJson(mDbOperation.getObject_id(), type);
    }
}
