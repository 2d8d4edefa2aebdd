/*
 * Value holder for one push endpoint: a device id with the push server's IP and port, where null
 * strings and port -1 mean unset.
 */
package com.sydefen.utils;

public class PushItemInfo {
	private String  sDevId = null;
	private String 	sPushIp = null;
	private int		nPushPort = -1;
	
	public PushItemInfo(){
		sDevId = null;
		sPushIp = null;
		nPushPort = -1;
	}
	
	public PushItemInfo(String devId, String pushIp, int pushPort){
		sDevId = devId;
		sPushIp = pushIp;
		nPushPort = pushPort;
	}
	
	/**
	 * A null argument gives false; otherwise the argument's device id and IP must be non-null
	 * because equals is called on them, and all three fields must match.
	 */
	public boolean cmpPusInfo(PushItemInfo pushItemInfo) {
		if (pushItemInfo == null) {
			return false;
		}
		return pushItemInfo.getDevId().equals(this.getDevId())  
			&& pushItemInfo.getPushIp().equals(this.getPushIp())
			&& pushItemInfo.getPushPort() == this.getPushPort();
	}
	
	public String getDevId() {
		return sDevId;
	}

	public void setDevId(String devId) {
		this.sDevId = devId;
	}

	public String getPushIp() {
		return sPushIp;
	}

	public void setPushIp(String pushIp) {
		this.sPushIp = pushIp;
	}

	public int getPushPort() {
		return nPushPort;
	}

	public void setPushPort(int pushPort) {
		this.nPushPort = pushPort;
	}
}
