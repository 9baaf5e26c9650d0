package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.Message;

/**
 * Queued by TR069Service when it has nothing more to ask: the session ends.
 */
public class TR069ServiceEnding extends Message {

    private static final long serialVersionUID = 1L;
}
