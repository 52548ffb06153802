package com.walker.infrastructure.arguments;

/**
 * Stand-in for the com.walker framework: one system variable.
 */
public class Variable {
	private final String value;

	public Variable(String value) {
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}
}
