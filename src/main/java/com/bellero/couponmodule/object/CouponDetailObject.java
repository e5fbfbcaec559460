package com.bellero.couponmodule.object;

/**
 * One coupon (get_module_content with sg_id). count is the total, ask_count how many were taken;
 * sdt and edt are seconds.
 */
public class CouponDetailObject extends BaseObject {
	private static final long serialVersionUID = 6130954772860158425L;
	public String title;
	public String mode;
	public String address;
	public String store;
	public String count = "0";
	public String ask_count = "0";
	public String icon;
	public String intro = "";
	public String limit = "";
	public String sdt = "0";
	public String edt = "0";
}
