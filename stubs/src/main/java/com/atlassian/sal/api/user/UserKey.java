package com.atlassian.sal.api.user;

/**
 * Stand-in for SAL's UserKey: the lasting key of a user.
 */
public final class UserKey {
	/**
	 * Unlike SAL's UserKey, two keys here are never equal by value.
	 */
	private final String value;

	public UserKey(String value) {
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}
}
