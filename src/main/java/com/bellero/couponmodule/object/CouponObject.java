package com.bellero.couponmodule.object;

/**
 * One row of the coupon list (get_module_content <list>). The list hands it on to the detail
 * screen, so it carries moid, apid, cid and sg_id too. icon stays null until set (Picasso takes
 * null but not ""); limit and count are compared, so they start as "".
 */
public class CouponObject extends BaseObject {
	private static final long serialVersionUID = 2519368450184213718L;
	public String sg_id;
	public String moid;
	public String apid;
	public String cid;
	public String title;
	public String store;
	public String mode;
	public String explain;
	public String icon;
	public String limit = "";
	public String count = "";
}
