package com.bellero.lcrm.object;

/**
 * One exchange product of the exchange host's product list.
 */
public class RewardObject extends BaseObject {

	private static final long serialVersionUID = 596841539196408355L;

	public String productNum = "";
	public String productName = "";
	public String productBonus = "";
	public String productImg = "";
}
