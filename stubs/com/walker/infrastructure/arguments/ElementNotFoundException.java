package com.walker.infrastructure.arguments;

/**
 * Stand-in for the com.walker framework: a variable that is not set.
 */
public class ElementNotFoundException extends RuntimeException {

	public ElementNotFoundException(String message) {
		super(message);
	}
}
