package com.bellero.lcrm.object;

/**
 * One reward event of the exchange host's event list.
 */
public class EventObject extends BaseObject {

	private static final long serialVersionUID = 7859967847653904182L;

	public String eventNum = "";
	public String eventsType = "";
	public String eventTypeName = "";
	public String eventName = "";
	public String eventBonus = "";
	public String eventImg = "";
}
