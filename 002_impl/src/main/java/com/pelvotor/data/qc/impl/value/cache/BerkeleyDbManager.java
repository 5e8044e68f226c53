/*
 * Opens a non-transactional Berkeley DB JE environment in a directory and hands out named
 * databases from it, each wrapped in BerkeleyDb. Every database is opened with the temporary flag.
 * Callers must close those databases before close() shuts the environment, and errors while
 * closing the environment are logged rather than thrown.
 */
package com.pelvotor.data.qc.impl.value.cache;

import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BerkeleyDbManager implements AutoCloseable {
    private static final Logger log = LoggerFactory.getLogger(BerkeleyDbManager.class);

    private final Environment environment;
    private final DatabaseConfig databaseConfig;

    public BerkeleyDbManager(Path directory) {
        try {
            // Creates any missing parent directories as well. An I/O failure becomes
            // IllegalArgumentException because the path is the caller's input.
            directory = Files.createDirectories(directory);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        EnvironmentConfig config = new EnvironmentConfig()
                .setAllowCreate(true)
                .setTransactional(false);
        environment = new Environment(directory.toFile(), config);
        databaseConfig = new DatabaseConfig()
                .setAllowCreate(true)
                .setTransactional(false)
                .setTemporary(true);
    }

    public BerkeleyDb getDatabase(String name) {
        return new BerkeleyDb(environment.openDatabase(null, name, databaseConfig));
    }

    @Override
    public void close() {
        try {
            environment.close();
        } catch (DatabaseException e) {
            log.warn("Close environment error", e);
        }
    }
}
