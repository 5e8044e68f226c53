/*
 * Builds Spring PreparedStatementCreator objects from SQL text, a SqlPreparedStatementCreator
 * strategy that opens the statement, and an optional PreparedStatementSetter. The four-argument
 * factory picks one of four nested classes. The result implements PreparedStatementSetter only
 * when a setter is given. It implements ParameterDisposer only when the creator, the setter or
 * both are disposers, so callers that test for these interfaces see just the ones that apply.
 * Creator holds the SQL and the strategy, and its subclasses add value binding, cleanup or both.
 */
package com.pelvotor.data.qc.impl.jdbc;

import com.pelvotor.data.qc.annotation.Nullable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jetbrains.annotations.Contract;
import org.springframework.jdbc.core.ParameterDisposer;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.SqlProvider;
import org.springframework.jdbc.support.JdbcUtils;

public abstract class PreparedStatementCreators {

    @Contract("_ -> new")
    public static PreparedStatementCreator creator(String sql) {
        // Uses SIMPLE_CREATOR, which calls Connection.prepareStatement(sql) with the driver's
        // default result set options, and binds no values.
        return creator(sql, SqlPreparedStatementCreator.SIMPLE_CREATOR, null);
    }

    @Contract("_, _ -> new")
    public static PreparedStatementCreator creator(String sql, SqlPreparedStatementCreator creator) {
        return creator(sql, creator, null);
    }

    @Contract("_, _ -> new")
    public static PreparedStatementCreator creator(String sql, @Nullable PreparedStatementSetter setter) {
        return creator(sql, SqlPreparedStatementCreator.SIMPLE_CREATOR, setter);
    }

    @Contract("_, _, _ -> new")
    public static PreparedStatementCreator creator(
            String sql,
            SqlPreparedStatementCreator creator,
            @Nullable PreparedStatementSetter setter
    ) {
        // Works out a single disposer. When both creator and setter are disposers, a lambda cleans
        // up the creator and then the setter; otherwise the one that is a disposer is used, or
        // none. A null setter never counts, since instanceof is false for null.
        ParameterDisposer disposer = null;
        if (creator instanceof ParameterDisposer) {
            if (setter instanceof ParameterDisposer) {
                // If the creator's cleanup throws, the setter's cleanup is not reached.
                disposer = () -> {
                    ((ParameterDisposer) creator).cleanupParameters();
                    ((ParameterDisposer) setter).cleanupParameters();
                };
            } else {
                disposer = (ParameterDisposer) creator;
            }
        } else {
            if (setter instanceof ParameterDisposer) {
                disposer = (ParameterDisposer) setter;
            }
        }
        // Four outcomes: no disposer and no setter gives Creator, setter only gives SetterCreator,
        // disposer only gives DisposerCreator, and both give DisposerSetterCreator.
        if (disposer == null) {
            if (setter == null) {
                return new Creator(sql, creator);
            }
            return new SetterCreator(sql, creator, setter);
        }
        if (setter == null) {
            return new DisposerCreator(sql, creator, disposer);
        }
        return new DisposerSetterCreator(sql, creator, setter, disposer);
    }

    /**
     * Also a SqlProvider, so the SQL text can be read back through getSql.
     */
    static class Creator implements PreparedStatementCreator, SqlProvider {

        final String sql;
        final SqlPreparedStatementCreator creator;

        @Contract(pure = true)
        Creator(String sql, SqlPreparedStatementCreator creator) {
            this.sql = sql;
            this.creator = creator;
        }

        @Override
        public String getSql() {
            return sql;
        }

        /**
         * Delegates to the strategy with the stored SQL; no values are bound at this level.
         */
        public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
            return creator.createPreparedStatement(connection, sql);
        }
    }

    /**
     * Adds cleanupParameters, forwarding to the chosen disposer, which may be the creator itself,
     * the setter or the combined lambda.
     */
    static class DisposerCreator extends Creator implements ParameterDisposer {

        final ParameterDisposer disposer;

        DisposerCreator(String sql, SqlPreparedStatementCreator creator, ParameterDisposer disposer) {
            super(sql, creator);
            this.disposer = disposer;
        }

        @Override
        public void cleanupParameters() {
            disposer.cleanupParameters();
        }
    }

    static class SetterCreator extends Creator implements PreparedStatementSetter {

        final PreparedStatementSetter setter;

        SetterCreator(String sql, SqlPreparedStatementCreator creator, PreparedStatementSetter setter) {
            super(sql, creator);
            this.setter = setter;
        }

        @Override
        public void setValues(PreparedStatement ps) throws SQLException {
            setter.setValues(ps);
        }

        /**
         * Binds values as part of creation, so the returned statement is ready to execute. If
         * binding throws an SQLException or RuntimeException, the statement is closed before the
         * exception is rethrown, so no half-built statement stays open; Errors are not caught.
         */
        @Override
        public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
            PreparedStatement statement = super.createPreparedStatement(connection);
            try {
                setter.setValues(statement);
            } catch (SQLException | RuntimeException e) {
                JdbcUtils.closeStatement(statement);
                throw e;
            }
            return statement;
        }
    }

    /**
     * Same creation and binding as SetterCreator, plus cleanupParameters forwarding to the chosen
     * disposer.
     */
    static class DisposerSetterCreator extends SetterCreator implements ParameterDisposer {

        final ParameterDisposer disposer;

        DisposerSetterCreator(
                String sql,
                SqlPreparedStatementCreator creator,
                PreparedStatementSetter setter,
                ParameterDisposer disposer
        ) {
            super(sql, creator, setter);
            this.disposer = disposer;
        }

        @Override
        public void cleanupParameters() {
            disposer.cleanupParameters();
        }
    }
}
