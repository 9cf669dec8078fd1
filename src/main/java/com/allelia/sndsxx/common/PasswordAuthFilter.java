/*
 * Interface for objects that report whether password authentication still holds.
 */
package com.allelia.sndsxx.common;

public interface PasswordAuthFilter
{
	//如果密码过期或取消验证以后，返回false, 否则返回true
	public boolean isPasswordAuthValid();
}
