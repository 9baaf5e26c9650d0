/*
 * An immutable, serializable name/value pair, queued into SetParameterValues; toString renders it
 * as name=value, e.g. A.B=1.
 */
package com.ys.acs.tr069.struct;

import java.io.Serializable;

public class ParameterValueStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public ParameterValueStruct(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
