/*
 * Stores a user account's fields as named properties on ItemBean, keyed by the USERPROPS and PROPS
 * enum names, with typed getters and setters on top. Most getters turn a missing or unreadable
 * property into "" (or -1 for the user id), while getRole returns null. Identity rests on the
 * email: equals ignores case and hashCode lowercases it.
 */
package com.eldanex.common.user;

import com.eldanex.common.util.ItemBean;

public class AccountBean extends ItemBean implements IUserInfo {

	/**
	 * email must not be null, because its hashCode becomes the user id; two emails that differ
	 * only in case make equal beans with different ids.
	 */
	public AccountBean(String email, String password) {

		setEmail(email);
		setPassword(password);
		setUserId(email.hashCode());
		
	}
	
	/**
	 * Sets no properties, so every getter returns its fallback.
	 */
	public AccountBean() {
	}

	public String getFirstName() {
		
		// A null property makes toString throw, so the fallback to getName, or "" when that is
		// null, covers absent values as well as failures.
		try {
			return getProperty(USERPROPS.FNAME.toString()).toString();
		} catch( Exception e) {
			if( getName() == null )
				return "";
			return getName();
		}
		
	}
	
	public void setFirstName(String name) {
		setProperty(USERPROPS.FNAME.toString(),name);
	}
	
	public String getLastName() {
		
		try {
			return getProperty(USERPROPS.LNAME.toString()).toString();
		} catch( Exception e) {
			return "";
		}
	}
	
	public void setLastName(String name) {
		setProperty(USERPROPS.LNAME.toString(), name);
	}
	
	public String getEmail() {
		try {
			return getProperty(USERPROPS.EMAIL.toString()).toString();
		} catch( Exception e) {
			return "";
		}
	}
	
	public void setEmail(String email) {
		setProperty(USERPROPS.EMAIL.toString(), email);
	}
	
	public String getPassword() {

		try {
			return getProperty(USERPROPS.PASSWORD.toString()).toString();
		} catch( Exception e) {
			return "";
		}
	}
	
	public void setPassword(String password) {
		setProperty(USERPROPS.PASSWORD.toString(), password);
	}
	
	public String getPasswordUnencrypted() {
		try {
			return getProperty(USERPROPS.PASSWORD_UNENC.toString()).toString();
		} catch( Exception e) {
			return "";
		}
	}
	
	public void setPasswordUnencrypted(String password) {
		setProperty(USERPROPS.PASSWORD_UNENC.toString(), password);
	}

	@Override
	public String getDescription() {

		try {
			return getProperty(PROPS.DESCRIPTION.toString()).toString();
		} catch( Exception e) {
			return "";
		}
	}
	
	public void setDescription(String desc) {
		setProperty(PROPS.DESCRIPTION.toString(), desc);
	}

	public void setRole(String role) {
		setProperty(USERPROPS.ROLE.toString(), role);
	}
	
	/**
	 * Unlike the other getters, this returns null rather than "" when no role is set.
	 */
	public String getRole() {
		if( getProperty(USERPROPS.ROLE.toString()) != null )
			return getProperty(USERPROPS.ROLE.toString()).toString();
		else 
			return null;
	}
	
	/**
	 * The long is boxed to a Long, which the cast in getUserId relies on.
	 */
	public void setUserId(long userId) {
		setProperty(USERPROPS.USERID.toString(), userId);
	}

	public long getUserId() {
		try {
			// Returns -1 when the property is absent, since unboxing null throws, or when it holds
			// something other than a Long, since the cast fails.
			return (Long)getProperty(USERPROPS.USERID.toString());
		} catch(Exception e) {
			return -1;
		}
	}


	/**
	 * Only the emails are compared; because getEmail gives "" when unset, two beans without an
	 * email are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if( obj == null || !(obj instanceof AccountBean))
			return false;
		
		AccountBean other = (AccountBean) obj;
		
		return getEmail().equalsIgnoreCase(other.getEmail());
	}

	/**
	 * Lowercasing keeps this consistent with the case-insensitive equals: "A@x" and "a@x" hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		return getEmail().toLowerCase().hashCode();
	}

	
}
