package com.ys.acs.dao.domain;

/**
 * The row of tbl_acs_n2n_tunnel_config.
 */
public class N2NTunnelConfig {
	private String superIp;
	private String externalServer;

	public String getSuperIp() {
		return superIp;
	}

	public void setSuperIp(String superIp) {
		this.superIp = superIp;
	}

	public String getExternalServer() {
		return externalServer;
	}

	public void setExternalServer(String externalServer) {
		this.externalServer = externalServer;
	}

	@Override
	public String toString() {
		return "N2NTunnelConfig{" + "superIp=" + superIp + ", " + "externalServer=" + externalServer + "}";
	}
}
