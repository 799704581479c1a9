/*
 * Turns received command strings into maps and keeps one shared registry of command listeners.
 * Incoming text may end with the ":endTag" marker, as the OrderFactory constants do; decode and
 * decodeStr strip it and parse the rest as a JSON object with Gson. Both return null when the
 * input is null or the JSON is malformed. The listener map is static, so all callers in the
 * process share it, and entries are keyed by each listener's hashCode.
 */
package com.belterix.cloudclassroom.order;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * @des 指令集的解码器
 * @类名 OrderDecoder
 */
public class OrderDecoder {
	public static String TAG = OrderDecoder.class.getSimpleName();

	/**
	 * Keyed by hashCode, so two listeners with equal hash codes replace each other, and adding the
	 * same listener twice leaves a single entry.
	 */
	public static Map<Integer, OrderAnalyser> listeners = new HashMap<Integer, OrderAnalyser>();

	/**
	 * 接收到指令集后，解析相应指令
	 * 当接收到的指令后面有":endTag"字符串时，去除该字符串，用gson解析
	 * @param order 接收到指令
	 * @return Map<String,Object> 解析结果，解析失败时为null
	 */
	public static Map<String, Object> decode(String order) {
		Map<String, Object> object = null;
		if (order != null) {
			String delegateOrder;
			if (order.indexOf(":endTag") != -1) {
				delegateOrder = order.replaceAll(":endTag", "");
			} else {
				delegateOrder = order;
			}
			try {
				Gson gson = new Gson();
				Type objectType = new TypeToken<Map<String, Object>>() {
				}.getType();
				// In a Map<String, Object>, Gson turns JSON numbers into Double values, so callers
				// reading numeric fields get Double.
				object = gson.fromJson(delegateOrder, objectType);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	public static Map<String,String> decodeStr(String order){
		Map<String, String> object = null;
		if (order != null) {
			String delegateOrder;
			if (order.indexOf(":endTag") != -1) {
				delegateOrder = order.replaceAll(":endTag", "");
			} else {
				delegateOrder = order;
			}
			try {
				Gson gson = new Gson();
				Type objectType = new TypeToken<Map<String, String>>() {
				}.getType();
				object = gson.fromJson(delegateOrder, objectType);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return object;
	}
	/**
	 * 添加指令集监听者
	 * @param watcher
	 */
	public static void addOrderWatchers(OrderAnalyser watcher) {
		// watcher must not be null, because its hashCode is read to build the key.
		listeners.put(watcher.hashCode(), watcher);
	}

	/**
	 * 移除指令集监听者
	 * @param watcher
	 */
	public static void removeOrderWatcher(OrderAnalyser watcher) {
		// 监听者以hashCode为键保存
		if (watcher != null) {
			listeners.remove(watcher.hashCode());
		}
	}

	/**
	 * @des 指令集分发接口,添加的监听者通过该接口实现指令集的分发
	 * @类名 OrderAnalyser
	 */
	public interface OrderAnalyser {
		/**
		 * 监听到的指令
		 * 
		 * @param what
		 * @param msg
		 */
		void onOrderAccepted(int what, Map<String, Object> msg);
	}

}
