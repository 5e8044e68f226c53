package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.api.Validator;

import org.jetbrains.annotations.Contract;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.stereotype.Component;

/**
 * Looks up a Validator by bean name in the Spring BeanFactory. getBean throws if no such bean
 * exists or it is not a Validator. Reuse depends on the bean's scope, not on a cache here.
 */
@Component
public class BeanValidatorFactory {

    private final BeanFactory beanFactory;

    @Contract(pure = true)
    public BeanValidatorFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    public Validator build(String bean) {
        return beanFactory.getBean(bean, Validator.class);
    }

}
