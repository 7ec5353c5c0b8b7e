/*
 * Stand-in for LitePal (org.litepal), which no registry here serves: model base class whose rows
 * live in the table Connector creates for the model's class.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes model fields by reflection over the columns Connector reports, keyed by the
 * row's id.
 */
public class DataSupport {
    protected long id;

    public long getId() {
        return id;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    /**
     * Each call inserts a new row, even for a model that was already saved. LitePal instead
     * updates the saved row in that case.
     */
    public boolean save() {
        id = Connector.getDatabase().insert(Connector.tableName(getClass()), null, values());
        return id != -1;
    }

    /**
     * Writes every mapped column, including fields left at their default value. LitePal's
     * update(id) skips default values unless they are set with setToDefault().
     */
    public int update(long id) {
        return Connector.getDatabase().update(Connector.tableName(getClass()), values(), "id = ?",
                new String[]{String.valueOf(id)});
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : Connector.columns(getClass())) {
                Object value = field.get(this);
                if (value instanceof Integer) {
                    values.put(field.getName(), (Integer) value);
                } else if (value instanceof Long) {
                    values.put(field.getName(), (Long) value);
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value);
                } else if (value instanceof Double) {
                    values.put(field.getName(), (Double) value);
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    static <T> List<T> query(Class<T> modelClass, String selection, String[] selectionArgs) {
        List<T> result = new ArrayList<T>();
        Cursor cursor = Connector.getDatabase().query(Connector.tableName(modelClass), null, selection,
                selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                ((DataSupport) model).id = cursor.getLong(cursor.getColumnIndex("id"));
                for (Field field : Connector.columns(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    Class<?> type = field.getType();
                    if (type == int.class) {
                        field.setInt(model, cursor.getInt(index));
                    } else if (type == long.class) {
                        field.setLong(model, cursor.getLong(index));
                    } else if (type == boolean.class) {
                        field.setBoolean(model, cursor.getInt(index) != 0);
                    } else if (type == double.class) {
                        field.setDouble(model, cursor.getDouble(index));
                    } else {
                        field.set(model, cursor.getString(index));
                    }
                }
                result.add(model);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
