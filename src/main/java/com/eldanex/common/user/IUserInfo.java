/*
 * Declares the key names and fixed values shared by user records. AccountBean uses the names of
 * the USERPROPS constants, through toString, as its property keys. The other enums name actions,
 * account states, messages and statistic fields, and the interface also holds two phone labels and
 * the reminder questions.
 */
package com.eldanex.common.user;

public interface IUserInfo {

	/**
	 * Each constant's name serves as a property key, so renaming one changes the key that the
	 * matching getter and setter use.
	 */
	public enum USERPROPS { 
		CONTACT,USER,USERNAME,FNAME,LNAME,USERINFO,USERID,PASSWORD,PASSWORD_UNENC,EMAIL,
		ISINSTALLED,ISSUPER,REGISTEREDDATE,PUBKEY,LICENSE,LICENSEUSAGE,ISREGISTERED,ISONLINE,
		CONNSTATUS,CONTACTS,TARGETUSER,SOURCEUSER,SHAREDITEMS,ENDPOINT,RELAYENDPOINT,
		CONNECTIONINFO,STATS,LASTLOGINDATE,PENDINGCONNECTIONS,BINFERLICENSE,BIN_VER,
		REMINDERQUESTION,REMINDERANSWER,ROLE,PHONE,MOBILE,FAX,YAHOOID,MSNID,
		SKYPEID,FACEBOOK,LINKEDIN,TWITTER,PAYPAL,LRID,ISENABLED,ISCONNECTED };

	public enum BINACTIONS {SHAREDFILES,CONTACTSADDED};
	public enum ACCOUNTSTATES { CREATED,INVITED,ACCEPTED,INSTALLED };
	public enum MESSAGES { ONLINE,OFFLINE };
	public enum STATS {
		FROM,FROMIP,TO,TOIP,DATE,
			TIMETAKEN,MIMETYPE,SIZE,ITEMNAME,BANDWIDTH };
	
	/**
	 * Display labels for the two phone types.
	 */
	public static final String HOMEPHONE = "Home Phone";
	public static final String CELLPHONE = "Mobile Phone";
	
	/**
	 * Six fixed question texts; interface fields are implicitly public, static and final.
	 */
	final static String[] REMINDERQUESTIONS = { "What is your father's middle name?",
												"What is your phone number?",
												"What is your library card number?",
												"What is your primary frequent flyer number?",
												"What was your first pet's name?",
												"What was your first teacher's name?" };

}
