package com.bellero.lcrm.object;

/**
 * One member module of get_member_module_list (moid is the module type).
 */
public class MemberModuleObject extends BaseObject {

	private static final long serialVersionUID = 4042842034608365290L;

	public String moid = "";
	public String apid = "";
	public String title = "";
	public String icon = "";
}
