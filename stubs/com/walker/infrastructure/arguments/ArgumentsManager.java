package com.walker.infrastructure.arguments;

import java.util.Properties;

/**
 * Stand-in for the com.walker framework's store of system variables: it answers from the
 * properties it is given (arguments.properties in src/main/resources).
 */
public class ArgumentsManager {
	private final Properties variables;

	public ArgumentsManager(Properties variables) {
		this.variables = variables;
	}

	/**
	 * @return the variable, or null where none is set
	 */
	public Variable getVariable(String id) {
		String value = variables.getProperty(id);
		return value == null ? null : new Variable(value);
	}
}
