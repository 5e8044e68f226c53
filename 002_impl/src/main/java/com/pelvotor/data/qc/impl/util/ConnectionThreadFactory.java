/*
 * Creates threads that each get their own lazily opened JDBC connection, bound through Spring's
 * TransactionSynchronizationManager so data access code on that thread reuses it. Before the
 * runnable runs, bind registers a ConnectionHolder for the DataSource backed by an
 * OnceConnectionHandle. Afterwards the returned closeable unbinds it and closes the connection.
 * The handle opens a connection on first use, keeps it for the thread and replaces it when a
 * validity check fails. Threads are named from the factory name plus a counter, and uncaught
 * exceptions go to an optional handler.
 */
package com.pelvotor.data.qc.impl.util;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.UncheckedCloseable;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.jetbrains.annotations.Contract;
import org.springframework.jdbc.datasource.ConnectionHandle;
import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class ConnectionThreadFactory implements ThreadFactory, Supplier<String>, Thread.UncaughtExceptionHandler {

    /**
     * Counter for thread names; the first thread created is named name-1.
     */
    private final AtomicLong counterReference = new AtomicLong();
    private final String name;
    private final DataSource dataSource;

    private final int validTimeout;
    private final boolean daemon;
    @Nullable
    private final BiConsumer<Thread, Throwable> uncaughtExceptionHandler;
    /**
     * True when validity checks are skipped, either because the timeout was negative or because
     * the driver later reported isValid as unsupported; all threads from this factory share it.
     */
    private boolean notValid;

    @Contract(pure = true)
    public ConnectionThreadFactory(String name, DataSource dataSource) {
        // A timeout of -1 turns validity checks off; threads are daemons with no
        // uncaught-exception handler.
        this(name, dataSource, -1, true, null);
    }

    @Contract(pure = true)
    public ConnectionThreadFactory(String name, DataSource dataSource, int validTimeout) {
        this(name, dataSource, validTimeout, true, null);
    }

    @Contract(pure = true)
    public ConnectionThreadFactory(
            String name,
            DataSource dataSource,
            int validTimeout,
            boolean daemon,
            @Nullable BiConsumer<Thread, Throwable> uncaughtExceptionHandler
    ) {
        this.name = name;
        this.validTimeout = validTimeout;
        this.daemon = daemon;
        this.dataSource = dataSource;
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
        this.notValid = validTimeout < 0;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // incrementAndGet keeps suffixes unique even when threads are created concurrently.
        String threadName = name + '-' + counterReference.incrementAndGet();
        Thread thread = new Thread(() -> {
            // Binding runs on the new thread itself, because TransactionSynchronizationManager
            // keeps its resources per thread.
            UncheckedCloseable binding = bind(dataSource);
            Throwable e = null;
            try {
                runnable.run();
            } catch (Throwable t) {
                e = t;
                throw t;
            } finally {
                if (binding != null) {
                    if (e != null) {
                        try {
                            binding.close();
                        } catch (Throwable t) {
                            e.addSuppressed(t);
                        }
                    } else {
                        // On normal completion, an exception from closing is thrown out of the
                        // thread.
                        binding.close();
                    }
                }
            }
        }, threadName);
        if (daemon) {
            thread.setDaemon(true);
        }
        if (uncaughtExceptionHandler != null) {
            // The factory itself becomes the handler and forwards to the configured BiConsumer.
            thread.setUncaughtExceptionHandler(this);
        }
        return thread;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (uncaughtExceptionHandler == null) {
            return;
        }
        uncaughtExceptionHandler.accept(t, e);
    }

    @Contract(pure = true)
    @Override
    public final String get() {
        return name;
    }

    private UncheckedCloseable bind(DataSource dataSource) {
        OnceConnectionHandle handle = new OnceConnectionHandle();
        // Only the handle is registered here; no connection is opened until code asks the holder
        // for one.
        TransactionSynchronizationManager.bindResource(dataSource, new ConnectionHolder(handle));
        return () -> {
            try {
                // An IllegalStateException from unbinding, raised when nothing is bound any more,
                // is ignored so the connection is still closed.
                TransactionSynchronizationManager.unbindResource(dataSource);
            } catch (IllegalStateException ignored) {

            }
            handle.close();
        };
    }

    /**
     * Inner class, so it reaches the factory's dataSource and its valid check.
     */
    class OnceConnectionHandle implements ConnectionHandle, AutoCloseable {

        @Nullable
        private Connection connection;

        @Override
        public Connection getConnection() {
            // A cached connection is reused while valid; an invalid one is closed and replaced by
            // a fresh one.
            if (connection != null) {
                if (valid(connection)) {
                    return connection;
                } else {
                    JdbcUtils.closeConnection(connection);
                }
            }
            try {
                connection = dataSource.getConnection();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            return connection;
        }

        @Override
        public void releaseConnection(Connection connection) {

        }

        @Override
        public void close() {
            // closeConnection accepts null, so a thread that never used a connection closes
            // without error.
            JdbcUtils.closeConnection(connection);
        }
    }

    private boolean valid(Connection connection) {
        if (notValid) {
            return true;
        }
        try {
            // The JDBC isValid timeout is in seconds, and 0 means no timeout.
            return connection.isValid(validTimeout);
        } catch (SQLFeatureNotSupportedException e) {
            notValid = true;
            return true;
        } catch (SQLException e) {
            return false;
        }
    }
}
