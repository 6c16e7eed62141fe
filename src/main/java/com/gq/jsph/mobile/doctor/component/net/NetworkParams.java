/*
 * Supplies the server base address and a holder for the per-request connection choices that
 * HttpThread works out.
 */
package com.gq.jsph.mobile.doctor.component.net;

/**
 * 提供网络参数
 */
public final class NetworkParams {

	/**
	 * The hospital server's base address. The system property "doctor.server" points the app at
	 * another one (tests and local runs use the replacement server on this machine).
	 */
	public static String serverUrl() {
		// The property is read on every call, so setting it later affects requests built
		// afterwards; without it the fixed default address is used.
		return System.getProperty("doctor.server", "http://203.0.113.10:8078");
	}

	/**
	 * Connection Settings
	 */
	public static final class ConnectionSettings {
		/**
		 * Network Type ID
		 */
		private int networkType = 0;

		/**
		 * Proxy host
		 */
		private String proxyHost = null;

		/**
		 * Proxy port
		 */
		private int proxyPort = 0;

		/**
		 * CONSTRUCTOR
		 */
		public ConnectionSettings() {

		}

		/**
		 * Get Network Type
		 * 
		 * @return Network Type ID
		 */
		public final int getNetworkType() {
			// Stays 0 until HttpThread sets 1, 2 or 3; only 3 makes HttpThread use proxyHost and
			// proxyPort.
			return networkType;
		}

		/**
		 * Set Network Type
		 * 
		 * @param networkType Network Type ID
		 */
		public final void setNetworkType(int networkType) {
			this.networkType = networkType;
		}

		/**
		 * Get Proxy Host
		 * 
		 * @return Proxy host
		 */
		public final String getProxyHost() {
			// Null unless HttpThread found a default proxy host and set the type to 3.
			return proxyHost;
		}

		/**
		 * Set Proxy Host
		 * 
		 * @param proxyHost Proxy host
		 */
		public final void setProxyHost(String proxyHost) {
			this.proxyHost = proxyHost;
		}

		/**
		 * Get Proxy Port
		 * 
		 * @return Proxy port
		 */
		public final int getProxyPort() {
			return proxyPort;
		}

		/**
		 * Set Proxy Port
		 * 
		 * @param proxyPort Proxy port
		 */
		public final void setProxyPort(int proxyPort) {
			this.proxyPort = proxyPort;
		}
	}
}
