package com.bellero.lcrm.object;

/**
 * One <item> choice of a register / edit form field.
 */
public class RegitserItemObject extends BaseObject {

	private static final long serialVersionUID = -8626032678290112947L;

	public String id = "";
	public String title = "";
}
