package com.bellero.lcrm.object;

/**
 * One notification's detail (content is HTML).
 */
public class NotifyDetailObject extends BaseObject {

	private static final long serialVersionUID = 186711011184339690L;

	public String title = "";
	public String date = "";
	public String content = "";
}
