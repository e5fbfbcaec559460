package com.bellero.lcrm.object;

/**
 * The receiver data of an exchange request (field names are the request's parameter names).
 */
public class ExchangeDataObject extends BaseObject {

	private static final long serialVersionUID = -4399990402605686007L;

	public String accountName = "";
	public String Email = "";
	public String Phone = "";
	public String Adderss = "";
}
