package com.ys.acs.exception;

/**
 * Thrown by the DAO finders when a lookup fails.
 */
public class FinderException extends Exception {

	private static final long serialVersionUID = 1L;

	public FinderException(String message) {
		super(message);
	}
}
