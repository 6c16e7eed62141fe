package com.gq.jsph.mobile.doctor.component.net;

/**
 * 网络请求时使用的回调
 */
public interface ByteResultCallback {
	/**
	 * 网络访问成功时使用此方法进行传递
	 * 
	 * @param bytes 返回值
	 */
	public void onSuccess(byte[] bytes);

	/**
	 * 网络访问失败时使用此方法
	 */
	public void onFailure();
}
