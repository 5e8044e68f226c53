/*
 * Spring configuration that scans this package and defines two beans. The first is a bounded
 * elastic Reactor scheduler for validation work, whose threads come from a ConnectionThreadFactory
 * built with the data source; it is disposed when the context closes. The second is the
 * exists-validator factory over its ordered part factories.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.impl.util.ConnectionThreadFactory;
import com.pelvotor.data.qc.impl.value.exists.ExistsValidatorFactory;
import com.pelvotor.data.qc.impl.value.exists.PartExistsValidatorFactory;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;

import reactor.core.scheduler.Scheduler;
import reactor.core.scheduler.Schedulers;

@ComponentScan
@Configuration
public class ValidatorConfiguration {
    @Bean(destroyMethod = "dispose")
    public Scheduler validateScheduler(DataSource dataSource) {
        // Uses Reactor's default thread cap and queued-task cap; the last argument is the
        // idle-thread time-to-live, 60 seconds.
        return Schedulers.newBoundedElastic(
                Schedulers.DEFAULT_BOUNDED_ELASTIC_SIZE,
                Schedulers.DEFAULT_BOUNDED_ELASTIC_QUEUESIZE,
                new ConnectionThreadFactory("validate", dataSource), 60);
    }

    @Bean
    public ExistsValidatorFactory existsValidatorFactory(List<PartExistsValidatorFactory> factories) {
        // Sorts the injected list in place by @Order or Ordered, lowest value first, so the
        // combined factory receives its parts in that order.
        factories.sort(AnnotationAwareOrderComparator.INSTANCE);
        return new ExistsValidatorFactory(factories);
    }
}
