/*
 * Runs queries as a lazy Flux that emits one freshly mapped object per row, keeping a connection,
 * a statement and a result set open while the Flux is consumed. The map and object overloads
 * choose ColumnMapRowMapper or SingleColumnRowMapper. Positional arguments become an
 * ArgumentPreparedStatementSetter, maps become a MapSqlParameterSource, and parameter sources are
 * rewritten by NamedParameterHelper into the executed SQL plus a setter. All overloads end in
 * query(PreparedStatementCreator, RowMapper), which opens resources when subscribed, reads one row
 * per generator step and closes them when the Flux ends. Fetch size, max rows, timeout and warning
 * handling apply to each statement.
 */
package com.pelvotor.data.qc.impl.jdbc;

import com.pelvotor.data.qc.annotation.Nullable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;
import java.util.function.Consumer;

import javax.sql.DataSource;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.Contract;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.SQLWarningException;
import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.ParameterDisposer;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.SqlProvider;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.JdbcAccessor;
import org.springframework.jdbc.support.JdbcUtils;

import reactor.core.publisher.Flux;

/**
 * 响应式JDBC, 查询出的每一条数据都将新生成一个对象.
 */
public class FluxJdbcTemplate extends JdbcAccessor {
    private static final Logger log = LoggerFactory.getLogger(FluxJdbcTemplate.class);

    /**
     * Row count hinted to the driver per fetch unless changed through setFetchSize.
     */
    public static final int DEFAULT_FETCH_SIZE = 10000;

    private static ColumnMapRowMapper COLUMN_MAP_ROW_MAPPER = new ColumnMapRowMapper();

    private int fetchSize = DEFAULT_FETCH_SIZE;

    /**
     * -1 here and for queryTimeout means the setting is not applied and the driver default stays,
     * because applyStatementSettings only applies values of 0 or more.
     */
    private int maxRows = -1;

    private int queryTimeout = -1;

    /**
     * When true, warnings are only logged at debug level; when false, any warning fails the open.
     */
    private boolean ignoreWarnings = true;

