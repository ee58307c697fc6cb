package com.cw.gamebox.common;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import cn.mibetia.common.utility.LogUtil;

public class AccountFileReader {
	private Context context;

	private static final String baseDir = Environment.getExternalStorageDirectory().getPath()+"/changwan";
	private static String dirPath = baseDir;
	private static String fileName = "ewan.sys";
	private static String filePath = (baseDir + System.getProperty("file.separator")+fileName);
	
	public AccountFileReader(Context context) {
		this.context = context;
	}
	
	public String[] readAccountInfo(){
		String[] info = null;
		try {
			String fileName2 = dirPath + System.getProperty("file.separator")+ fileName;
			LogUtil.d("FileService", "readAccountInfo fileName== "+ fileName2);

			FileInputStream fis = new FileInputStream(fileName2);
			InputStreamReader ir = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(ir);
			String str = bufferedReader.readLine();

			info = str.split(",");
			bufferedReader.close();
			fis.close();
			ir.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

}
