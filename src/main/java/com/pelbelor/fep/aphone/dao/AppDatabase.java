/*
 * Stores entity objects in SQLite by reflection. table() creates a class's table the first time
 * that class is used in this process. columns() picks the public instance fields whose type
 * sqlType maps, and put and read copy those fields to and from rows. One lazily built instance is
 * shared, and its methods that touch the database are synchronized, so reads, writes and the
 * tables set are used one call at a time.
 */
package com.pelbelor.fep.aphone.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.annotation.Id;
import com.pelbelor.fep.aphone.OwnApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's database. Each entity class has a table of its simple name, with a column for each public field of a
 * plain type (number, boolean, text); the @Id field is the row id. A table is made when its class is first used.
 */
public class AppDatabase extends SQLiteOpenHelper {

    private static AppDatabase instance;

    /**
     * Holds the classes whose CREATE TABLE has already run in this process, so table() issues that
     * statement once per class and not on every call.
     */
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private AppDatabase(Context context) {
        // Opens the database file app.db at version 1. Tables are created lazily by table(), not
        // in onCreate.
        super(context, "app.db", null, 1);
    }

    public static synchronized AppDatabase getInstance() {
        if (instance == null) {
            instance = new AppDatabase(OwnApplication.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The rows of the class that match where (with ? for each arg), in the order they were stored. */
    public synchronized <T> ArrayList<T> findAll(Class<T> type, String where, Object... args) {
        SQLiteDatabase db = table(type);
        ArrayList<T> rows = new ArrayList<T>();
        // Passing null for the columns selects all of them. Ordering by the AUTOINCREMENT id
        // column returns rows in the order they were inserted.
        Cursor cursor = db.query(type.getSimpleName(), null, where, strings(args), null, null, idField(type).getName());
        try {
            while (cursor.moveToNext()) {
                // Each entity class needs a public no-argument constructor. A failure to create or
                // fill a row is rethrown as IllegalStateException.
                T row = type.newInstance();
                for (Field field : columns(type)) {
                    // getColumnIndex gives -1 for a field that has no column in the table. read()
                    // skips such a field, so it keeps its default value.
                    read(cursor, cursor.getColumnIndex(field.getName()), field, row);
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public <T> T findFirst(Class<T> type, String where, Object... args) {
        List<T> rows = findAll(type, where, args);
        // Returns the match with the lowest id, or null when nothing matches.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Inserts the entity (and sets its id) when its id is 0, else updates its row. */
    public synchronized void save(Object entity) {
        SQLiteDatabase db = table(entity.getClass());
        Field id = idField(entity.getClass());
        try {
            ContentValues values = new ContentValues();
            for (Field field : columns(entity.getClass())) {
                // The id is left out of the values, so SQLite assigns it on insert and an update
                // never changes it.
                if (!field.equals(id)) {
                    put(values, field, entity);
                }
            }
            // The @Id field must hold a number; it is read boxed and then converted to long.
            long rowId = ((Number) id.get(entity)).longValue();
            String table = entity.getClass().getSimpleName();
            // An id of 0 goes straight to insert. A nonzero id whose row no longer exists makes
            // update touch 0 rows, so the entity is inserted too. Example: id 5 with no row 5 is
            // stored under a new row id.
            if (rowId == 0 || db.update(table, values, id.getName() + "=?", strings(rowId)) == 0) {
                rowId = db.insert(table, null, values);
                // The new row id is written back so a later save updates this row; an int id field
                // gets the value narrowed to int.
                if (id.getType() == int.class) {
                    id.setInt(entity, (int) rowId);
                } else {
                    id.setLong(entity, rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void delete(Class<?> type, String where, Object... args) {
        table(type).delete(type.getSimpleName(), where, strings(args));
    }

    private SQLiteDatabase table(Class<?> type) {
        SQLiteDatabase db = getWritableDatabase();
        // add returns true only the first time a class is seen, so the CREATE TABLE IF NOT EXISTS
        // statement runs once per class in each process.
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName()).append(" (");
            Field id = idField(type);
            // Example: a class with an @Id long _id and an int lesson_id gives "CREATE TABLE IF
            // NOT EXISTS X (_id INTEGER PRIMARY KEY AUTOINCREMENT, lesson_id INTEGER)".
            sql.append(id.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                if (!field.equals(id)) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static Field idField(Class<?> type) {
        // getFields lists public fields, including inherited ones, so the @Id field must be
        // public. The first annotated field found is used.
        for (Field field : type.getFields()) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(type + " has no @Id field");
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            // Static and transient fields, and fields whose type sqlType does not map (such as
            // lists or other objects), get no column and are not stored.
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && sqlType(field.getType()) != null) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        // Booleans are stored as INTEGER 0 or 1. Types such as byte and char are not mapped, so
        // they get no column.
        if (type == int.class || type == long.class || type == boolean.class || type == short.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class) {
            return "REAL";
        }
        return type == String.class ? "TEXT" : null;
    }

    private static void put(ContentValues values, Field field, Object entity) throws IllegalAccessException {
        Class<?> type = field.getType();
        String name = field.getName();
        if (type == int.class || type == short.class) {
            values.put(name, field.getInt(entity));
        } else if (type == long.class) {
            values.put(name, field.getLong(entity));
        } else if (type == boolean.class) {
            values.put(name, field.getBoolean(entity) ? 1 : 0);
        } else if (type == float.class || type == double.class) {
            // float and double are both written as double, and read() narrows the value back when
            // the field is a float.
            values.put(name, field.getDouble(entity));
        } else {
            // Only String fields reach this branch, because columns() drops every unmapped type.
            values.put(name, (String) field.get(entity));
        }
    }

    private static void read(Cursor cursor, int column, Field field, Object row) throws IllegalAccessException {
        Class<?> type = field.getType();
        // A field with no column in the cursor keeps the default its constructor gave it.
        if (column < 0) {
            return;
        }
        if (type == int.class) {
            field.setInt(row, cursor.getInt(column));
        } else if (type == short.class) {
            field.setShort(row, cursor.getShort(column));
        } else if (type == long.class) {
            field.setLong(row, cursor.getLong(column));
        } else if (type == boolean.class) {
            field.setBoolean(row, cursor.getInt(column) != 0);
        } else if (type == float.class) {
            field.setFloat(row, cursor.getFloat(column));
        } else if (type == double.class) {
            field.setDouble(row, cursor.getDouble(column));
        } else {
            field.set(row, cursor.getString(column));
        }
    }

    private static String[] strings(Object... args) {
        // With no args the selection arguments are null, which is fine when where has no ?.
        // Otherwise each arg becomes its String.valueOf text, so 5L becomes "5".
        if (args == null || args.length == 0) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        return strings;
    }
}
