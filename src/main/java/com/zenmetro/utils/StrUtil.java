/*
 * Static string checks to run before parsing or sending input: empty or literal null text, a trial
 * JSON parse, and regex checks for email and phone formats. It also has a splitter that pulls the
 * groups out of nested array text. The methods share no state and can be called in any order.
 */
package com.zenmetro.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @dec 字符串操作工具类
 *
 */

public class StrUtil {
	

	/**
	 * @dec 判断字符串
	 * @param str
	 * @return
	 */
	public static boolean isNull(String str) {
		if (str == null || str.isEmpty()) {
			return true;
		}
		if ("".equals(str)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @dec 判断二进制数组为空
	 * @param bt
	 * @return
	 */
	public static boolean isByteNull(byte[] bt){
		if(bt == null || bt.length == 0){
			return true;
		}
		return false;
	}
	
	/**
	 * @dec 判断是否是json格式
	 * @param str
	 * @return
	 */
	public static boolean isJson(String str){
		
		boolean isJson = false;
		// Only text with brackets or braces at both ends is actually parsed; anything else, such
		// as plain words, returns false at once. str must be non-null.
		if((str.startsWith("[") && str.endsWith("]"))){   //判断是否是json的标识
			try{
				new JSONArray(str);
				isJson = true;
			}catch(JSONException e){
				isJson = false;
			}
		}else if (str.startsWith("{") && str.endsWith("}")) {
			try{
				new JSONObject(str);
				isJson = true;
			}catch(JSONException e){
				isJson = false;
			}
		}
		
		return isJson;
	}

	/**
	 * @dec 判断字符串是否是null字符串
	 * @param str
	 * @return
	 */
	public static boolean isNullNull(String str) {
		// Also true for exactly the lowercase text null; "NULL" or " null" give false.
		if (isNull(str) || "null".equals(str)) {
			return true;
		}
		return false;
	}

	/**
	 * @dec 验证邮箱地址是否合法
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		boolean tag = true;
		final String pattern1 = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
		final Pattern pattern = Pattern.compile(pattern1);
		Matcher mat = null;
		if (!"".equals(email) && email != null) {

			mat = pattern.matcher(email);
			tag = mat.matches();
		} else {
			tag = false;
		}
		return tag;
	}
	
	/**
	 * @dec 方法------是否是手机号码
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isPhoneNumber(String phoneNumber){
		boolean tag = true;
		// An optional leading plus, then digit groups joined by single hyphens: +86-10-1234
		// matches, while 12--3 and 123- do not.
		final String pattern1 = "^\\+?\\d+(-\\d+)*$";
		final Pattern pattern = Pattern.compile(pattern1);
		Matcher mat = null;
		if (!"".equals(phoneNumber) && phoneNumber != null) {
			mat = pattern.matcher(phoneNumber);
			tag = mat.matches();
		} else {
			tag = false;
		}
		return tag;
	}
	
	/**
	 * Quotes are removed first, then each run from just after an opening bracket up to the next ]
	 * becomes one item. For example, [["a","b"],["c"]] gives a,b and c, and empty runs are
	 * skipped. Text not starting with [ gives an empty list.
	 */
	public static List<String> getSplitCharacterSet(String data){
		List<String> list = new ArrayList<String>();
		data = data.replace("\"", "");
		Stack<Integer> stacks = new Stack<Integer>();
		int i = 0;
		
		for (i = 0; i < data.length(); i++) {
			char ch = data.charAt(i);
			if (ch == '[') {
				stacks.push(i);
			} else if (stacks.size() > 0) { 
				if (ch == ',') {
					continue;
				} else { 
					int num = i;
					i = num + data.substring(num).indexOf(']');
					String value = data.substring(num, i);
					if (!"".equals(value))
						list.add(value);
				}
			} else { // 不符合json规范
				break;
			}
		}
		return list;
	}
}
