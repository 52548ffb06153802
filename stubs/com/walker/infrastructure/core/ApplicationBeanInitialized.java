package com.walker.infrastructure.core;

/**
 * Stand-in for the com.walker framework: a bean that is started once it is made.
 */
public interface ApplicationBeanInitialized {

	void startup();
}
