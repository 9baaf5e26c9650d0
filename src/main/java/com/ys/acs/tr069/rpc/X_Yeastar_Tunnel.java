/*
 * Builds the request that tells a device to open its tunnel from a TunnelStruct given through
 * setTunnel. configureBody writes all six of its fields into one Tunnel element, and nothing is
 * parsed back; the answer arrives as X_Yeastar_TunnelResponse.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;
import com.ys.acs.tr069.struct.TunnelStruct;

/**
 * Asks the device to open its SSH tunnel to the server.
 */
public class X_Yeastar_Tunnel extends CwmpMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setTunnel runs; configureBody dereferences it, so building the body first
     * throws NullPointerException.
     */
    private TunnelStruct tunnel;

    public X_Yeastar_Tunnel() {
        super("X_Yeastar_Tunnel");
    }

    public void setTunnel(TunnelStruct tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        MessageArgument arg = bodyPart.addMessageArgument(argumentFactory.createMessageArgument("Tunnel"));
        arg.addMessageArgument(argumentFactory.createMessageArgument("User")).setValue(tunnel.getUser());
        arg.addMessageArgument(argumentFactory.createMessageArgument("Password")).setValue(tunnel.getPassword());
        arg.addMessageArgument(argumentFactory.createMessageArgument("RemoteIP")).setValue(tunnel.getRemoteIP());
        // The numeric fields go out as decimal text, e.g. a remotePort of 8022 becomes the value
        // "8022".
        arg.addMessageArgument(argumentFactory.createMessageArgument("RemotePort")).setValue(String.valueOf(tunnel.getRemotePort()));
        arg.addMessageArgument(argumentFactory.createMessageArgument("BindPort")).setValue(String.valueOf(tunnel.getBindPort()));
        arg.addMessageArgument(argumentFactory.createMessageArgument("Duration")).setValue(String.valueOf(tunnel.getDuration()));
    }

    @Override
    protected void configureParse(MessageBody messageBody) {

    }
}