    /**
     * JdbcAccessor.afterPropertiesSet throws IllegalArgumentException when the data source is
     * null, so a bad template fails at construction.
     */
    public FluxJdbcTemplate(DataSource dataSource) {
        setDataSource(dataSource);
        afterPropertiesSet();
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public int getQueryTimeout() {
        return queryTimeout;
    }

    public void setQueryTimeout(int queryTimeout) {
        this.queryTimeout = queryTimeout;
    }

    public boolean isIgnoreWarnings() {
        return ignoreWarnings;
    }

    public void setIgnoreWarnings(boolean ignoreWarnings) {
        this.ignoreWarnings = ignoreWarnings;
    }

    public Flux<Map<String, Object>> queryForMap(@Language("SQL") String sql) {
        return query(sql, COLUMN_MAP_ROW_MAPPER);
    }

    public Flux<Map<String, Object>> queryForMap(@Language("SQL") String sql, Object... args) {
        return query(sql, COLUMN_MAP_ROW_MAPPER, args);
    }

    public Flux<Map<String, Object>> queryForMap(@Language("SQL") String sql, Map<String, ?> paramMap) {
        return query(sql, COLUMN_MAP_ROW_MAPPER, paramMap);
    }

    public Flux<Map<String, Object>> queryForMap(@Language("SQL") String sql, SqlParameterSource paramSource) {
        return query(sql, COLUMN_MAP_ROW_MAPPER, paramSource);
    }

    public <T> Flux<T> queryForObject(@Language("SQL") String sql, Class<T> clazz) {
        return query(sql, new SingleColumnRowMapper<>(clazz));
    }

    public <T> Flux<T> queryForObject(@Language("SQL") String sql, Class<T> clazz, Object... args) {
        return query(sql, new SingleColumnRowMapper<>(clazz), args);
    }

    public <T> Flux<T> queryForObject(@Language("SQL") String sql, Class<T> clazz, Map<String, ?> paramMap) {
        return query(sql, new SingleColumnRowMapper<>(clazz), paramMap);
    }

    public <T> Flux<T> queryForObject(@Language("SQL") String sql, Class<T> clazz, SqlParameterSource paramSource) {
        return query(sql, new SingleColumnRowMapper<>(clazz), paramSource);
    }

    public <T> Flux<T> query(@Language("SQL") String sql, RowMapper<T> rowMapper) {
        return query(sql, rowMapper, (PreparedStatementSetter) null);
    }

    public <T> Flux<T> query(@Language("SQL") String sql, RowMapper<T> rowMapper, Object... args) {
        return query(sql, rowMapper, new ArgumentPreparedStatementSetter(args));
    }

    public <T> Flux<T> query(@Language("SQL") String sql, RowMapper<T> rowMapper, Map<String, ?> paramMap) {
        return query(sql, rowMapper, new MapSqlParameterSource(paramMap));
    }

    /**
     * The helper produces the SQL that is actually executed together with a setter that binds
     * values from paramSource; the original text is not passed on.
     */
    public <T> Flux<T> query(@Language("SQL") String sql, RowMapper<T> rowMapper, SqlParameterSource paramSource) {
        NamedParameterHelper.NamedParameterStatementSetter setter =
                NamedParameterHelper.INSTANCE.buildStatementSetter(sql, paramSource);
        return query(setter.getSql(), rowMapper, setter);
    }

    public <T> Flux<T> query(@Language("SQL") String sql, RowMapper<T> rowMapper, @Nullable PreparedStatementSetter setter) {
        return query(PreparedStatementCreators.creator(sql, setter), rowMapper);
    }

    /**
     * Flux.generate calls open once per subscription, so each subscriber gets its own connection.
     * Each generator step emits at most one row. The cleanup consumer runs on completion, error or
     * cancellation.
     */
    public <T> Flux<T> query(PreparedStatementCreator creator, RowMapper<T> rowMapper) {
        Consumer<State> stateConsumer;
        // When the creator also disposes parameters, cleanupParameters runs before the resources
        // are closed, on every way the Flux can end.
        if (creator instanceof ParameterDisposer) {
            stateConsumer = state -> {
                ((ParameterDisposer) creator).cleanupParameters();
                state.close();
            };
        } else {
            stateConsumer = State::close;
        }
        // Computed once for error messages; it is null when the creator is not a SqlProvider.
        String sql = getSql(creator);

        return Flux.generate(() -> open(creator), (state, sink) -> {
            try {
                if (state.resultSet.next()) {
                    // rowNum is read and then incremented, so the first row is mapped with index
                    // 0, the next with 1, and so on.
                    sink.next(rowMapper.mapRow(state.resultSet, state.rowNum++));
                } else {
                    sink.complete();
                }
            } catch (SQLException e) {
                // The error is emitted and the state still returned; the Flux then ends and the
                // cleanup consumer closes the resources.
                sink.error(getExceptionTranslator().translate("Fetch", sql, e));
            }
            return state;
        }, stateConsumer);
    }

    @Contract("_ -> new")
    private State open(PreparedStatementCreator creator) throws DataAccessException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = getDataSource().getConnection();
            statement = creator.createPreparedStatement(connection);
            applyStatementSettings(statement);
            resultSet = statement.executeQuery();
            handleWarnings(statement);
        } catch (SQLException | RuntimeException e) {
            // 打开失败时释放已获取的资源
            JdbcUtils.closeResultSet(resultSet);
            JdbcUtils.closeStatement(statement);
            JdbcUtils.closeConnection(connection);
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw getExceptionTranslator().translate("Open", getSql(creator), (SQLException) e);
        }
        return new State(connection, statement, resultSet);
    }

    @Nullable
    private static String getSql(Object sqlProvider) {
        if (sqlProvider instanceof SqlProvider) {
            return ((SqlProvider) sqlProvider).getSql();
        }
        return null;
    }

    /**
     * Only values of 0 or more are applied, so a fetch size of 0 is still set. Setting the fetch
     * size also sets forward fetch direction.
     */
    private void applyStatementSettings(PreparedStatement stmt) throws SQLException {
        if (fetchSize >= 0) {
            stmt.setFetchSize(fetchSize);
            stmt.setFetchDirection(ResultSet.FETCH_FORWARD);
        }
        if (maxRows >= 0) {
            stmt.setMaxRows(maxRows);
        }
        if (queryTimeout >= 0) {
            stmt.setQueryTimeout(queryTimeout);
        }
    }

    /**
     * With warnings ignored, the chain is walked only when debug logging is on. Otherwise the
     * first warning, carrying its chain, is thrown as SQLWarningException.
     */
    private void handleWarnings(Statement statement) throws SQLWarningException, SQLException {
        if (ignoreWarnings) {
            if (log.isDebugEnabled()) {
                SQLWarning warnings = statement.getWarnings();
                while (warnings != null) {
                    log.debug("SQLWarning ignored: SQL state '{}', error code '{}', message [{}]",
                            warnings.getSQLState(), warnings.getErrorCode(), warnings.getMessage());
                    warnings = warnings.getNextWarning();
                }
            }
        } else {
            SQLWarning warnings = statement.getWarnings();
            if (warnings != null) {
                throw new SQLWarningException("Warning not ignored", warnings);
            }
        }
    }

    /**
     * Resources and row counter for one subscription; rowNum is the index passed to the next
     * mapRow call.
     */
    private static class State implements AutoCloseable {
        private final Connection connection;
        private final PreparedStatement statement;
        private final ResultSet resultSet;
        private int rowNum = 0;

        @Contract(pure = true)
        private State(Connection connection, PreparedStatement statement, ResultSet resultSet) {
            this.connection = connection;
            this.statement = statement;
            this.resultSet = resultSet;
        }

        @Override
        public void close() {
            // Closes in reverse order of opening: result set, statement, connection.
            JdbcUtils.closeResultSet(resultSet);
            JdbcUtils.closeStatement(statement);
            JdbcUtils.closeConnection(connection);
        }
    }
}
