/*
 * Stand-in for LitePal (org.litepal), which no registry here serves: opens the app's SQLite
 * database named in assets/litepal.xml, with one table per mapped class.
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads only the dbname, version and mapping entries from litepal.xml. Unlike LitePal, it maps
 * fields of just String, int, long, boolean and double, so boxed types such as Integer and types
 * such as float or Date get no column.
 */
public class Connector {
    private static SQLiteOpenHelper sHelper;
    private static Context sContext;

    /**
     * Each new application context (e.g. one per Robolectric test) gets its own helper.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (sHelper == null || sContext != context) {
            sContext = context;
            sHelper = open(context);
        }
        return sHelper.getWritableDatabase();
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.US);
    }

    /**
     * The model's own non-static fields of a supported type, made accessible; "id" belongs to DataSupport.
     */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> columns = new ArrayList<Field>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && columnType(field) != null) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    private static String columnType(Field field) {
        Class<?> type = field.getType();
        if (type == String.class) {
            return "TEXT";
        } else if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        } else if (type == double.class) {
            return "REAL";
        }
        return null;
    }

    private static SQLiteOpenHelper open(Context context) {
        String dbName = null;
        int version = 1;
        final List<String> classNames = new ArrayList<String>();
        try {
            InputStream in = context.getAssets().open("litepal.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String value = parser.getAttributeValue(null, "value");
                    if ("dbname".equals(parser.getName())) {
                        dbName = value;
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(value);
                    } else if ("mapping".equals(parser.getName())) {
                        classNames.add(parser.getAttributeValue(null, "class"));
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return new SQLiteOpenHelper(context, dbName + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db, classNames);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // On a version bump this only creates tables that are missing. LitePal also alters
                // existing tables to match changed models, so here a field added to a mapped class
                // gets no column.
                createTables(db, classNames);
            }
        };
    }

    private static void createTables(SQLiteDatabase db, List<String> classNames) {
        try {
            for (String className : classNames) {
                Class<?> modelClass = Class.forName(className);
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(modelClass)
                        + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(modelClass)) {
                    sql.append(", ").append(field.getName()).append(' ').append(columnType(field));
                }
                db.execSQL(sql.append(')').toString());
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
