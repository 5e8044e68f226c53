/*
 * Wraps a Berkeley DB JE database as a map from String keys to Boolean values, and serves as the
 * disk level of TwoLevelCache. Keys are stored as UTF-8 bytes and values through the shared tuple
 * Boolean binding. Because get, put and remove build their entries with the same encoding, a key
 * written by put is found again by get.
 */
package com.pelvotor.data.qc.impl.value.cache;

import com.pelvotor.data.qc.annotation.Nullable;
import com.sleepycat.bind.EntryBinding;
import com.sleepycat.bind.tuple.TupleBinding;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.OperationStatus;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Contract;

public class BerkeleyDb implements AutoCloseable {
    private static EntryBinding<Boolean> binding = TupleBinding.getPrimitiveBinding(Boolean.class);

    private final Database db;

    @Contract(pure = true)
    public BerkeleyDb(Database db) {
        this.db = db;
    }

    @Nullable
    public Boolean get(String key) {
        DatabaseEntry valueEntry = new DatabaseEntry();
        // The null transaction runs the read without one. Any status other than SUCCESS, such as
        // NOTFOUND, yields null, so callers fall back to their own loader.
        OperationStatus status = db.get(null, toEntry(key), valueEntry, null);
        if (status == OperationStatus.SUCCESS) {
            return binding.entryToObject(valueEntry);
        }
        return null;
    }

    public void put(String key, boolean value) {
        db.put(null, toEntry(key), toEntry(value));
    }

    public void remove(String key) {
        db.delete(null, toEntry(key));
    }

    @Contract("_ -> new")
    private static DatabaseEntry toEntry(String value) {
        return new DatabaseEntry(value.getBytes(StandardCharsets.UTF_8));
    }

    @Contract("_ -> new")
    private static DatabaseEntry toEntry(Boolean value) {
        DatabaseEntry valueEntry = new DatabaseEntry();
        binding.objectToEntry(value, valueEntry);
        return valueEntry;
    }

    @Override
    public void close() {
        db.close();
    }
}
