package com.ar.dradedex;

import java.io.Serializable;

/**
 * The phone-account reply, {"result":"N"}, as Gson fills it.
 */
public class LoginBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String result;

	/**
	 * The server's code as text. A successful login gives "0".
	 */
	public String getResult() {
		return result;
	}
}
