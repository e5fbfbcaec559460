package com.bellero.lcrm.object;

/**
 * One member settings row (type 1-4, status 1 done).
 */
public class MemberFunctionObject extends BaseObject {

	private static final long serialVersionUID = 6217760254486654250L;

	public String type = "";
	public String status = "";
	public String title = "";
}
