package com.ar.dradedex;

import java.io.Serializable;

/**
 * The signed-in user as BllLogin reads it from the login reply.
 */
public class UserBean implements Serializable {

	/**
	 * Changing this makes earlier serialized users unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String avatar_path;
	/**
	 * The account kind as the server sends it; merchants may add promotions.
	 */
	private String type;
	/**
	 * The token is written out with the rest of the fields whenever this bean is serialized.
	 */
	private String access_token;
	private String username;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAvatar_path() {
		return avatar_path;
	}

	public void setAvatar_path(String avatar_path) {
		this.avatar_path = avatar_path;
	}

	/**
	 * Compare this as text; it is kept exactly as the server sent it.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
