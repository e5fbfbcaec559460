package com.bellero.lcrm.object;

/**
 * One notification row of the member's message list.
 */
public class MemberNotifyInfoObject extends BaseObject {

	private static final long serialVersionUID = -6524885541038459624L;

	public String s_id = "";
	public String title = "";
	public String date = "";
}
