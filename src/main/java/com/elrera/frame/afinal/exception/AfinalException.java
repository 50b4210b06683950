package com.elrera.frame.afinal.exception;

public class AfinalException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
