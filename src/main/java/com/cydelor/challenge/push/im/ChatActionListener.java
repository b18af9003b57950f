/*
 * Callbacks for update, remove, result and failure, each taking a string body.
 */
package com.cydelor.challenge.push.im;

public interface ChatActionListener {
	void onUpdate(String body);

	void onRemove(String body);

	void onResult(String body);

	void onFail(String body);

	void onComplete();

}
