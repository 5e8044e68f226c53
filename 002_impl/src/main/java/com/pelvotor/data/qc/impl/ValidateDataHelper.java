/*
 * Turns named SQL statements into the entity stream that ValidateBatchServiceImpl.validate takes:
 * each NamedSql becomes a pair of its name and a record flux queried through a FluxJdbcTemplate on
 * the injected data source.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.record.MapRecord;
import com.pelvotor.data.qc.impl.jdbc.FluxJdbcTemplate;
import com.pelvotor.data.qc.impl.jdbc.NamedSql;

import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;

@Component
public class ValidateDataHelper {
    private final FluxJdbcTemplate jdbcTemplate;

    public ValidateDataHelper(DataSource dataSource) {
        this.jdbcTemplate = new FluxJdbcTemplate(dataSource);
    }

    public Flux<Pair<String, Flux<Record>>> convert(Flux<NamedSql> entitySqlList) {
        return convert(entitySqlList, null);
    }

    public Flux<Pair<String, Flux<Record>>> convert(Flux<NamedSql> entitySqlList, @Nullable Long limit) {
        return entitySqlList.map(namedSql -> {
            Flux<Map<String, Object>> flux;
            // A statement without a source runs with no parameters; otherwise its source supplies
            // them.
            if (namedSql.getSource() == null) {
                flux = jdbcTemplate.queryForMap(namedSql.getSql());
            } else {
                flux = jdbcTemplate.queryForMap(namedSql.getSql(), namedSql.getSource());
            }
            if (limit != null) {
                // limitRequest caps both the rows emitted and the demand sent upstream; a null
                // limit fetches every row.
                flux = flux.limitRequest(limit);
            }
            return Pair.of(namedSql.getName(), flux.map(MapRecord::of));
        });
    }
}
