/*
 * Runs a Groovy script as a record validator, giving each thread its own compiled copy of the
 * script. The constructor compiles the code once up front and then sets up a thread-local that
 * compiles a fresh copy the first time each thread uses it. Each copy gets the optional exists
 * factory and JDBC template. On every call to validate, the current context, record and value are
 * placed on the thread's script, the script runs, and the values are cleared again before the
 * Boolean result is returned.
 */
package com.pelvotor.data.qc.impl.value.script;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.value.exists.ExistsValidatorFactory;
import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.Contract;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * <p>Groovy代码校验器</p>
 *
 * <p>
 * <b>注意: </b> <br>
 * <ol>
 * <li>需要传入的代码符合Groovy语法要求</li>
 * <li>脚本基类为{@link RootScript}, 记录中的字段可以按字段名称直接读取(通过{@code getProperty})</li>
 * <li>需要返回{@code java.lang.Boolean}类型的值</li>
 * <li>注意避免需要执行的代码滥用, 防止因错误而发生侵入删除等操作</li>
 * <li>可以直接使用其中的{@code exists(entity, field, value)}方法</li>
 * </ol>
 * </p>
 */
public final class GroovyValidator implements Validator {
    private final String code;
    @Nullable
    private final ExistsValidatorFactory existsValidatorFactory;
    @Nullable
    private final JdbcTemplate jdbcTemplate;
    /**
     * One script per thread, because context, record and value are stored as fields on the script
     * instance and would clash between threads sharing one copy.
     */
    private final ThreadLocal<RootScript> localScript;

    public GroovyValidator(@Language("Groovy") String code) {
        this(code, null, null);
    }

    public GroovyValidator(@Language("Groovy") String code,
                           @Nullable ExistsValidatorFactory existsValidatorFactory,
                           @Nullable JdbcTemplate jdbcTemplate) {
        this.code = code;
        this.existsValidatorFactory = existsValidatorFactory;
        this.jdbcTemplate = jdbcTemplate;

        // Compiles once and throws the result away, so Groovy syntax errors surface when the
        // validator is built rather than on first use.
        buildScript();
        localScript = ThreadLocal.withInitial(this::buildScript);
    }

    private RootScript buildScript() {
        // The cast holds because SHELL is set up with RootScript as the script base class.
        final RootScript script = (RootScript) RootScript.SHELL.parse(code);
        if (existsValidatorFactory != null) {
            script.set$existsValidatorFactory(existsValidatorFactory);
        }
        if (jdbcTemplate != null) {
            script.set$jdbc(jdbcTemplate);
        }
        return script;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validate(ValidateContext context, Record record, @Nullable String value) {
        // Closing the script resets context, record and value to their defaults, so the
        // thread-local copy holds no reference to them after the call, even if run throws.
        try (final RootScript script = localScript.get()) {
            script.set$context(context);
            script.set$record(record);
            script.set$value(value);
            // The script must return a Boolean; any other result fails the cast, and null fails on
            // unboxing.
            return (Boolean) script.run();
        }
    }

    @Override
    @Contract(value = "null -> false", pure = true)
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GroovyValidator that = (GroovyValidator) o;
        // The JDBC template plays no part in equality or the hash code.
        return code.equals(that.code) && Objects.equals(existsValidatorFactory, that.existsValidatorFactory);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, existsValidatorFactory);
    }

    @Override
    public String toString() {
        // Only the script source appears in the text form.
        return MoreObjects.toStringHelper(this)
                .omitNullValues()
                .add("code", code)
                .toString();
    }
}
