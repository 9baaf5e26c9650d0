package com.ys.acs.tr069.cwmp;

import com.ys.acs.tr069.MessageArgument;

/**
 * Creates the arguments a message writes into its body.
 */
public class ArgumentFactory {

	public MessageArgument createMessageArgument(String name) {
		return new MessageArgument(name);
	}
}
