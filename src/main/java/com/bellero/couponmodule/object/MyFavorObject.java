/*
 * Holds one bookmarked coupon's fields as strings; every field stays null until set.
 */
package com.bellero.couponmodule.object;

/**
 * One bookmarked coupon (get_content_coupon_goods_bookmarks <list>).
 */
public class MyFavorObject extends BaseObject {
	private static final long serialVersionUID = 4412965083957410283L;
	public String sg_id;
	public String icon;
	public String sg_name;
	public String sg_mode;
	public String sg_explain;
	public String sg_store;
}
