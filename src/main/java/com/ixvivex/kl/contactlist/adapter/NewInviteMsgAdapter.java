/*
 * Lists friend-request system messages in a ListView, one row per SystemMessage, showing name,
 * avatar and a text chosen from the message type and status. getView binds each row and attaches
 * three listeners, and each one remembers its row position. A click passes through the
 * AspectViewClickManager aspect by way of an around closure. When the body runs, it hands that
 * position to the OperationListener set by setOperationListener. The message list is the caller's
 * own list; notifyList swaps it and refreshes the view.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.widget.MySlidingMenu;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import java.util.List;

import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.utils.JsonUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class NewInviteMsgAdapter extends BaseAdapter {

	private static final int ACCEPTE = 1; // 是否接受了好友请求 1-接受 0-拒绝
	private static final int REFUSE = 0;
	/**
	 * Held by reference, not copied. getCount, getItem and getView all read it, so it must be
	 * non-null before the adapter is shown.
	 */
	private List<SystemMessage> mMsgList;
	private Context mContext;
	/**
	 * These resource strings are resolved once in the constructor and reused by setUpView for
	 * every row.
	 */
	private String hasBeAccepteFriendStr;
	private String hasAccepteFriendStr;
	private String hasDeclineFriendStr;
	private String hasBeDeclineFriendStr;
	private String addFriend;
	/**
	 * Holder of the row being bound. getView overwrites it on every call, so it refers to the
	 * current row only during that call.
	 */
	private ViewHolder holder;
	/**
	 * Null until setOperationListener is called; each click body checks it and drops the click
	 * while it is null.
	 */
	private OperationListener mOperationListener;

	public void setOperationListener(OperationListener operationListener) {
		mOperationListener = operationListener;
	}

	/**
	 * 通知列表被修改
	 *
	 * @param mMsgList
	 */
	public void notifyList(List<SystemMessage> mMsgList) {
		// Replaces the reference rather than merging, so later redraws read the new list directly.
		this.mMsgList = mMsgList;
		notifyDataSetChanged();
	}

	/**
	 * 构造方法
	 *
	 * @param context
	 * @param mMsgList
	 */
	public NewInviteMsgAdapter(Context context, List<SystemMessage> mMsgList) {
		this.mContext = context;
		this.mMsgList = mMsgList;
		hasBeAccepteFriendStr = context.getResources().getString(R.string.success_to_add_friend);
		hasAccepteFriendStr = context.getResources().getString(R.string.invite_accepte_friend);
		hasDeclineFriendStr = context.getResources().getString(R.string.invite_decline_friend);
		hasBeDeclineFriendStr = context.getResources().getString(R.string.invite_be_decline_friend);
		// Fallback text used when an incoming request carries an empty or missing verifyInfo.
		addFriend = "请求添加你为好友";
	}

	@Override
	public int getCount() {
		return mMsgList.size();
	}

	@Override
	public SystemMessage getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot, not a message, once the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// On first use of a row view, inflate it, look up its children once and keep them in the
		// tag, so recycled views skip the lookups.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_invite_msg_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			// The message text view is found by an id from the emoji library's R class, not the
			// app's.
			holder.reason = (TextView) convertView.findViewById(com.lqr.emoji.R.id.message);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.status = (TextView) convertView.findViewById(R.id.user_state);
			holder.delete = (Button) convertView.findViewById(R.id.btn_invite_delete);
			holder.menu = (MySlidingMenu) convertView.findViewById(R.id.ll_content);
			holder.itemLL = (LinearLayout) convertView.findViewById(R.id.itemLL);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.menu.setLayoutComaBack();
		SystemMessage message = mMsgList.get(position);

		// New listeners are made on every bind so they carry the current position; a recycled row
		// gets listeners that replace the old ones.
		holder.status.setOnClickListener(new AccepteListener(position));
		holder.name.setText(message.getObjectName());
		KGlide.loadAvatar(mContext, message.getObjectAvatar(), holder.avatar,false);
		// setUpView hides the status control first, so a recycled row never keeps a visible accept
		// control from an earlier message.
		setUpView(holder.status, holder.reason, message);
		holder.delete.setOnClickListener(new DeleteClickListener(position));
		// 设置侧滑菜单item点击事件
		holder.itemLL.setOnClickListener(new ItemClickListener(position));

		return convertView;
	}

	/**
	 * Chooses the row text from msg type and status. For types other than 10 and 11, the reason
	 * view keeps whatever text the recycled row had.
	 */
	private void setUpView(TextView status, TextView reason, SystemMessage msg) {
		status.setVisibility(View.GONE);
		// Type 10: status 1 shows hasBeAccepteFriendStr, status 0 shows hasBeDeclineFriendStr, and
		// any other status shows a fixed waiting text.
		if (msg.getType() == 10) {
			if (msg.getStatus() == 1) {
				reason.setText(hasBeAccepteFriendStr);
			} else if (msg.getStatus() == 0) {
				reason.setText(hasBeDeclineFriendStr);
			} else {
				reason.setText("等待对方验证");
			}
		} else if (msg.getType() == 11) {
			// Type 11: status 1 and 0 show the accepted and declined strings. Any other status,
			// for example 2, shows the accept control and the request text.
			if (msg.getStatus() == 1) {
				reason.setText(hasAccepteFriendStr);
			} else if (msg.getStatus() == 0) {
				reason.setText(hasDeclineFriendStr);
			} else {
				// This is the only branch that makes the accept control visible again.
				status.setVisibility(View.VISIBLE);
				String r = getReason(msg);
				// A null or empty verifyInfo falls back to addFriend.
				if (TextUtils.isEmpty(r)) {
					reason.setText(addFriend);
				} else {
					reason.setText(r);
				}
			}
		}
	}

	/**
	 * Parses the message data as a JSON object and reads its verifyInfo field as a string.
	 */
	private String getReason(SystemMessage msg) {
		return JsonUtil.toJsonObject(msg.getData()).get("verifyInfo").getAsString();
	}

	/**
	 * 同意按钮被点击
	 *
	 */
	class AccepteListener implements View.OnClickListener {
		/**
		 * Static description of the onClick execution, shared by all instances and built once when
		 * the class is initialised.
		 */
		private static JoinPoint.StaticPart ajc$tjp_0 = null;
		/**
		 * Row position captured at bind time and passed to the OperationListener on click.
		 */
		private int position;

		static {
			ajc$preClinit();
		}

		private static void ajc$preClinit() {
			Factory factory = new Factory("NewInviteMsgAdapter.java", AccepteListener.class);
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "onClick",
							"com.ixvivex.kl.contactlist.adapter.NewInviteMsgAdapter$AccepteListener", "android.view.View", "v",
							"", "void"), 225);
		}

		public AccepteListener(int position) {
			this.position = position;
		}

		/**
		 * The click body, reached through the closure's run rather than called directly from
		 * onClick; it forwards the position to accepteListener.
		 */
		static final void onClick_aroundBody0(AccepteListener listener, View view, JoinPoint point) {
			if (listener.outer().mOperationListener != null) {
				listener.outer().mOperationListener.accepteListener(listener.position);
			}
		}

		// 点击事件经由切面 AspectViewClickManager 转发
		@Override
		public void onClick(View v) {
			try {
				// Builds a join point with this listener as both this and target, and the view as
				// the only argument.
				JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, v);
				AspectViewClickManager manager = AspectViewClickManager.aspectOf();
				Object[] args = {this, v, point};
				// The array order (listener, view, join point) must match the order in which the
				// closure's run reads it back.
				manager.methodAroundClick(new NewInviteMsgAdapter$AccepteListener$AjcClosure1(args)
						.linkClosureAndJoinPoint(69648));
			} catch (Throwable throwable) {
				// The original Throwable is rethrown unchanged, so checked exceptions from the
				// advice leave onClick without being wrapped or declared.
				throw sneakyThrow(throwable);
			}
		}

		/**
		 * The cast to T does nothing at run time. The RuntimeException return type only lets
		 * callers write throw sneakyThrow(...).
		 */
		private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}

		/**
		 * Lets the static body method reach the enclosing adapter's listener field.
		 */
		private NewInviteMsgAdapter outer() {
			return NewInviteMsgAdapter.this;
		}
	}

	/**
	 * Each callback receives a row position, which is an index into the adapter's current message
	 * list.
	 */
	public interface OperationListener {
		void deleteListener(int i);

		void accepteListener(int i);
		void itemClickListener(int position);
	}

	class ViewHolder {
		ImageView avatar;
		TextView reason;
		TextView name;
		MySlidingMenu menu;
		TextView status;
		LinearLayout itemLL;
		Button delete;
	}
	/**
	 * Same click path as AccepteListener, except that the body calls deleteListener for the row's
	 * delete button.
	 */
	class DeleteClickListener implements View.OnClickListener {
		private static JoinPoint.StaticPart ajc$tjp_0 = null;
		private int position;

		static {
			ajc$preClinit();
		}

		private static void ajc$preClinit() {
			Factory factory = new Factory("NewInviteMsgAdapter.java", DeleteClickListener.class);
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "onClick",
							"com.ixvivex.kl.contactlist.adapter.NewInviteMsgAdapter$DeleteClickListener", "android.view.View",
							"v", "", "void"), 207);
		}

		public DeleteClickListener(int position) {
			this.position = position;
		}

		static final void onClick_aroundBody0(DeleteClickListener listener, View view, JoinPoint point) {
			if (listener.outer().mOperationListener != null) {
				listener.outer().mOperationListener.deleteListener(listener.position);
			}
		}

		@Override
		public void onClick(View view) {
			try {
				JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, view);
				AspectViewClickManager manager = AspectViewClickManager.aspectOf();
				Object[] args = {this, view, point};
				// Packs the same listener, view, join point order that the delete closure's run
				// expects.
				manager.methodAroundClick(new NewInviteMsgAdapter$DeleteClickListener$AjcClosure1(args)
						.linkClosureAndJoinPoint(69648));
			} catch (Throwable throwable) {
				throw sneakyThrow(throwable);
			}
		}

		private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}

		private NewInviteMsgAdapter outer() {
			return NewInviteMsgAdapter.this;
		}
	}
	/**
	 * Same click path again, for taps on the row's itemLL content; the body calls
	 * itemClickListener.
	 */
	class ItemClickListener implements View.OnClickListener {
		private static JoinPoint.StaticPart ajc$tjp_0 = null;
		private int position;

		static {
			ajc$preClinit();
		}

		private static void ajc$preClinit() {
			Factory factory = new Factory("NewInviteMsgAdapter.java", ItemClickListener.class);
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "onClick",
							"com.ixvivex.kl.contactlist.adapter.NewInviteMsgAdapter$ItemClickListener", "android.view.View", "v",
							"", "void"), 191);
		}

		public ItemClickListener(int position) {
			this.position = position;
		}

		static final void onClick_aroundBody0(ItemClickListener listener, View view, JoinPoint point) {
			if (listener.outer().mOperationListener != null) {
				listener.outer().mOperationListener.itemClickListener(listener.position);
			}
		}

		@Override
		public void onClick(View view) {
			try {
				JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, view);
				AspectViewClickManager manager = AspectViewClickManager.aspectOf();
				Object[] args = {this, view, point};
				// Packs the listener, view and join point in the order the item closure's run
				// reads back.
				manager.methodAroundClick(new NewInviteMsgAdapter$ItemClickListener$AjcClosure1(args)
						.linkClosureAndJoinPoint(69648));
			} catch (Throwable throwable) {
				throw sneakyThrow(throwable);
			}
		}

		private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}

		private NewInviteMsgAdapter outer() {
			return NewInviteMsgAdapter.this;
		}
	}
}
