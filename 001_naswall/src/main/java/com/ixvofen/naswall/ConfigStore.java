package com.ixvofen.naswall;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConfigStore {

	// 파일 엑세스 동기화를 위한 객체 생성
	private static ReentrantReadWriteLock fileLock = new ReentrantReadWriteLock();

	static boolean saveArray(String tag, JSONArray array) {

		JSONObject json = readConfig(tag);

		try {
			
			json.put(tag, array);
			writeConfig(tag, json);
			return true;

		} catch (JSONException e) {

			return false;
		}
	}
	
	static JSONArray loadArray(String tag, JSONArray onEmpty) {

		JSONObject data = readConfig(tag);

		
		try {
			if(data.isNull(tag)) {
				
				return onEmpty;
				
			} else {
				
				return data.getJSONArray(tag);
			}
			
		} catch (Exception e) {
			
			return onEmpty;
		}
	}
	
	private static JSONObject readConfig(String tag) {

		fileLock.writeLock().lock();
		
		try {

			File path = new File((new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/.NASWall/config").toString());

			if (!path.exists()) {
				
				path.mkdirs();
			}

			File file = new File((new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/.NASWall/config").toString(), (new StringBuilder("bat.dat")).append(tag).append(".dat").toString());
			

			if (!file.exists()) {
				
				file.createNewFile(); // data file not exist

			} else {

				FileInputStream fileInputStream = new FileInputStream(file);
				BufferedReader buffer = new BufferedReader(new InputStreamReader(fileInputStream));
				
				String line = "";
				String data = "";
				
				while ((line = buffer.readLine()) != null) {
					
					data += line;
				}
				
				buffer.close();
				fileInputStream.close();
				
				if (fileLock.writeLock().isHeldByCurrentThread()) {
					
					fileLock.writeLock().unlock();
				}
				
				return new JSONObject(data);
			}

		} catch (Exception e) {

			if (fileLock.writeLock().isHeldByCurrentThread()) {
				
				fileLock.writeLock().unlock();
			}
			
			return new JSONObject();
		}
		
		if (fileLock.writeLock().isHeldByCurrentThread()) {
			
			fileLock.writeLock().unlock();
		}
		
		return new JSONObject();
	}

	private static boolean writeConfig(String tag, JSONObject config) {

		fileLock.writeLock().lock();
		
		try {

			File path = new File((new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/.NASWall/config").toString());

			if (!path.exists()) {
				
				path.mkdirs();
			}

			File file = new File((new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/.NASWall/config").toString(), (new StringBuilder("bat.dat")).append(tag).append(".dat").toString());

			if (!file.exists()) {
				
				file.createNewFile(); // data file not exist
			}

			FileOutputStream fileOutputStream = new FileOutputStream(file, false);

			try {
				
				fileOutputStream.write(config.toString().getBytes());
				
			} catch (Exception e) {
				
				fileOutputStream.close();
				
				if (fileLock.writeLock().isHeldByCurrentThread()) {
					
					fileLock.writeLock().unlock();
				}

				return false;
			}

			fileOutputStream.close();
			
			if (fileLock.writeLock().isHeldByCurrentThread()) {
				
				fileLock.writeLock().unlock();
			}

			return true;

		} catch (Exception e) {

			if (fileLock.writeLock().isHeldByCurrentThread()) {
				
				fileLock.writeLock().unlock();
			}

			return false;
		}
	}
}
