/*
 * Exception type for HTTP failures; it is an AfinalException and adds no members.
 */
package com.elrera.frame.afinal.exception;

public class HttpException extends AfinalException {
	private static final long serialVersionUID = 1L;
}
