/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.system.service.impl;

import com.zennomex.hap.core.IRequest;
import com.zennomex.hap.mybatis.common.Mapper;
import com.zennomex.hap.system.service.IBaseService;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * The base of the services that keep one kind of DTO through its mapper.
 */
public abstract class BaseServiceImpl<T> implements IBaseService<T>, BeanNameAware {

    @Autowired
    private Mapper<T> mapper;

    @Autowired
    private ApplicationContext applicationContext;

    private String beanName;

    @Override
    public void setBeanName(String name) {
        this.beanName = name;
    }

    /**
     * @return this service as the context holds it (with its transactions)
     */
    protected Object self() {
        return applicationContext.getBean(beanName);
    }

    @Override
    public T insertSelective(IRequest request, T record) {
        mapper.insertSelective(record);
        return record;
    }
}
