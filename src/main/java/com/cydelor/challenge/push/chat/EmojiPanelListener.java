/*
 * Callbacks for picking a text tag flagged as emoji or not, deleting, clicking a message or list
 * item, and closing.
 */
package com.cydelor.challenge.push.chat;

import android.view.View;

import com.cydelor.challenge.push.im.server.ChatMessageModel;

public interface EmojiPanelListener {

	void onTextSelected(String textTag, boolean isEmoji);

	void onDelete();

	void onMessageClick(ChatMessageModel m);

	void onItemClick(View view, int position, ChatMessageModel message);

	void onClose();
}
