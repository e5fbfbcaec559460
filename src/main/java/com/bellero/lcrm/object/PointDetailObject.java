package com.bellero.lcrm.object;

/**
 * One points record's detail (content is HTML).
 */
public class PointDetailObject extends BaseObject {

	private static final long serialVersionUID = -3212744349501638260L;

	public String content_title = "";
	public String date = "";
	public String content = "";
}
