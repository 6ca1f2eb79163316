/*
 * Keeps one cached login account as Base64-encoded JSON in a private app file named ".openid_v2",
 * falling back to a copy under ".fentenix" on external storage when the private file yields
 * nothing. getAccountList reads, decodes and parses the first entry of the account array into
 * curAccount. addOrUpdateAccount and removeUserDc change curAccount and write it back through
 * saveAccountCache, which then removes the external copy when a card is present. getCurAccount and
 * getAccountInfo only read the in-memory account, so they reflect the last load or save.
 */
package com.fentenix.interfaces.authentactor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fentenix.log.Logger2;
import com.fentenix.interfaces.network.protocol.schemas.UserSchema;
import com.fentenix.utils.DeviceUtil;
import com.fentenix.utils.Base64Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountCacheHelper {

	/**
	 * JSON key of the account array; only index 0 is ever written or read.
	 */
	private static String accountListKey = "key_account_list";

	/**
	 * Created lazily by getInstance and cleared by destroy.
	 */
	private static AccountCacheHelper sInstance = null;

	/**
	 * Shared by every public method and not reset when getAccountList starts, so a load that finds
	 * no entry leaves the earlier account in place.
	 */
	private AccountBean curAccount;

	private AccountCacheHelper() {
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized AccountCacheHelper getInstance() {
		if (sInstance == null) {
			sInstance = new AccountCacheHelper();
		}
		return sInstance;
	}

	public AccountBean getAccountList(Context context) {
		String result = readFromCache(context, ".openid_v2");
		// an account saved before it was kept in app-private storage is still read from the SD card
		boolean isExisted = TextUtils.isEmpty(result) && DeviceUtil.hasSdCard();

		if (isExisted) {

			result = readFromSdCard(".openid_v2");
		}
		String encodeString = null;
		try {

			encodeString = Base64Util.decode(result);
		} catch (Exception e) {
			// isExisted records which source the text came from, so a corrupt cache is deleted
			// from that place and not retried on the next load.
			if (isExisted) {
				cleanFileFromSDCard(".openid_v2");
			} else {
				cleanFileFromCache(context, ".openid_v2");
			}
			Logger2.error(
					AccountCacheHelper.class.getSimpleName(),
					"Base64.decode(encodeString); e = "
							+ e.getLocalizedMessage());
		}
		Logger2.debug(AccountCacheHelper.class.getSimpleName(),
				"Local account list loaded");

		// Empty or undecodable text returns null and leaves curAccount untouched.
		if (TextUtils.isEmpty(encodeString)) {
			return null;
		}

		try {
			JSONObject jsonObject = new JSONObject(encodeString);

			if ((jsonObject != null)
					&& (!jsonObject.isNull(accountListKey))) {
				JSONArray jsonArray = jsonObject
						.getJSONArray(accountListKey);
				if ((jsonArray != null) && (jsonArray.length() > 0)) {
					// saveAccountCache always writes a one-element array, so only the first
					// element matters.
					JSONObject object = jsonArray.getJSONObject(0);
					if (object != null) {
						curAccount = new AccountBean();
						curAccount.parseJson(object);
					}
				}
			}
		} catch (Exception e) {
			Logger2.error(AccountCacheHelper.class.getSimpleName(),
					"json account cache exception:" + e.toString());
			if (isExisted) {
				cleanFileFromSDCard(".openid_v2");
			} else {
				cleanFileFromCache(context, ".openid_v2");
			}
		}

		// When the JSON has no entry or fails to parse, this still returns whatever curAccount
		// held before the call.
		return curAccount;
	}

	/**
	 * The next getInstance call builds a fresh instance with no account loaded.
	 */
	public synchronized void destroy() {
		sInstance = null;
		curAccount = null;
	}

	public void addOrUpdateAccount(Context context, UserSchema schema) {
		AccountBean bean = new AccountBean();
		bean.setLoginName(schema.LName);
		// Login time is stored as epoch milliseconds in decimal text.
		bean.setLoginTime(new Date().getTime() + "");
		bean.setLoginToken(schema.TempToken);
		bean.setUserID(schema.UID + "");
		bean.setVoExpire(schema.VExpire);
		bean.setVoucher(schema.Voucher);
		// The file holds one account, so the new bean replaces any earlier one entirely.
		curAccount = bean;
		saveAccountCache(context);
	}

	public void removeUserDc(Context context) {
		// Reloading first clears the voucher on the stored account rather than on whatever is in
		// memory. If nothing is stored, the earlier curAccount is kept.
		getAccountList(context);
		if (curAccount != null) {
			curAccount.setVoucher(null);
		}
		saveAccountCache(context);
	}

	private void saveAccountCache(Context context) {
		try {
			// The SD card check is taken before the write, and the external copy is deleted after
			// it, so later loads read only the private file.
			boolean isExisted = DeviceUtil.hasSdCard();
			JSONObject jsonObject = new JSONObject();

			// With no account, nothing is written and any existing file is left as it was.
			if (curAccount != null) {
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(curAccount.toJson());
				jsonObject.put(accountListKey, jsonArray);
				String encodeString = Base64Util
						.encode(jsonObject.toString());
				writeToCache(encodeString, context, ".openid_v2");
				if (isExisted) {
					cleanFileFromSDCard(".openid_v2");
				}
			}
		} catch (Exception e) {
			Logger2.error(AccountCacheHelper.class.getSimpleName(),
					e.getLocalizedMessage());
		}
	}

	/**
	 * The path is <external root>/.fentenix/<fileName>, the same one readFromSdCard uses. Nothing
	 * happens when the medium is not mounted.
	 */
	public void cleanFileFromSDCard(String fileName) {
		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				File sdFile = Environment.getExternalStorageDirectory();
				File cacheFile = new File(sdFile.getAbsolutePath()
						+ File.separator + ".fentenix" + File.separator
						+ fileName);
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
			}
		} catch (Exception e) {
			Logger2.error(AccountCacheHelper.class.getSimpleName(),
					e.getLocalizedMessage());
		}
	}

	public void cleanFileFromCache(Context context, String fileName) {
		try {
			File cachefile = context.getDir(fileName,
					Context.MODE_PRIVATE);
			if ((cachefile != null) && (cachefile.exists())) {
				cachefile.delete();
			}
		} catch (Exception e) {
			Logger2.error(AccountCacheHelper.class.getSimpleName(),
					e.getLocalizedMessage());
		}
	}

	private void writeToSdCard(String content, String fileName) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			try {
				File sdFile = Environment.getExternalStorageDirectory();
				File folder = new File(sdFile.getAbsolutePath() + File.separator
						+ ".fentenix");
				File file = new File(sdFile.getAbsolutePath() + File.separator
						+ ".fentenix" + File.separator + fileName);
				if (!folder.exists()) {
					folder.mkdir();
					file.createNewFile();
				} else if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fOut = new FileOutputStream(file);
				fOut.write(content.getBytes());
				fOut.close();
			} catch (Exception e) {
				Logger2.error(AccountCacheHelper.class.getSimpleName(),
						e.getLocalizedMessage());
			}
		}
	}

	private void writeToCache(String content, Context context, String fileName) {
		try {
			// MODE_PRIVATE replaces the file's previous contents on each write.
			FileOutputStream outputStream = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			outputStream.write(content.getBytes());
			outputStream.close();
		} catch (Exception e) {
			Logger2.error(AccountCacheHelper.class.getSimpleName(),
					e.getLocalizedMessage());
		}
	}

	private String readFromCache(Context context, String fileName) {
		String result = null;
		try {

			FileInputStream input = context.openFileInput(fileName);
			if (input == null)
				return null;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The buffer is sized from available(), or 1024 bytes when that reports zero. The loop
			// reads until -1, so the buffer size affects only chunking, not the result.
			byte[] buffer = new byte[input.available() == 0 ? 1024 : input
					.available()];
			int length = 0;
			while ((length = input.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}
			baos.close();
			input.close();
			// Decodes with the platform default charset, the same one getBytes uses in
			// writeToCache.
			result = baos.toString();

		} catch (Exception e) {
			Logger2.error(AccountCacheHelper.class.getSimpleName(),
					e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * Returns null when the medium is unmounted, the file is missing or reading fails. Lines are
	 * joined without separators, so Base64 text that was split across lines comes back as one
	 * string.
	 */
	private String readFromSdCard(String fileName) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		String result = "";
		if (sdCardExist) {
			try {
				File sdFile = Environment.getExternalStorageDirectory();
				File cacheFile = new File(sdFile.getAbsolutePath()
						+ File.separator + ".fentenix" + File.separator
						+ fileName);
				if (cacheFile.exists()) {
					FileInputStream fIn = new FileInputStream(cacheFile);
					InputStreamReader fRead = new InputStreamReader(fIn);
					BufferedReader fBuff = new BufferedReader(fRead);

					String line = null;
					while ((line = fBuff.readLine()) != null) {
						// blank lines are skipped, others are kept untrimmed
						if (line.trim().length() > 0) {
							result += line;
						}
					}
					fIn.close();
					return result;
				} else {
					return null;
				}
			} catch (Exception e) {
				Logger2.error(AccountCacheHelper.class.getSimpleName(),
						e.getLocalizedMessage());
				return null;
			}
		}
		return null;
	}

	public AccountBean getCurAccount() {
		return curAccount;
	}

	/**
	 * Type 0 gives the login name, 1 the voucher, 2 the login token and 3 the login time. Other
	 * codes, or no loaded account, give an empty string, while a field that was never set may give
	 * null.
	 */
	public String getAccountInfo(int type) {
		String accountInfo = "";
		if (curAccount != null) {
			switch (type) {
			case 0:
				accountInfo = curAccount.getLoginName();
				break;
			case 1:
				accountInfo = curAccount.getVoucher();
				break;
			case 2:
				accountInfo = curAccount.getLoginToken();
				break;
			case 3:
				accountInfo = curAccount.getLoginTime();
				break;
			default:
				break;
			}
		}
		return accountInfo;
	}
}
