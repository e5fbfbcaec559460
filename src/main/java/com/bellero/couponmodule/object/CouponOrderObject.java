package com.bellero.couponmodule.object;

/**
 * One claimed coupon in the member's list (get_content_coupon_order_find <list>). rdt is the claim
 * time in seconds; checkno_status "0" is unused, "2" used.
 */
public class CouponOrderObject extends BaseObject {
	private static final long serialVersionUID = -7740381561305127096L;
	public String oid;
	public String oct_id;
	public String name;
	public String mode;
	public String explain;
	public String order_number;
	public String rdt = "0";
	public String checkno_status = "";
}
