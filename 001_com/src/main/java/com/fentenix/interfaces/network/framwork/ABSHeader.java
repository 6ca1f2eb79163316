/*
 * Serializes the common request header and reads header values back from a response. writeTo nests
 * an object under HEAD_KEY holding client info, a version pair, the device ID, the agent ID and,
 * when a cashier session exists, the session ID. readFrom copies any keys that are present back
 * into fields. DeviceType and Version are static, so a value read on any instance is what every
 * later writeTo sends.
 */
package com.fentenix.interfaces.network.framwork;

import android.text.TextUtils;

import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.utils.system.SystemInfo;
import com.fentenix.utils.DeviceIdProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABSHeader extends ABSIO {

	/**
	 * writeTo uses C_Inf, Ver, T_ID, AC_ID, S_ID and HEAD_KEY, while readFrom uses Plat_ID,
	 * Device_Type, Os_Type, Terminal_ID, AC_ID and VERSION; PayReportReq reuses T_ID.
	 */
	public static String C_Inf = "CInf";
	public static String Ver = "Ver";
	public static String T_ID = "TID";
	public static String AC_ID = "ACID";
	public static String S_ID = "SID";
	public static String Plat_ID = "PlatID";
	public static String Device_Type = "DeviceType";
	public static String Os_Type = "OsType";
	public static String Terminal_ID = "TerminalID";
	public static String VERSION = "Version";
	public static String HEAD_KEY = "H";


	/*
	 * 终端类型
	 */
	public static int DeviceType = 100;

	/*
	 * 操作系统类型
	 */
	public int OsType = 1;

	/*
	 * 客户端类型
	 */
	public int ClientType = 1001;

	/*
	 * 会话ID，取自收银台的SID
	 */
	public String TokenID = "";
	
	//客户端的硬件ID
	public String TerminalID = null;

	/*
	 * 终端所属代理商ID
	 */
	public String ACID = "999";

	/*
	 * 平台编号所属内部编号
	 */
	public static int PlatID = 10000;

	/*
	 * 版本
	 */
	public static String Version = "4.0.1";
	
	/*
	 * 客户端版本
	 */
	public static String Version_SDK = "4.0.1_1.1";
	
	/*
	 * header response
	 */
	public int RetCode = -1;
	/**
	 * RetCode and ErrMsg stay -1 and empty until readFrom finds "Code" and "Msg".
	 */
	public String ErrMsg = "";
	
	@SuppressWarnings("static-access")
	@Override
	public JSONObject writeTo(JSONObject jsonObject) throws JSONException {

		if (jsonObject == null) {
			return null;
		}

		// Array position matters; with the defaults CInf is [100, 1, 1001] and Ver is
		// ["4.0.1_1.1", "4.0.1"].
		JSONArray jsonArrayCInf = new JSONArray();
		jsonArrayCInf.put(DeviceType);
		jsonArrayCInf.put(OsType);
		jsonArrayCInf.put(ClientType);
		
		JSONArray jsonArrayVer = new JSONArray();
		jsonArrayVer.put(Version_SDK);
		jsonArrayVer.put(Version);

		JSONObject jsonObjectH = new JSONObject();
		jsonObjectH.put(C_Inf, jsonArrayCInf);
		jsonObjectH.put(Ver, jsonArrayVer);
		jsonObjectH.put(T_ID, DeviceIdProvider.getDeviceId());
		jsonObjectH.put(AC_ID, SystemInfo.getAcId());

		// The session ID is re-read on every call and cached in TokenID; when it is null or empty,
		// SID is left out rather than sent blank.
		TokenID = CashierPricing.getInstance().getSID();
		if(!TextUtils.isEmpty(TokenID)){
			jsonObjectH.put(S_ID, TokenID);
		}

		jsonObject.put(HEAD_KEY, jsonObjectH);

		return jsonObject;
	}//end function writeTo(JSONObject jsonObject)

	/**
	 * Only keys present in the response overwrite fields, and absent keys keep their old values.
	 * optInt yields 0 for a non-numeric value, so {"DeviceType":"x"} sets DeviceType to 0.
	 */
	@Override
	public void readFrom(JSONObject jsonObject) throws JSONException {
		
		if (jsonObject == null) {
			return;
		}
		
		if(jsonObject.has(Plat_ID)){
			PlatID = jsonObject.optInt(Plat_ID);
		}
		
		if(jsonObject.has(Device_Type)){
			DeviceType = jsonObject.optInt(Device_Type);
		}
		
		if(jsonObject.has(Os_Type)){
			OsType = jsonObject.optInt(Os_Type);
		}
		
		if(jsonObject.has(Terminal_ID)){
			TerminalID = jsonObject.optString(Terminal_ID);
		}
		
		if(jsonObject.has(AC_ID)){
			ACID = jsonObject.optString(AC_ID);
		}
		
		if(jsonObject.has(VERSION)){
			Version = jsonObject.optString(VERSION);
		}
		
		if(jsonObject.has("Code")){
			RetCode = jsonObject.optInt("Code");
		}
		
		if(jsonObject.has("Msg")){
			ErrMsg = jsonObject.optString("Msg");
		}
	}//end function readFrom(JSONObject jsonObject)

}
