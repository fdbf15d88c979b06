/*
 * Declares the four fixed role names: Admin, IT, Business and User.
 */
package com.eldanex.common.user;

public interface IRole {

	public enum ROLE {
		Admin,
		IT,
		Business,
		User
	}
	
}
