/*
 * Redeclares close without checked exceptions, so try-with-resources needs no catch.
 */
package com.pelvotor.data.qc.api;

/**
 * 需要关闭的类.非受检方法
 */
public interface UncheckedCloseable extends AutoCloseable {

    @Override
    void close();
}
