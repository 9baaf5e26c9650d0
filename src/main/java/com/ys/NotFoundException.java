package com.ys;

/**
 * Thrown when a looked-up configuration does not exist or cannot be read.
 */
public class NotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotFoundException() {
		super();
	}
}
