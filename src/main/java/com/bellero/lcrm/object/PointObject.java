package com.bellero.lcrm.object;

/**
 * One points record row (calculate 1 = a deduction).
 */
public class PointObject extends BaseObject {

	private static final long serialVersionUID = -1710852393985920088L;

	public String p_id = "";
	public String date = "";
	public String event = "";
	public String points = "";
	public String calculate = "";
}
