/*
 * Pairs a Consumer with a resource so both travel as one object, for example in
 * try-with-resources. accept forwards to the consumer, and close forwards to the resource and
 * passes on whatever it throws.
 */
package com.pelvotor.data.qc.impl.util;

import java.util.function.Consumer;

import org.jetbrains.annotations.Contract;

public class CloseableConsumer<T> implements Consumer<T>, AutoCloseable {
    private final Consumer<T> consumer;
    private final AutoCloseable closeable;

    @Contract(pure = true)
    public CloseableConsumer(Consumer<T> consumer, AutoCloseable closeable) {
        this.consumer = consumer;
        this.closeable = closeable;
    }

    @Override
    public void accept(T t) {
        consumer.accept(t);
    }

    @Override
    public void close() throws Exception {
        closeable.close();
    }
}
