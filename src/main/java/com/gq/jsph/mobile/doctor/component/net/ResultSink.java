package com.gq.jsph.mobile.doctor.component.net;

/**
 * 能够传递结果的回调
 */
public interface ResultSink {
	/**
	 * 处理和事件相关的参数
	 * 
	 * @param key 事件
	 * @param object 相关联的参数
	 */
	public void dispatch(int key, Object object);
}
