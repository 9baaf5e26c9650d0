package com.ys.acs.tr069;

/**
 * The element in the SOAP Body that names the CWMP method; it is written in the cwmp namespace.
 */
public class MessageBody extends MessageArgument {

	private static final long serialVersionUID = 1L;

	public MessageBody(String name) {
		super(name);
	}

	@Override
	protected String elementName() {
		return "cwmp:" + getName();
	}
}
