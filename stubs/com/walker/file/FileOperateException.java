package com.walker.file;

/**
 * Stand-in for the com.walker framework: a failed file operation.
 */
public class FileOperateException extends Exception {

	public FileOperateException(String message, Throwable cause) {
		super(message, cause);
	}
}
