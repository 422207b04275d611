/*
 * Holds a member's profile fields as strings, plus one lazily created instance shared through
 * getInstance and a static LOGINSTATUS flag that is kept apart from any instance.
 */
package com.drarator.bean;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String member_id;
	private String member_name;
	private String member_gold;
	private String member_nickname;
	private String member_mail;
	private String member_password;
	/**
	 * Static, so every caller sees the same value whichever User object it holds; it starts at
	 * "0".
	 */
	public static String LOGINSTATUS="0";
	
	private static User user=null;
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call, so values set on it are visible to every caller that uses getInstance.
	 */
	public static User getInstance(){
		if(user==null){
			user=new User();
		}
		return user;
	}
	public String getMember_password() {
		return member_password;
	}

	public void setMember_password(String member_password) {
		this.member_password = member_password;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getMember_gold() {
		return member_gold;
	}

	public void setMember_gold(String member_gold) {
		this.member_gold = member_gold;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getMember_mail() {
		return member_mail;
	}

	public void setMember_mail(String member_mail) {
		this.member_mail = member_mail;
	}

}
