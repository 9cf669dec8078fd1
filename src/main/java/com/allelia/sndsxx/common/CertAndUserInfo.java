/*
 * Plain holder of certificate and user fields, all public strings that stay null until assigned.
 */
package com.allelia.sndsxx.common;

/**
 * 证书和用户信息
 */
public class CertAndUserInfo
{

	public String certContainer;
	
	public String certificate;
		
	public String locationAddress;
	
	public String oid;
	
	public String userinfo;
	
	public String username;
}
