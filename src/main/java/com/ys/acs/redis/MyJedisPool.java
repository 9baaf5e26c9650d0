/*
 * Builds one shared Redis connection pool when the class loads, taking host and port from
 * redis.properties, and lends connections from it. A caller takes one with getJedisObject and
 * gives it back with recycleJedisOjbect.
 */
package com.ys.acs.redis;

import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis pool built from redis.properties on the class path.
 */
public class MyJedisPool {
	private static final Logger LOG = LoggerFactory.getLogger(MyJedisPool.class);

	private static JedisPool pool;

	static {
		Properties props = new Properties();
		try (InputStream in = MyJedisPool.class.getClassLoader().getResourceAsStream("redis.properties")) {
			props.load(in);
		} catch (Exception e) {
			LOG.error("read redis.properties failed", e);
		}
		// A non-numeric redis.port throws here, inside static initialisation, so loading the class
		// fails.
		pool = new JedisPool(new JedisPoolConfig(), props.getProperty("redis.host", "127.0.0.1"),
				Integer.parseInt(props.getProperty("redis.port", "6379")));
	}

	public static Jedis getJedisObject() {
		return pool.getResource();
	}

	public static void recycleJedisOjbect(Jedis jedis) {
		if (jedis != null) {
			// For a connection taken from a pool, close hands it back to that pool.
			jedis.close();
		}
	}
}
