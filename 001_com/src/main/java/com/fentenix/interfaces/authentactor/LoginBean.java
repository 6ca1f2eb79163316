/*
 * Plain holder for login input: name, password, type and a forToken value, set and read through
 * accessors without checks.
 */
package com.fentenix.interfaces.authentactor;

public class LoginBean {

	private String name;
	private String pwd;
	private String type;
	/**
	 * Stays 0 until setForToken is called.
	 */
	private int forToken;
	
	public LoginBean(){
	}

	public void setName(String name){
		this.name = name;
	}
	
	public void setPwd(String pwd){
		this.pwd = pwd;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	public void setForToken(int forToken){
		this.forToken = forToken;
	}
	
	public String getName(){
		return name;
	}
	
	public String getPwd(){
		return pwd;
	}
	
	public String getType(){
		return type;
	}
	
	public int getForToken(){
		return forToken;
	}
}
