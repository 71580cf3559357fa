/*
 * Orders conversations newest first by last-message timestamp: comparing 200 with 100 returns -1,
 * so the 200 one sorts ahead, and equal stamps return 0.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import java.util.Comparator;

import ixvivex.com.kimsdk.external.conversation.KConversation;

// 获得一个比较器实例，用来做排序
class ConversationTimeComparator implements Comparator<KConversation>{
	final CleanConversation conversation;

	ConversationTimeComparator(CleanConversation conversation) {
		this.conversation = conversation;
	}

	@Override
	public int compare(KConversation mContainer, KConversation o) {
		if (mContainer.getLastMsgTimeStamp() > o.getLastMsgTimeStamp()) {
			return -1;
		} else if (mContainer.getLastMsgTimeStamp() == (o.getLastMsgTimeStamp())) {
			return 0;
		} else {
			return 1;
		}
	}
}
