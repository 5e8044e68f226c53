/*
 * Integration tests of the JDBC reading path against the H2 database from TestConfiguration. They
 * cover ValidateDataHelper turning named queries into per-entity record streams, and
 * FluxJdbcTemplate binding positional and named parameters. They also check that FluxJdbcTemplate
 * closes the connection when the statement callback fails, and that connections are bound per
 * scheduler thread. The Spring context starts once for the class and is closed after all tests.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.impl.jdbc.FluxJdbcTemplate;
import com.pelvotor.data.qc.impl.jdbc.NamedSql;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.datasource.DataSourceUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JdbcTest {

    private static AnnotationConfigApplicationContext spring;
    private static DataSource dataSource;

    @BeforeAll
    static void start() {
        spring = TestConfiguration.start();
        dataSource = spring.getBean(DataSource.class);
    }

    @AfterAll
    static void stop() {
        spring.close();
    }

    @Test
    void entitiesAreReadAsRecordStreams() {
        // MIN_ID is bound from the map. With rows 1 Ann, 2 Bob and 3 Carl, as the other tests'
        // expectations show, ID > 1 leaves Bob and Carl.
        NamedSql emp = NamedSql.of("EMP", "SELECT * FROM EMP WHERE ID > :MIN_ID ORDER BY ID", Map.of("MIN_ID", 1));

        // concatMap reads one pair's records before the next pair's, so the list keeps entity and
        // query order. The record is read as "name" although the column is NAME, and the test
        // expects the lookup to find it.
        List<String> names = spring.getBean(ValidateDataHelper.class).convert(Flux.just(emp), 2L)
                .concatMap(pair -> pair.getRight().map(record -> pair.getLeft() + ":" + record.get("name")))
                .collectList().block();

        assertEquals(List.of("EMP:Bob", "EMP:Carl"), names);
    }

    @Test
    void fluxJdbcTemplateBindsPositionalAndNamedParameters() {
        FluxJdbcTemplate template = new FluxJdbcTemplate(dataSource);

        // The positional values 1 and 3 bind to the two "?" in argument order.
        assertEquals(List.of("Ann", "Carl"), template.queryForObject(
                "SELECT NAME FROM EMP WHERE ID IN (?, ?) ORDER BY ID", String.class, 1, 3).collectList().block());
        // The IDS list expands to three placeholders, and excluding Carl leaves Ann and Bob.
        assertEquals(List.of("Ann", "Bob"), template.queryForObject(
                "SELECT NAME FROM EMP WHERE ID IN (:IDS) AND NAME <> :NAME ORDER BY ID", String.class,
                Map.of("IDS", List.of(1, 2, 3), "NAME", "Carl")).collectList().block());
    }

    @Test
    void fluxJdbcTemplateClosesTheConnectionWhenOpeningFails() throws Exception {
        // A one-element array lets the lambda hand back the connection it was given.
        Connection[] opened = new Connection[1];
        Flux<Map<String, Object>> rows = new FluxJdbcTemplate(dataSource).query(connection -> {
            opened[0] = connection;
            throw new IllegalStateException("No statement");
        }, new ColumnMapRowMapper());

        // The callback's exception must reach the subscriber, and the connection must be closed
        // afterwards.
        assertThrows(IllegalStateException.class, rows::blockLast);
        assertTrue(opened[0].isClosed());
    }

    @Test
    void schedulerThreadsKeepOneConnectionEach() throws Exception {
        // Both getConnection calls run on one thread of the Scheduler bean. The test expects the
        // same bound connection twice, still open after the callable returns.
        List<Connection> connections = Mono.fromCallable(() -> List.of(
                        DataSourceUtils.getConnection(dataSource), DataSourceUtils.getConnection(dataSource)))
                .subscribeOn(spring.getBean(Scheduler.class)).block();

        assertSame(connections.get(0), connections.get(1));
        assertFalse(connections.get(0).isClosed());
        // Direct DataSource calls outside that thread give separate connections, which
        // try-with-resources closes.
        try (Connection first = dataSource.getConnection(); Connection second = dataSource.getConnection()) {
            assertNotSame(first, second);
        }
    }
}
