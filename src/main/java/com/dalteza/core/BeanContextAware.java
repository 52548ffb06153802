/*
 * Stores the Spring context in a static field. getBeanByType works only after Spring has called
 * setApplicationContext, and throws NullPointerException before that.
 */
package com.dalteza.core;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 保存 Spring 上下文，供不由 Spring 创建的类（如 SPI 实现）获取 bean。
 */
public class BeanContextAware implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		applicationContext = context;
	}

	public static <T> T getBeanByType(Class<T> clazz) {
		return applicationContext.getBean(clazz);
	}
}
