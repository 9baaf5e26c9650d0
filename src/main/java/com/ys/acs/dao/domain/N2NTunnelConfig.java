/*
 * Holds one string, externalServer, read and written through a plain getter and setter.
 */
package com.ys.acs.dao.domain;

/**
 * The row of tbl_acs_n2n_tunnel_config.
 */
public class N2NTunnelConfig {
	private String externalServer;

	public String getExternalServer() {
		return externalServer;
	}

	public void setExternalServer(String externalServer) {
		this.externalServer = externalServer;
	}
}
