package com.bellero.couponmodule.object;

/**
 * One claimed coupon (get_content_coupon_order_find with oid): the order's own fields, and in
 * detail the coupon's fields from its <list>.
 */
public class CouponOrderDetailObject extends BaseObject {
	private static final long serialVersionUID = 1873390522948615772L;
	public String qr_pic = "";
	public String rdt = "0";
	public String order_number;
	public String sdt = "0";
	public String edt = "0";
	public String coupon_write_switch = "";
	public Detail detail = new Detail();

	public static class Detail extends BaseObject {
		private static final long serialVersionUID = -2265019738519730128L;
		public String sg_name;
		public String sg_mode;
		public String sg_explain;
		public String sg_store;
		public String sg_address;
		public String sg_intro = "";
		public String checkno;
		public String checkno_status = "";
	}
}
