package com.bellero.lcrm.object;

/**
 * One <list> row under a login reply (the account's detail rows).
 */
public class AccountDetailObject extends BaseObject {

	private static final long serialVersionUID = 1830845598715847636L;
}
