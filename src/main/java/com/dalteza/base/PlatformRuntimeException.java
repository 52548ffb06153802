/*
 * Unchecked exception that carries a message and the underlying cause.
 */
package com.dalteza.base;

/**
 * 平台运行时异常
 */
public class PlatformRuntimeException extends RuntimeException {

	public PlatformRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
