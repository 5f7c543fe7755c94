/*
 * Small working replacement of the Easemob chat SDK v2 (com.easemob), which no package registry
 * serves. Result callback of the asynchronous calls (login, logout, sendMessage).
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
