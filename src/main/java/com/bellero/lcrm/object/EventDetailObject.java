/*
 * Holds one reward event's detail as strings; each field starts as "" so it can be shown or
 * compared without a null check.
 */
package com.bellero.lcrm.object;

/**
 * One reward event's detail from the exchange host.
 */
public class EventDetailObject extends BaseObject {

	private static final long serialVersionUID = -7290098648111896784L;

	public String eventImg = "";
	public String eventImg220 = "";
	public String eventName = "";
	public String eventBonus = "";
	public String eventDescription = "";
	public String eventTypeName = "";
	public String eventActiveUrl = "";
}
