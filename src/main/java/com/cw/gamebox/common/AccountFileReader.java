/*
 * Keeps saved accounts as one comma-joined line in a file on external storage, each entry
 * encrypted with a key from AccountHelper. readAccountInfo returns the still-encrypted pieces. The
 * save and remove methods all go through writeAccounts, which rereads the list, decrypts entries
 * to find the user, edits the list and rewrites the whole file. Position 0 holds the default
 * account, so entry order matters.
 */
package com.cw.gamebox.common;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.account.util.AccountHelper;

public class AccountFileReader {
	private Context context;

	private static final String baseDir = Environment.getExternalStorageDirectory().getPath()+"/changwan";
	private static String dirPath = baseDir;
	private static String fileName = "ewan.sys";
	/**
	 * filePath is fixed when the class loads, while reads rebuild the path from dirPath and
	 * fileName, so changing either field later moves reads but not writes.
	 */
	private static String filePath = (baseDir + System.getProperty("file.separator")+fileName);
	
	public AccountFileReader(Context context) {
		this.context = context;
	}
	
	public String[] readAccountInfo(){
		String[] info = null;
		FileInputStream fis = null;
		try {
			String fileName2 = dirPath + System.getProperty("file.separator")+ fileName;
			LogUtil.d("FileService", "readAccountInfo fileName== "+ fileName2);

			// A missing file ends in the catch and the method returns null. An empty file does
			// too, because readLine then returns null and the split throws.
			fis = new FileInputStream(fileName2);
			InputStreamReader ir = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(ir);
			String str = bufferedReader.readLine();

			info = str.split(",");
			bufferedReader.close();
			fis.close();
			ir.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return info;
	}

	/** 帐号文件里已有第一条（默认）帐号 */
	public boolean hasDefaultAccount() {
		String[] info = readAccountInfo();
		return info != null && info.length > 0 && info[0].length() > 0;
	}

	/** 写入第一条（默认）帐号；同名帐号原有的条目被它取代 */
	public void saveDefaultAccount(Context ctx, String userName, String password, String type) {
		writeAccounts(ctx, userName, password, type, true);
	}

	/** 保存到帐号列表：同名帐号原地更新，新帐号加在末尾 */
	public void saveAccount(Context ctx, String userName, String password, String type) {
		writeAccounts(ctx, userName, password, type, false);
	}

	/** 从帐号列表删除该用户名的帐号 */
	public void removeAccount(String userName) {
		writeAccounts(context, userName, null, null, false);
	}

	/**
	 * 每条帐号是 AES 加密的 "用户名#密码"，带登录方式时为 "用户名#密码#保存时间#登录方式"，各条以 "," 连成一行。
	 * password 为 null 时只删除该用户名的条目。
	 */
	private synchronized void writeAccounts(Context ctx, String userName, String password, String type,
			boolean asDefault) {
		// The method is synchronized on this instance, so two writers sharing one reader can't
		// interleave their read, edit and rewrite; separate instances are not coordinated.
		String key = AccountHelper.getInstance(ctx).getCipherKey();
		List<String> entries = new ArrayList<String>();
		String[] info = readAccountInfo();
		if (info != null) {
			for (String entry : info) {
				if (entry.length() > 0) {
					entries.add(entry);
				}
			}
		}
		int index = -1;
		// The loop stops at the first entry whose decrypted text has userName before the first
		// '#', so only that entry is replaced or removed.
		for (int i = 0; i < entries.size() && index < 0; i++) {
			try {
				String plain = CryptoUtil.decrypt(CipherType.AES, entries.get(i), key);
				if (plain.split("#")[0].equals(userName)) {
					index = i;
				}
			} catch (Exception e) {
				// 用别的密钥写入的条目保留原样
			}
		}
		if (password != null) {
			String plain = userName + "#" + password;
			if (type != null && type.length() > 0) {
				plain = plain + "#" + System.currentTimeMillis() + "#" + type;
			}
			String entry;
			try {
				entry = CryptoUtil.encrypt(CipherType.AES, plain, key);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Example with entries [A, B, C] and the user found at B: the default path gives [B',
			// A, C], saveAccount gives [A, B', C] and removal gives [A, C]. An unknown user D
			// gives [D, A, B, C] or [A, B, C, D], and removing an unknown user leaves the list as
			// it was.
			if (asDefault) {
				if (index >= 0) {
					entries.remove(index);
				}
				entries.add(0, entry);
			} else if (index >= 0) {
				entries.set(index, entry);
			} else {
				entries.add(entry);
			}
		} else if (index >= 0) {
			entries.remove(index);
		}
		StringBuilder line = new StringBuilder();
		for (String entry : entries) {
			if (line.length() > 0) {
				line.append(',');
			}
			line.append(entry);
		}
		FileOutputStream fos = null;
		try {
			// mkdirs creates the folder on the first save, then the file is overwritten whole; an
			// empty list writes an empty file.
			new File(dirPath).mkdirs();
			fos = new FileOutputStream(filePath);
			fos.write(line.toString().getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
