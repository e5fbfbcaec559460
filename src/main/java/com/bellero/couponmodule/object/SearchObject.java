package com.bellero.couponmodule.object;

/**
 * One row of a coupon search (get_module_content with search <list>).
 */
public class SearchObject extends BaseObject {
	private static final long serialVersionUID = -3285514230672984361L;
	public String sg_id;
	public String title;
	public String store;
	public String mode;
	public String explain;
	public String icon;
	public String limit = "";
	public String count = "";
}
