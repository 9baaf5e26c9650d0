/*
 * Reads the device's answer to X_Yeastar_Tunnel: the Status through StatusResponse, plus an
 * optional Description.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;

/**
 * The device's answer to X_Yeastar_Tunnel: Status 0 when the tunnel is up, and a Description.
 */
public class X_Yeastar_TunnelResponse extends StatusResponse {

    private static final long serialVersionUID = 1L;

    private String description;

    public X_Yeastar_TunnelResponse() {
        super("X_Yeastar_TunnelResponse");
    }

    public String getDescription() {
        return description;
    }

    @Override
    protected void configureParse(MessageBody messageBody) {
        // Calling the parent first keeps Status parsed; without it getStatus would stay -1.
        super.configureParse(messageBody);
        MessageArgument description = messageBody.getChild("Description");
        // A missing Description element leaves null.
        this.description = description == null ? null : description.getValue();
    }
}
