/*
 * Builds Spring BeanPostProcessor instances that pass matching beans through a function and hand
 * every other bean back unchanged. A bean matches when it is an instance of the given class and,
 * in the three-argument forms, when its name also equals the given name. Before variants apply the
 * function in postProcessBeforeInitialization and after variants in
 * postProcessAfterInitialization, and the other callback returns the bean as is. The object the
 * function returns, typed as a subtype of T, is what the container uses from then on.
 */
package com.pelvotor.data.qc.impl.util;

import java.util.function.BiFunction;
import java.util.function.BiPredicate;

import org.jetbrains.annotations.Contract;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

public abstract class BeanPostProcessors {

    @Contract("_, _ -> new")
    public static <T, S extends T> BeanPostProcessor beforeInitialization(
            Class<T> beanClass,
            BiFunction<T, String, S> processor
    ) {
        // Matches by type alone, whatever the bean name.
        return new BeforeFilterBeanPostProcessor<>((bean, name) -> beanClass.isInstance(bean), processor);
    }

    @Contract("_, _, _ -> new")
    public static <T, S extends T> BeanPostProcessor beforeInitialization(
            Class<T> beanClass,
            String beanName,
            BiFunction<T, String, S> processor
    ) {
        return new BeforeFilterBeanPostProcessor<>(
                (bean, name) -> beanClass.isInstance(bean) && name.equals(beanName),
                processor
        );
    }

    @Contract("_, _ -> new")
    public static <T, S extends T> BeanPostProcessor afterInitialization(
            Class<T> beanClass,
            BiFunction<T, String, S> processor
    ) {
        return new AfterFilterBeanPostProcessor<>((bean, name) -> beanClass.isInstance(bean), processor);
    }

    @Contract("_, _, _ -> new")
    public static <T, S extends T> BeanPostProcessor afterInitialization(
            Class<T> beanClass,
            String beanName,
            BiFunction<T, String, S> processor
    ) {
        return new AfterFilterBeanPostProcessor<>(
                (bean, name) -> beanClass.isInstance(bean) && name.equals(beanName),
                processor
        );
    }

    /**
     * Shared holder of the match test; each subclass decides in which callback the test runs.
     */
    abstract static class FilterBeanPostProcessor implements BeanPostProcessor {
        final BiPredicate<Object, String> predicate;

        @Contract(pure = true)
        FilterBeanPostProcessor(BiPredicate<Object, String> predicate) {
            this.predicate = predicate;
        }
    }

    static class BeforeFilterBeanPostProcessor<T, S extends T> extends FilterBeanPostProcessor {

        private final BiFunction<T, String, S> processor;

        BeforeFilterBeanPostProcessor(BiPredicate<Object, String> predicate, BiFunction<T, String, S> processor) {
            super(predicate);
            this.processor = processor;
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
            // The unchecked cast to T holds for predicates built by the factories above, because
            // they test beanClass.isInstance before anything else.
            if (predicate.test(bean, beanName)) {
                return processor.apply((T) bean, beanName);
            }
            return bean;
        }

        @Override
        public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
            return bean;
        }
    }

    static class AfterFilterBeanPostProcessor<T, S extends T> extends FilterBeanPostProcessor {

        private final BiFunction<T, String, S> processor;

        AfterFilterBeanPostProcessor(BiPredicate<Object, String> predicate, BiFunction<T, String, S> processor) {
            super(predicate);
            this.processor = processor;
        }

        @Override
        public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
            return bean;
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
            // Runs after the bean's initialization callbacks, so the function receives a fully
            // initialized bean.
            if (predicate.test(bean, beanName)) {
                return processor.apply((T) bean, beanName);
            }
            return bean;
        }
    }
}
