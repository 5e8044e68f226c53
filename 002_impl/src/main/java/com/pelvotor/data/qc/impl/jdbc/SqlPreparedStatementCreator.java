/*
 * Strategy that opens a PreparedStatement for a connection and SQL text, used by
 * PreparedStatementCreators. SIMPLE_CREATOR uses driver defaults; SCROLLABLE_CREATOR requests a
 * read-only, scroll-insensitive result set.
 */
package com.pelvotor.data.qc.impl.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

@FunctionalInterface
public interface SqlPreparedStatementCreator {

	SqlPreparedStatementCreator SIMPLE_CREATOR = Connection::prepareStatement;

	SqlPreparedStatementCreator SCROLLABLE_CREATOR = (connection, sql) -> connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

	PreparedStatement createPreparedStatement(Connection connection, String sql) throws SQLException;
}
