/*
 * Record of the sign-in whose values all come through the constructor, in the order address, user,
 * password, imsi, port, local flag; only the password can be replaced later.
 */
package net.sy110.vcloud.entity;

/**
 * The signed-in account: server address (host without port), port, user name, password, the
 * phone's imsi and whether it is the local (no account) mode.
 */
public class UserInfo {
	private String address;
	private String userName;
	private String password;
	private String imsi;
	private int port;
	private boolean localMode;

	public UserInfo(String address, String userName, String password,
			String imsi, int port, boolean localMode) {
		this.address = address;
		this.userName = userName;
		this.password = password;
		this.imsi = imsi;
		this.port = port;
		this.localMode = localMode;
	}

	public String getAddress() {
		return address;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The only setter, so a changed password can be kept without building a new UserInfo.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getImsi() {
		return imsi;
	}

	public int getPort() {
		return port;
	}

	public boolean isLocalMode() {
		return localMode;
	}
}
