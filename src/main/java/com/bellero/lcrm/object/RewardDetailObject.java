package com.bellero.lcrm.object;

/**
 * One exchange product's detail from the exchange host.
 */
public class RewardDetailObject extends BaseObject {

	private static final long serialVersionUID = 1034238137040034133L;

	public String productNum = "";
	public String productName = "";
	public String productBonus = "";
	public String productImg = "";
	public String productDescription = "";
}
