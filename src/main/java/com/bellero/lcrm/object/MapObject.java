package com.bellero.lcrm.object;

/**
 * One region row of get_sys_map (country, state, city, area ids and names).
 */
public class MapObject extends BaseObject {

	private static final long serialVersionUID = -1458521226809568661L;

	public String smcoid = "";
	public String smsid = "";
	public String smcid = "";
	public String smaid = "";
	public String state = "";
	public String city = "";
	public String area = "";
}
