/*
 * Plain data holders for chat groups and their members, with public mutable fields and no logic;
 * both inner types are non-static, so building one needs an enclosing GroupAndMembersModel
 * instance.
 */
package com.ixvivex.kl.chatgroups.model;

import java.util.List;

public class GroupAndMembersModel {
	public List<ChatGroup> chatGroups;
	public List<GroupMember> members;

	public class ChatGroup {
		public String chatGroupNo;
		public String chatGroupName;
		public String avatarUrl;
		public boolean noticeFlag;

		/**
		 * Copies each argument into the field of the same name; the no-argument constructor leaves
		 * strings null and noticeFlag false.
		 */
		public ChatGroup(String chatGroupNo, String chatGroupName, String avatarUrl, boolean noticeFlag) {
			this.chatGroupNo = chatGroupNo;
			this.chatGroupName = chatGroupName;
			this.avatarUrl = avatarUrl;
			this.noticeFlag = noticeFlag;
		}

		public ChatGroup() {
		}
	}

	public class GroupMember {
		public String actNo;
		public String nickName;
		public String avatarUrl;
		public String remarkName;
		public String chatGroupNo;
		public String role;
		public String digest;
		public long actId;
	}
}
