/*
 * Turns the callback-style HTTP calls on Zenmetro.mOkHttpUtil into Android Handler messages. Each
 * method builds one Message tagged with the caller's what code and passes a callback to the
 * matching mOkHttpUtil call. That callback sets arg1 to Zenmetro.SUCCEED or Zenmetro.FAILURE and
 * sends the message to the given handler, which handles it on that handler's own thread. On
 * success obj holds the whole response body as a byte array for the receiver to decode; on failure
 * obj stays null. The four methods differ only in which request they start.
 */
package com.zenmetro.utils;

import android.os.Handler;
import android.os.Message;

import com.zenmetro.constant.Zenmetro;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * @dec 网络请求封装工具
 * 
 */

public class ZenmetroRequestUtil {

	/**
	 * @dec get请求
	 * @param url
	 * @param handler
	 * @param what
	 * @throws IOException
	 */
	public void getRequest(String url, final Handler handler, final int what)
			throws IOException {
		// Declared final so the callback can fill it and send it later; the caller's what code
		// lets one handler tell several pending requests apart.
		final Message msg = new Message();
		msg.what = what;
		Zenmetro.mOkHttpUtil.getRequest(url, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				msg.arg1 = Zenmetro.FAILURE;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				msg.arg1 = Zenmetro.SUCCEED;
				// The whole body is read into memory before sending, so the handler receives plain
				// bytes.
				msg.obj = response.body().bytes();
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * @dec post请求（参数为json数据）
	 * @param url
	 * @param json
	 * @param handler
	 * @param what
	 * @throws IOException
	 */
	public void postRequest(String url, String json, final Handler handler,
			final int what) throws IOException {
		final Message msg = new Message();
		msg.what = what;
		Zenmetro.mOkHttpUtil.postRequest(url, json, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				msg.arg1 = Zenmetro.FAILURE;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				msg.arg1 = Zenmetro.SUCCEED;
				msg.obj = response.body().bytes();
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * @dec post请求（参数为map）
	 * @param url
	 * @param param
	 * @param handler
	 * @param what
	 * @throws IOException
	 */
	public void postTextRequest(String url, Map<String, String> param,
			final Handler handler, final int what) throws IOException {
		final Message msg = new Message();
		msg.what = what;
		Zenmetro.mOkHttpUtil.postTextRequest(url, param, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				msg.arg1 = Zenmetro.FAILURE;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				msg.arg1 = Zenmetro.SUCCEED;
				msg.obj = response.body().bytes();
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * @dec 文件上传请求
	 * @param url
	 * @param buyerId
	 * @param delPhoto
	 * @param file
	 * @param handler
	 * @param what
	 * @throws IOException
	 */
	public void uploadFilesRequest(String url, String buyerId, String delPhoto, File file, final Handler handler, final int what) throws IOException{
		final Message msg = new Message();
		msg.what = what;
		// buyerId and delPhoto go to mOkHttpUtil together with the file; success and failure are
		// reported exactly as for the other requests.
		Zenmetro.mOkHttpUtil.uploadFilesRequest(url, buyerId, delPhoto, file, new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				msg.arg1 = Zenmetro.SUCCEED;
				msg.obj = response.body().bytes();
				handler.sendMessage(msg);				
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				msg.arg1 = Zenmetro.FAILURE;
				handler.sendMessage(msg);				
			}
		});
		
	}

}
