package com.ys.acs.web.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ys.acs.Application;
import com.ys.acs.web.ResponseMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A device's tunnel of the configured tunnel type, and the requests to the tunnel server
 * (Application.getTunnlHttpServer()) that hands out ports and loads the nginx proxy for it.
 */
public class TunnelService {

	private static AbstractTunnel newTunnel() {
		if (Application.getInstance().getTunnelType() == Application.TunnelType.SSH) {
			return new SSHTunnel();
		}
		return null;
	}

	/**
	 * The device's tunnel, or null when it has none.
	 */
	public static AbstractTunnel getTunnelBySn(String sn) {
		AbstractTunnel tunnel = newTunnel();
		return tunnel == null ? null : tunnel.select(sn);
	}

	public static boolean portIsWait(String sn) {
		AbstractTunnel tunnel = newTunnel();
		return tunnel != null && tunnel.portIsWait(sn);
	}

	public static boolean setPortUnused(String sn) {
		AbstractTunnel tunnel = newTunnel();
		return tunnel != null && tunnel.setPortUnused(sn);
	}

	/** data: "ip" and "port" of a free port on the server */
	public static ResponseMessage getFreePort(String sn) throws IOException {
		return request("getFreePort", "sn", sn);
	}

	/** loads the proxy for the device's web protocol; data: "domain" */
	public static ResponseMessage establishTunnel(String sn, String webProtocol) throws IOException {
		return request("establishTunnel", "sn", sn, "protocol", webProtocol);
	}

	/** removes the device's proxy */
	public static ResponseMessage forceQuit(String sn) throws IOException {
		return request("forceQuit", "sn", sn);
	}

	/** frees the device's port on the server */
	public static ResponseMessage cleanPort(String sn) throws IOException {
		return request("cleanPort", "sn", sn);
	}

	// GET server/action?name=value&..., leaving out null values; the JSON answer as a ResponseMessage
	private static ResponseMessage request(String action, String... params) throws IOException {
		StringBuilder url = new StringBuilder(Application.getInstance().getTunnlHttpServer()).append('/').append(action);
		char separator = '?';
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				url.append(separator).append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
				separator = '&';
			}
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		conn.setConnectTimeout(Application.RESPONSE_TIME_OUT * 1000);
		conn.setReadTimeout(Application.RESPONSE_TIME_OUT * 1000);
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while (in != null && (n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			ResponseMessage msg;
			try {
				msg = JSON.parseObject(body.toString("UTF-8"), ResponseMessage.class);
			} catch (JSONException e) {
				throw new IOException("invalid answer from tunnel server", e);
			}
			if (msg == null) {
				throw new IOException("empty answer from tunnel server: " + conn.getResponseCode());
			}
			return msg;
		} finally {
			conn.disconnect();
		}
	}
}
