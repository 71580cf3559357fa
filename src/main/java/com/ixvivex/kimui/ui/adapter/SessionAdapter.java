/*
 * Shows a chat conversation in a RecyclerView, with one row per KMessage in messageList.
 * getItemViewType picks a layout id from direction, stream and expression attributes and msgType,
 * and onCreateViewHolder inflates that id directly. onBindViewHolder then binds the time header,
 * content, avatar, name, send or download status and the click handlers, in that order. Callers
 * must mutate the list through the add and refresh methods so that the matching notify call fires.
 * Taps reach the OnItemClickListener fields either through the SessionAdapter$N listener classes,
 * which go through the click aspect, or through lambdas, for long presses.
 */
package com.ixvivex.kimui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.app.KimUIConfig;
import com.ixvivex.kimui.bean.ExpressionInfoBean;
import com.ixvivex.kimui.proxy.ImuiImage;
import com.ixvivex.kimui.ui.viewholder.KCommonViewHolder;
import com.ixvivex.kimui.util.ContactUtils;
import com.ixvivex.kimui.util.DensityUtils;
import com.ixvivex.kimui.util.FileUtils;
import com.ixvivex.kimui.util.MessageUtils;
import com.ixvivex.kimui.util.TimeUtils;
import com.ixvivex.kimui.widget.altv.AutoLinkSpan;
import com.ixvivex.kimui.widget.altv.AutoLinkTextView;
import com.ixvivex.kimui.widget.circle.KRadiusImageView;
import com.ixvivex.kuliaobase.base.Account;
import com.pandaq.emoticonlib.PandaEmoTranslator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KFileMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KImageMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KLocMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KMediaMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KMessageBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KRecallMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVideoMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVoiceMsgBody;

/**
 * Layout resource ids double as view types, so a new row kind needs its own layout constant
 * returned from getItemViewType plus matching binding in setView.
 */
@SuppressWarnings("unused")
public class SessionAdapter extends RecyclerView.Adapter<KCommonViewHolder> {

  /**
   * Layout used for any msgType that the switch in getItemViewType does not map.
   */
  private static final int UNDEFINE_MSG = R.layout.item_no_support_msg_type;

  private static final int SEND_TEXT = R.layout.item_text_send;
  private static final int RECEIVE_TEXT = R.layout.item_text_receive;

  private static final int SEND_STREAM = R.layout.stream_audio_send;
  private static final int RECEIVE_STREAM = R.layout.stream_audio_receive;

  private static final int SEND_IMAGE = R.layout.item_image_send;
  private static final int RECEIVE_IMAGE = R.layout.item_image_receive;
  private static final int SEND_VIDEO = R.layout.item_video_send;
  private static final int RECEIVE_VIDEO = R.layout.item_video_receive;
  private static final int SEND_LOCATION = R.layout.item_location_send;
  private static final int RECEIVE_LOCATION = R.layout.item_location_receive;

  private static final int RECEIVE_VOICE = R.layout.item_audio_receive;
  private static final int SEND_VOICE = R.layout.item_audio_send;

  private static final int SEND_FILE = R.layout.item_file_sent;
  private static final int RECEIVE_FILE = R.layout.item_file_received;

  private static final int SEND_EXPRESSION = R.layout.item_expression_send;
  private static final int RECEIVE_EXPRESSION = R.layout.item_expression_receive;

  private static final int NOTIFICATION = R.layout.item_notification;

  private static final boolean SHOW_MSG_AS_READ = false;

  private Context context;
  /**
   * Passed to MessageUtils.notifyMessageContent when notification rows are bound; set it through
   * isSessionRecord before rows are bound.
   */
  private boolean isRecord = false;

  /**
   * Scratch reference shared by showImageOrVideoThumb and its bitmap callback; each use reassigns
   * it before writing, so it carries nothing from one row to the next.
   */
  private RelativeLayout.LayoutParams sizeDurationParams;

  private boolean isTime24 = false;
  /**
   * Backing list for every position-based call. The wrapper makes single add and get calls atomic,
   * and the bulk mutators also lock the adapter. refreshMessageList swaps in the caller's list as
   * given.
   */
  private List<KMessage> messageList = Collections.synchronizedList(new ArrayList<>());
  /**
   * Translation text keyed by msgId; setStatus shows the entry under plain text messages that have
   * one.
   */
  private Map<Long, String> translates = new HashMap<>();
  /**
   * Group sender display names keyed by the sender id as a string. setName fills it lazily, so
   * ContactUtils is asked once per sender unless it returned an empty name.
   */
  private Map<String, String> contactNameForGroup = Collections.synchronizedMap(new HashMap<>());
  /**
   * Avatar requests use the default avatar as both placeholder and error image and skip disk
   * caching.
   */
  private RequestOptions options = new RequestOptions()
          .placeholder(R.drawable.default_avatar)
          .error(R.drawable.default_avatar)
          .diskCacheStrategy(DiskCacheStrategy.NONE);

  /**
   * Expression requests use the default expression image as placeholder and error image, also
   * without disk caching.
   */
  private RequestOptions expOptions = new RequestOptions()
          .placeholder(R.drawable.default_expression)
          .error(R.drawable.default_expression)
          .diskCacheStrategy(DiskCacheStrategy.NONE);

  /**
   * Package-private so the listener classes in this package can read them at tap time.
   */
  OnItemClickListener onItemClickListener;
  OnItemClickListener onItemResendClickListener;
  OnItemClickListener onAvatarClickListener;
  private OnItemClickListener onItemLongClickListener;
  private OnItemClickListener onAvatarLongClickListener;
  private String sendAvatar;
  private String contactAvatar;
  /**
   * The voice row whose msgId equals this value keeps its play animation running. It starts at 0
   * and should be changed through setIsPlayingMsgId so that rows rebind.
   */
  public long isPlayingMsgId = 0;
  /**
   * Fallback thumbnail size in pixels from dimens, used when the real size is unknown or the image
   * is a GIF.
   */
  private int default_image_width = 0;
  private int default_image_height = 0;
  /**
   * Screen size in pixels, read once in the constructor and used to size voice bubbles.
   */
  private int screenWidth;
  private int screenHeight;

  OnItemClickListener onItemHideKeyboardClickListener;

  /**
   * Reads the default thumbnail size and the screen metrics once; they are not read again if the
   * configuration changes later.
   */
  public SessionAdapter(Context context) {
    this.context = context;
    default_image_width = context.getResources().
        getDimensionPixelOffset(R.dimen.session_image_default_width);
    default_image_height = context.getResources().
        getDimensionPixelOffset(R.dimen.session_image_default_height);
    DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
  }

  /**
   * 是否为聊天记录界面
   *
   * @param isRecord 是否
   */
  public void isSessionRecord(boolean isRecord) {
    this.isRecord = isRecord;
  }

  @NonNull
  @Override
  public KCommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
    // type is a layout id from getItemViewType. It is inflated with attachToRoot false because the
    // RecyclerView adds the view itself.
    return new KCommonViewHolder(
        LayoutInflater.from(parent.getContext())
            .inflate(type, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull KCommonViewHolder holder, int position) {
    // A null entry leaves the recycled row as it was last bound.
    KMessage message = messageList.get(position);
    if (message == null) return;

    // Every row gets a time header and content. Notification rows stop here and get no avatar,
    // name, status or resend handling.
    setTime(holder, message, position);
    setView(holder, message, position);
    if (MessageUtils.isNotifyMessage(message)) {
      return;
    }
    setAvatar(holder, message, position);
    setAvatarClickListener(holder, message, position);

    // Stream call records keep the avatar but skip name, status and resend binding.
    if (message.hasAttr("attr_audio_stream") || message.hasAttr("attr_video_stream")) {
      return;
    }

    setName(holder, message, position);
    setStatus(holder, message, position);
    setResendClickListener(holder.itemView.findViewById(R.id.ivError), holder, message, position);
  }

  @Override
  public int getItemCount() {
    return messageList.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Order matters: stream and expression checks come before msgType, so those messages never
    // reach the switch. Direction 1 counts as sent, and every other direction picks the receive
    // layout.
    KMessage message = messageList.get(position);
    boolean isSend = message.direction() == 1;
    if (MessageUtils.isStream(message)) {
      return isSend ? SEND_STREAM : RECEIVE_STREAM;
    } else if (MessageUtils.isExpressionMessage(message)) {
      return isSend ? SEND_EXPRESSION : RECEIVE_EXPRESSION;
    }
    switch (message.msgType()) {
      case 1:
        return isSend ? SEND_TEXT : RECEIVE_TEXT;
      case 2:
        return isSend ? SEND_IMAGE : RECEIVE_IMAGE;
      case 4:
        return isSend ? SEND_VIDEO : RECEIVE_VIDEO;
      case 5:
        return isSend ? SEND_LOCATION : RECEIVE_LOCATION;
      case 3:
        return isSend ? SEND_VOICE : RECEIVE_VOICE;
      case 6:
        return isSend ? SEND_FILE : RECEIVE_FILE;
      // Type 7 always uses the sent text layout whatever the direction, type 8 always uses the
      // notification layout, and unknown types fall through to UNDEFINE_MSG.
      case 7:
        return SEND_TEXT;
      case 8:
        return NOTIFICATION;
    }
    return UNDEFINE_MSG;
  }

  /**
   * Prepends older history at index 0 and notifies only that range, so existing rows shift down
   * without a full rebind.
   */
  public synchronized void addHisMessageList(List<KMessage> kMessages) {
    messageList.addAll(0, kMessages);
    notifyItemRangeInserted(0, kMessages.size());
  }

  /**
   * Same prepend as addHisMessageList but rebinds every row, which also refreshes the time header
   * of the row that used to be first.
   */
  public synchronized void addLoadHisMessageList(List<KMessage> list) {
    messageList.addAll(0, list);
    notifyDataSetChanged();
  }

  /**
   * 在收到新消息时 将新消息加入会话列表
   *
   * @param newMessages 新消息
   */
  public synchronized void addNewMessageList(int lastMessageSize, List<KMessage> newMessages) {
    // lastMessageSize is the insert index and must be between 0 and the current size, or addAll
    // throws.
    messageList.addAll(lastMessageSize, newMessages);
    notifyItemRangeInserted(lastMessageSize, newMessages.size());
    // Marks everything from the insert point to the end as changed, so later rows rebind their
    // time header against their new predecessor. Example: 10 rows, lastMessageSize 5 and 3 new
    // messages give inserted positions 5 to 7 and a changed count of 13 - 5 = 8, covering 5 to 12.
    notifyItemRangeChanged(lastMessageSize, messageList.size() - lastMessageSize);
  }

  public synchronized void addNewMessageList(List<KMessage> newMessages) {
    // The size captured before addAll is the position where the appended block starts.
    int lastMessageSize = messageList.size();
    messageList.addAll(newMessages);
    notifyItemRangeInserted(lastMessageSize, newMessages.size());
  }

  public synchronized void addNewMessage(KMessage newMessage) {
    messageList.add(newMessage);
    // After the add, size - 1 is the index of the new message.
    notifyItemInserted(messageList.size() - 1);
  }

  /**
   * Not synchronized and not wrapped: the caller's list becomes the backing list. Later changes
   * the caller makes to it show up on the next count or bind without any notify call.
   */
  public void refreshMessageList(List<KMessage> messageList) {
    this.messageList = messageList;
    notifyDataSetChanged();
  }

  public synchronized List<KMessage> getMessageList() {
    // Returns the live backing list, not a copy; changing it directly skips the adapter's notify
    // calls.
    return messageList;
  }

  /**
   * The name is shown only on received rows outside conversation type 1. For conversation type 2
   * it comes from the cache, then ContactUtils.displayName, then the attr_sender_name attribute;
   * other conversation types show the label with empty text.
   */
  private void setName(KCommonViewHolder holder, KMessage message, int position) {
    String contact_name = "";
    if (message.conversationType() == 1
        || message.direction() == 1) {
      holder.setViewVisibility(R.id.tvName, View.GONE);
    } else {
      if (message.conversationType() == 2) {
        contact_name =
            contactNameForGroup.get(String.valueOf(message.senderId()));
        if (TextUtils.isEmpty(contact_name)) {
          contact_name =
              ContactUtils.displayName(String.valueOf(message.senderId()),
                  1);

          // Only non-empty names are cached, so a sender without a name is looked up again on each
          // bind.
          if (!TextUtils.isEmpty(contact_name)) {
            contactNameForGroup.put(String.valueOf(message.senderId()), contact_name);
          }
        }
        if (TextUtils.isEmpty(contact_name)) {
          contact_name = (String) message.getAttr("attr_sender_name", "");
        }
      }
      holder.setViewVisibility(R.id.tvName, View.VISIBLE)
          .setText(R.id.tvName, contact_name);
    }
  }

  /**
   * Shows the time header on the first row, and on any row whose timestamp is more than 60000 ms
   * after the previous row's. Example: with the previous message at t, a message at t + 90000
   * shows the header, while t + 45000 or exactly t + 60000 hides it. isTime24 chooses which
   * formatter is used.
   */
  private void setTime(KCommonViewHolder holder, KMessage message, int position) {
    long currentTime = message.timeStamp();
    if (position > 0) {
      KMessage lastMessage = messageList.get(position - 1);
      long lastTime = lastMessage.timeStamp();
      if (currentTime - lastTime > 60000) {
        holder.setViewVisibility(R.id.tvTime, View.VISIBLE)
            .setText(R.id.tvTime,
                isTime24 ? TimeUtils.getMsgFormatTime24(currentTime) :
                    TimeUtils.getMsgFormatTime(currentTime));
      } else {
        holder.setViewVisibility(R.id.tvTime, View.GONE);
      }
    } else {
      holder.setViewVisibility(R.id.tvTime, View.VISIBLE)
          .setText(R.id.tvTime,
              isTime24 ? TimeUtils.getMsgFormatTime24(currentTime) :
                  TimeUtils.getMsgFormatTime(currentTime));
    }
  }

  /**
   * Sent rows load the account avatar, which is fetched once into sendAvatar and reused while it
   * stays non-empty. Received rows use the cached contact avatar, or set the account's default
   * avatar resource without starting a load.
   */
  private void setAvatar(KCommonViewHolder holder, KMessage message, int position) {
    ImageView ivAvatar = holder.getView(R.id.ivAvatar);
    if (message.direction() == 1) {
      if (TextUtils.isEmpty(sendAvatar)) {
        sendAvatar = Account.getAccountProxy().getAvatar();
      }
      ImuiImage.getProxy().loadAvatar(
          sendAvatar,
          ivAvatar,
          options
      );
    } else {
      String sender_avatar =
          ContactUtils.avatarByUserIDFromCache(String.valueOf(message.senderId()));

      if (TextUtils.isEmpty(sender_avatar)) {
        ivAvatar.setImageResource(Account.getAccountProxy().getDefaultAvatar());
      } else {
        ImuiImage.getProxy().loadAvatar(
            sender_avatar,
            ivAvatar,
            options
        );
      }
    }
  }

  /**
   * Taps go through SessionAdapter$1, which checks onAvatarClickListener when tapped. Long presses
   * are forwarded only for direction 2 and only when a listener is set, but they always return
   * true, so the press is consumed and no tap follows it.
   */
  @SuppressLint("ClickableViewAccessibility")
  private void setAvatarClickListener(KCommonViewHolder holder, KMessage message, int position) {
    holder.getView(R.id.ivAvatar).setOnClickListener(new SessionAdapter$1(this, holder, message, position));

    holder.getView(R.id.ivAvatar).setOnLongClickListener(v -> {
      if (onAvatarLongClickListener != null && message.direction() == 2) {
        onAvatarLongClickListener.onItemClick(v, holder, message, position);
      }
      return true;
    });
  }

  /**
   * Picks exactly one branch per message. Notification, stream and expression checks come before
   * the body-class checks, so those messages never reach the body-type branches. Every row
   * finishes by getting the root tap handler.
   */
  private void setView(KCommonViewHolder holder, KMessage message, int position) {
    KMessageBody body = message.msgBody();
    if (MessageUtils.isNotifyMessage(message)) {
      TextView tvNotification = holder.getView(R.id.tvNotification);
      tvNotification.setText(MessageUtils.notifyMessageContent(message, isRecord));
      tvNotification.setMovementMethod(LinkMovementMethod.getInstance());
    } else if (MessageUtils.isStream(message)) {
      TextView tv = holder.getView(R.id.stream_tv);
      ImageView iv = holder.getView(R.id.stream_icon);
      String content = "";
      boolean isSend = message.direction() == 1;
      // The attr_audio_stream attribute alone decides audio versus video; the label shows the
      // matching stream-type attribute through String.valueOf.
      if (message.hasAttr("attr_audio_stream")) {
        content = String.valueOf(message.getAttr("attr_audio_stream_type"));
        if (isSend) {
          fillImageView(iv, R.drawable.other_off_audio);
        } else {
          fillImageView(iv, R.drawable.self_off_audio);
        }
      } else {
        content = String.valueOf(message.getAttr("attr_video_stream_type"));
        if (isSend) {
          fillImageView(iv, R.drawable.other_off_video);
        } else {
          fillImageView(iv, R.drawable.self_off_video);
        }
      }
      fillTextView(tv, content);
      View streamLayout = holder.getView(R.id.stream_layout);
      setItemClickListener(streamLayout, holder, message, position);
    } else if (MessageUtils.isExpressionMessage(message)) {
      ImageView bivPic = holder.getView(R.id.bivPic);
      // attr_expression_content holds JSON for ExpressionInfoBean. A blank url shows the default
      // expression image, and so do the loader's error and expire callbacks.
      ExpressionInfoBean bean = new Gson().fromJson(message.getAttr("attr_expression_content","").toString(),ExpressionInfoBean.class);
      if(!TextUtils.isEmpty(bean.url)){
        ImuiImage.getProxy().loadExp(bean.url,bean.sourceType, bivPic,expOptions,new ImuiImage.ImageLoadCallback() {
          @Override
          public void error(String url) {
            bivPic.setImageResource(R.drawable.default_expression);
          }


          @Override
          public void expire(String url) {
            bivPic.setImageResource(R.drawable.default_expression);
          }
        });
      }else{
        bivPic.setImageResource(R.drawable.default_expression);
      }
      setItemClickListener(holder.getView(R.id.llPicture), holder, message, position);
    } else if (body instanceof KTextMsgBody) {
      // Emoji become spans first. The text read back below is cast to Spannable, so after
      // setAutoLinkMask getText must return a Spannable.
      AutoLinkTextView tvContent = holder.getView(R.id.tvText);
      tvContent.setText(PandaEmoTranslator.getInstance()
          .makeEmojiSpannable(((KTextMsgBody) body).content()));

      tvContent.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
      tvContent.setMovementMethod(LinkMovementMethod.getInstance());
      TextView tv = holder.getView(R.id.tvText);
      Spannable spannable = (Spannable) tv.getText();
      // When link spans exist, a long press tags the view with R.id.tvText set to true before
      // forwarding, each link is rewritten as an AutoLinkSpan, and a tap on llText goes through
      // SessionAdapter$3. Without links, the common item handlers are used.
      URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);
      if (urls.length > 0) {
        if (onItemLongClickListener != null) {
          tvContent.setOnLongClickListener(v -> {
            tv.setTag(R.id.tvText, true);
            onItemLongClickListener.onItemClick(tv, holder, message, position);
            return true;
          });
        }
        setAutoLinkSpan(spannable, urls);
        if (onItemClickListener != null) {
          holder.getView(R.id.llText).setOnClickListener(new SessionAdapter$3(this, tv, holder, message, position));
        }
      } else {
        setItemClickListener(holder.getView(R.id.llText), holder, message, position);
      }
    } else if (body instanceof KRecallMsgBody) {
      // Recalled messages show only the headline from MessageUtils.recallMsgHeadline in the
      // notification text view.
      holder.setText(R.id.tvNotification, MessageUtils.recallMsgHeadline(message));
    } else if (body instanceof KImageMsgBody) {
      RelativeLayout relativeLayout = holder.getView(R.id.llPicture);
      KRadiusImageView ivImage = holder.getView(R.id.bivPic);
      showImageOrVideoThumb(message, relativeLayout, null, ivImage);
      setItemClickListener(
          holder.getView(R.id.llPicture), holder, message, position);
    } else if (body instanceof KFileMsgBody) {
      // An empty file name falls back to the unknown_file string, and the length is formatted by
      // FileUtils.fileSizeToString.
      KFileMsgBody fileMsgBody = (KFileMsgBody) body;
      String fileName = TextUtils.isEmpty(fileMsgBody.fileName()) ?
          StringUtils.getString(R.string.unknown_file) :
          fileMsgBody.fileName();
      String fileSize = FileUtils.fileSizeToString(fileMsgBody.length());
      holder.setText(R.id.tvFileName, fileName)
          .setText(R.id.tvFileSize, fileSize);
      setItemClickListener(
          holder.getView(R.id.bubble), holder, message, position);
    } else if (body instanceof KLocMsgBody) {
      KLocMsgBody locMsgBody = (KLocMsgBody) body;
      String address = locMsgBody.address();
      holder.setText(R.id.tvLocation, address);
      setItemClickListener(
          holder.getView(R.id.llLocation), holder, message, position);
    } else if (body instanceof KVoiceMsgBody) {
      KVoiceMsgBody voiceMsgBody = (KVoiceMsgBody) body;
      // Integer division happens before the multiply. Example: a screen width of 1080 gives 540 /
      // 120 = 4, so a duration of 30 adds 120 px on top of dp2px(65).
      int voiceWidth = (int) ((screenWidth / 2) / 120 * voiceMsgBody.duration());
      holder.setText(R.id.tvDuration, voiceMsgBody.duration() + "''");
      LinearLayout audioLayout = holder.getView(R.id.llAudio);
      ViewGroup.LayoutParams layoutParams = audioLayout.getLayoutParams();
      layoutParams.width = DensityUtils.dp2px(65) + voiceWidth;
      // The bubble never gets wider than half the screen, for example 540 px on a 1080 px screen.
      int maxWidth = (int) (screenWidth * 0.5);
      if (layoutParams.width > maxWidth) {
        layoutParams.width = maxWidth;
      }
      audioLayout.setLayoutParams(layoutParams);
      ImageView imageView = (ImageView) holder.getView(R.id.ivAudio);
      // The playing row starts its existing animation if it is not already running, or installs
      // the animation list when it has no background.
      if(isPlayingMsgId == message.msgId()){
        AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
        if(drawable != null){
          if(!drawable.isRunning()) drawable.start();
        }else {
          imageView.setBackground(null);
          imageView.setBackgroundResource(message.direction() == 1
                  ? R.drawable.audio_animation_right_list : R.drawable.audio_animation_left_list);
        }
      }else {
        // Other rows get a freshly loaded, unstarted background, so a recycled holder does not
        // keep running another message's animation.
        imageView.setBackground(null);
        imageView.setBackgroundResource(message.direction() == 1
                ? R.drawable.audio_animation_right_list : R.drawable.audio_animation_left_list);
      }

      setItemClickListener(holder.getView(R.id.llAudio), holder, message, position);
      Log.e("playVoice", "adapter = " + isPlayingMsgId);
    }
    else if (body instanceof KVideoMsgBody) {
      // Video rows show the formatted size and duration, and their thumbnail is sized with the
      // overlay container rlSizeDuration.
      KVideoMsgBody videoMsgBody = (KVideoMsgBody) body;
      holder.setText(R.id.tvVideoSize, FileUtils.fileSizeToString(videoMsgBody.length()));
      holder.setText(R.id.tvVideoDuration,
          TimeUtils.getVideoFormatTime(videoMsgBody.duration()));
      showImageOrVideoThumb(message, holder.getView(R.id.rlVideo),
          holder.getView(R.id.rlSizeDuration), (KRadiusImageView) holder.getView(
              R.id.ivVideoThumb));

      setItemClickListener(
          holder.getView(R.id.rlVideo), holder, message, position);
    }

    // Every row, notifications included, gets this root handler for taps that no inner view with
    // its own listener consumes.
    holder.itemView.setOnClickListener(new SessionAdapter$4(this, holder, message, position));
  }

  /**
   * Rebinds all rows so the previously playing row resets and the new one starts its animation.
   */
  public void setIsPlayingMsgId(long id){
    isPlayingMsgId = id;
    notifyDataSetChanged();
  }

  /**
   * For sent rows, status 1 shows the progress bar (plus the llSending overlay for types 2 and 4),
   * status 3 shows the error block and status 2 hides both. Any other status leaves whatever
   * visibilities the recycled view already had.
   */
  private void setStatus(KCommonViewHolder holder, KMessage message, int position) {
    KMessageBody messageBody = message.msgBody();
    boolean isSend = message.direction() == 1;
    if (isSend) {
      int status = message.sendStatus();
      if (status == 1) {
        holder.setViewVisibility(R.id.pbSending, View.VISIBLE)
            .setViewVisibility(R.id.llError, View.GONE)
            .setViewVisibility(R.id.tvAck, View.GONE)
            .setViewVisibility(R.id.tvDelivered, View.GONE);
        if (message.msgType() == 2
            || message.msgType() == 4) {
          holder.setViewVisibility(R.id.llSending, View.VISIBLE);
        }
      } else if (status == 3) {
        holder.setViewVisibility(R.id.pbSending, View.GONE)
            .setViewVisibility(R.id.tvAck, View.GONE)
            .setViewVisibility(R.id.llError, View.VISIBLE)
            .setViewVisibility(R.id.tvDelivered, View.GONE);
        if (message.msgType() == 2
            || message.msgType() == 4) {
          holder.setViewVisibility(R.id.llSending, View.GONE);
        }
      } else if (status == 2) {
        holder.setViewVisibility(R.id.pbSending, View.GONE)
            .setViewVisibility(R.id.llError, View.GONE)
            .setViewVisibility(R.id.tvAck, View.GONE);
        holder.setViewVisibility(R.id.tvDelivered, View.GONE);
        if (message.msgType() == 2
            || message.msgType() == 4) {
          holder.setViewVisibility(R.id.llSending, View.GONE);
        }
      }
    } else {
      // Received types 1, 2 and 5 never show progress or error. Other types not listed here leave
      // those views untouched.
      switch (message.msgType()) {
        case 1:
        case 2:
        case 5:
          holder.setViewVisibility(R.id.pbSending, View.GONE)
              .setViewVisibility(R.id.llError, View.GONE);
          if (message.msgType() == 2) {
            holder.setViewVisibility(R.id.llSending, View.GONE);
          }
          break;
        case 4:
        case 6:
        case 3:
          // Types 4, 6 and 3 are cast to KMediaMsgBody. downloadStatus 1 shows progress, 3 shows
          // the error block, 2 and 4 hide both, and other values leave them as they were.
          KMediaMsgBody mediaMsgBody = (KMediaMsgBody) messageBody;
          switch (mediaMsgBody.downloadStatus()) {
            case 2:
            case 4:
              holder.setViewVisibility(R.id.pbSending, View.GONE)
                  .setViewVisibility(R.id.llError, View.GONE);
              break;
            case 1:
              holder.setViewVisibility(R.id.pbSending, View.VISIBLE)
                  .setViewVisibility(R.id.llError, View.GONE);
              break;
            case 3:
              holder.setViewVisibility(R.id.pbSending, View.GONE)
                  .setViewVisibility(R.id.llError, View.VISIBLE);
              break;
          }
          // Voice rows show ivUnListener until isListened returns true.
          if (message.msgType() == 3) {
            holder.setViewVisibility(R.id.ivUnListener,
                ((KVoiceMsgBody) messageBody).isListened() ? View.GONE : View.VISIBLE);
          }
          break;
      }
    }

    // Translation views are toggled only for plain text rows, so other row kinds are never looked
    // up in translates.
    if (message.msgType() == 1
        && !MessageUtils.isNotifyMessage(message)
        && !MessageUtils.isExpressionMessage(message)) {
      if (translates.containsKey(message.msgId())) {
        holder.setViewVisibility(R.id.translateDivide, View.VISIBLE)
            .setViewVisibility(R.id.tvTextTranslate, View.VISIBLE)
            .setText(R.id.tvTextTranslate, translates.get(message.msgId()));
      } else {
        holder.setViewVisibility(R.id.translateDivide, View.GONE)
            .setViewVisibility(R.id.tvTextTranslate, View.GONE);
      }
    }
  }

  private void fillTextView(TextView view, String content) {
    view.setText(content);
  }

  private void fillImageView(ImageView view, int rId) {
    view.setImageResource(rId);
  }

  /**
   * A listener is attached only when its field is set at bind time, and the handlers read the
   * field again when fired. If a field is null at bind, a recycled view keeps whatever handler an
   * earlier bind gave it.
   */
  @SuppressLint("ClickableViewAccessibility")
  private void setItemClickListener(View v, KCommonViewHolder holder, KMessage message,
      int position) {
    if (onItemClickListener != null) {
      v.setOnClickListener(new SessionAdapter$5(this, v, holder, message, position));
    }
    if (onItemLongClickListener != null) {
      // Returning false leaves the long press unconsumed, so releasing the finger can still
      // deliver a tap to the click handler.
      v.setOnLongClickListener(view -> {
        onItemLongClickListener.onItemClick(v, holder, message, position);
        return false;
      });
    }
  }

  /**
   * Always attached; SessionAdapter$6 checks onItemResendClickListener when tapped, so a listener
   * set later works without rebinding.
   */
  private void setResendClickListener(View view, KCommonViewHolder holder, KMessage message,
      int position) {
    view.setOnClickListener(new SessionAdapter$6(this, view, holder, message, position));
  }

  /**
   * Sizes the container, the optional size/duration overlay and the image view before the load,
   * shows a placeholder, then loads either a GIF or a bitmap. The callbacks resize everything
   * again once the picture arrives.
   */
  @SuppressLint("CheckResult")
  private void showImageOrVideoThumb(KMessage message, RelativeLayout llPicture,
      RelativeLayout rlSizeDuration, KRadiusImageView bivPic) {
    int rPlaceHolder = 0; //占位
    int rError = 0; //失败

    boolean isGif = false;
    // Only image messages can be GIFs: either MessageUtils.isGif says so, or a sent message's
    // local path ends in .gif.
    if (message.msgType() == 2) {
      if (MessageUtils.isGif(message)
          || (message.direction() == 1 && ((KImageMsgBody) message.msgBody()).localPath()
          .endsWith(".gif"))) {
        isGif = true;
      }
    }
    int imageRealWidth = MessageUtils.imageWidth(message);
    int imageRealHeight = MessageUtils.imageHeight(message);
    final int[] imageSize = getImageDisplaySize(imageRealWidth, imageRealHeight);
    int imageWidth = imageSize[0];
    int imageHeight = imageSize[1];
    // GIFs, and images whose size is unknown, start at the default size; the GIF callback later
    // switches to wrap_content.
    if (isGif || imageWidth == 0 || imageHeight == 0) {
      imageWidth = default_image_width;
      imageHeight = default_image_height;
    }
    // The cast requires llPicture's parent to be a LinearLayout, and the load callbacks below
    // change this same params object later.
    LinearLayout.LayoutParams params =
        (LinearLayout.LayoutParams) llPicture.getLayoutParams();
    params.width = imageWidth;
    params.height = imageHeight;
    llPicture.setLayoutParams(params);
    if (rlSizeDuration != null) {
      sizeDurationParams = (RelativeLayout.LayoutParams) rlSizeDuration.getLayoutParams();
      sizeDurationParams.width = imageWidth;
      sizeDurationParams.height = imageHeight;
      rlSizeDuration.setLayoutParams(sizeDurationParams);
    }
    if (message.msgType() == 2) {
      llPicture.setBackgroundResource(R.drawable.message_image_parent_bg);
    } else if (message.msgType() == 4) {
      llPicture.setBackgroundResource(R.drawable.message_video_parent_bg);
    }

    // The image view is 76 x 76 pixels while the placeholder shows; the bitmap callback resizes
    // it.
    setImageLayoutParamsByImageSize(76, 76,
        bivPic);

    if (message.msgType() == 2) {
      rPlaceHolder = R.drawable.message_image_loading;
      rError = R.drawable.message_image_load_failed;
    } else if (message.msgType() == 4) {
      rPlaceHolder = R.drawable.message_video_loading;
      rError = R.drawable.message_video_load_failed;
    }

    bivPic.setImageResource(rPlaceHolder);

    KMessageBody body = message.msgBody();
    final String url;
    // Image rows take their URL from MessageUtils.getImageMessageUrlForSession, video rows use the
    // thumbnail URL, and any other type loads an empty URL.
    if (message.msgType() == 2) {
      url = MessageUtils.getImageMessageUrlForSession(message);
    } else if (message.msgType() == 4) {
      url = ((KVideoMsgBody) body).thumbUrl();
    } else {
      url = "";
    }

    // The attr_friend_not_im_chat_type attribute overrides the default module type passed to the
    // loader.
    String type = message.hasAttr("attr_friend_not_im_chat_type")
        ? (String) message.getAttr("attr_friend_not_im_chat_type")
        : KimUIConfig.MODULE_IM_CHAT;
    if (isGif) {
      final int finalError = rError;
      ImuiImage.getProxy()
          .loadPicBitmapFromChat(
              url,
              type,
              new RequestOptions()
                  .diskCacheStrategy(DiskCacheStrategy.RESOURCE),
              new RequestListener<GifDrawable>() {
                @Override public boolean onLoadFailed(@Nullable GlideException e, Object model,
                    Target<GifDrawable> target, boolean isFirstResource) {
                  bivPic.setImageResource(finalError);
                  return false;
                }

                @Override public boolean onResourceReady(GifDrawable resource, Object model,
                    Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                  // A loaded GIF sizes to its content, loses the framed background and keeps a 1
                  // px padding.
                  params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                  params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                  llPicture.setBackgroundResource(0);
                  llPicture.setLayoutParams(params);

                  llPicture.setPadding(1, 1, 1, 1);

                  ViewGroup.LayoutParams ivLp = bivPic.getLayoutParams();
                  ivLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                  ivLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                  bivPic.setLayoutParams(ivLp);
                  return false;
                }
              },
              bivPic
          );
    } else {
      final int finalError = rError;
      ImuiImage.getProxy()
          .loadPicFromChat(
              url,
              type,
              new RequestOptions().dontAnimate()
                  .diskCacheStrategy(DiskCacheStrategy.ALL),
              new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                  // The error drawable matches the message type: the image failure drawable for
                  // type 2, the video one for type 4.
                  bivPic.setImageResource(finalError);
                  return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                  return false;
                }
              },
              new SimpleTarget<Bitmap>() {
                @Override public void onResourceReady(@NonNull Bitmap resource,
                    @Nullable Transition<? super Bitmap> transition) {
                  int pictureWidth;
                  int pictureHeight;
                  params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                  params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                  llPicture.setBackgroundResource(0);
                  llPicture.setLayoutParams(params);

                  Bitmap bp = null;

                  // When the message knows its size, the imageSize computed before loading is
                  // reused; otherwise the decoded bitmap's size goes through getImageDisplaySize.
                  // Either way the bitmap is scaled to that size before display.
                  if (imageRealWidth != 0 && imageRealHeight != 0) {
                    pictureWidth = imageSize[0];
                    pictureHeight = imageSize[1];

                    setImageLayoutParamsByImageSize(imageSize[0], imageSize[1], bivPic);
                    bp = Bitmap.createScaledBitmap(resource,
                        imageSize[0], imageSize[1], true);
                  } else {
                    int[] bitmapSize =
                        getImageDisplaySize(resource.getWidth(), resource.getHeight());
                    pictureWidth = bitmapSize[0];
                    pictureHeight = bitmapSize[1];
                    setImageLayoutParamsByImageSize(bitmapSize[0], bitmapSize[1], bivPic);
                    bp = Bitmap.createScaledBitmap(resource,
                        bitmapSize[0], bitmapSize[1], true);
                  }
                  if (rlSizeDuration != null) {
                    sizeDurationParams =
                        (RelativeLayout.LayoutParams) rlSizeDuration.getLayoutParams();
                    sizeDurationParams.width = pictureWidth;
                    sizeDurationParams.height = pictureHeight;
                    rlSizeDuration.setLayoutParams(sizeDurationParams);
                  }
                  bivPic.setImageBitmap(bp);
                }
              });
    }
  }

  /**
   * Width and height are raw pixels, so the 76 x 76 passed earlier is not scaled by density.
   */
  private void setImageLayoutParamsByImageSize(int width, int height, ImageView view) {
    ViewGroup.LayoutParams params = view.getLayoutParams();
    params.width = width;
    params.height = height;
    view.setLayoutParams(params);
  }

  /**
   * Fits a picture into a 400 x 400 box. A zero side returns the default size. Each branch then
   * enforces a 150 px minimum on the short side. Which branch runs depends on integer quotients of
   * each side by 400.
   */
  private int[] getImageDisplaySize(int bmpWidth, int bmpHeight) {
    int pictureWidth;
    int pictureHeight;

    if (bmpWidth == 0 || bmpHeight == 0) {
      return new int[] { default_image_width, default_image_height };
    } else {
      int limitWidth = 400;
      int limitHeight = 400;
      // Integer quotients, so sides under 400 tie at 0 and go to the else branch. Example: 1200 x
      // 300 gives 3 > 0 and scales to 400 x 100. 800 x 100 scales to 400 x 50, and because its
      // height 100 is under 150 it becomes 400 x 150. 600 x 500 ties at 1, so it goes to the else
      // branch and becomes 480 x 400.
      if ((bmpWidth / limitWidth) > (bmpHeight / limitHeight)) {
        if (bmpWidth >= limitWidth) {
          pictureHeight = limitHeight * bmpHeight / bmpWidth;
          pictureWidth = limitWidth;
        } else {
          pictureWidth = bmpWidth;
          pictureHeight = bmpHeight;
        }

        // The minimum is tested against the original height, and the widened result is capped at
        // 400.
        if (bmpHeight < 150) {
          pictureHeight = 150;
          pictureWidth = bmpWidth * 150 / bmpHeight;
          if (pictureWidth > limitWidth) {
            pictureWidth = limitWidth;
          }
        }
      } else {
        if (bmpHeight >= limitHeight) {
          pictureHeight = limitHeight;
          pictureWidth = bmpWidth * limitHeight / bmpHeight;
        } else {
          pictureWidth = bmpWidth;
          pictureHeight = bmpHeight;
        }

        // Example: 100 x 900 first becomes 44 x 400. Because 100 is under 150 it is widened to
        // 150, and the resulting 1350 height is capped, giving 150 x 400.
        if (bmpWidth < 150) {
          pictureWidth = 150;
          pictureHeight = bmpHeight * 150 / bmpWidth;
          if (pictureHeight > limitHeight) {
            pictureWidth = 150;
            pictureHeight = limitHeight;
          }
        }
      }
    }
    return new int[] { pictureWidth, pictureHeight };
  }

  /**
   * Replaces each URLSpan with an AutoLinkSpan over the text the link covers, keeping the span's
   * full URL. A link is located by indexOf, so repeated identical links all map to the first
   * occurrence.
   */
  private void setAutoLinkSpan(Spannable spannable, URLSpan[] urls) {
    for (URLSpan span : urls) {
      String url = span.getURL();
      int start = spannable.toString().indexOf(url);
      int end = start + url.length();
      if (start == -1) {
        if (url.contains("http://")) {
          url = url.replace("http://", "");
        } else if (url.contains("https://")) {
          url = url.replace("https://", "");
        } else if (url.contains("rtsp://")) {
          url = url.replace("rtsp://", "");
        } else if (url.contains("tel:")) {
          url = url.replace("tel:", "");
        } else if (url.contains("mailto:")) {
          url = url.replace("mailto:", "");
        }
        start = spannable.toString().indexOf(url);
        end = start + url.length();
      }
      // Spans whose text still cannot be found are left as the original URLSpan.
      if (start != -1) {
        spannable.removeSpan(span);
        spannable.setSpan(new AutoLinkSpan(span.getURL()), start, end,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      }
    }
  }

  /**
   * Rebinds all rows so every visible time header switches format.
   */
  public void setTime24(boolean time24) {
    isTime24 = time24;
    notifyDataSetChanged();
  }

  /**
   * Content views get a handler at bind only when this is non-null, and existing handlers read the
   * field at tap time. So replacing one non-null listener with another takes effect at once, while
   * installing the first one needs a rebind.
   */
  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  /**
   * The long-press lambdas read this field when fired, but they are attached only to rows bound
   * while it was non-null.
   */
  public void setOnItemLongClickListener(OnItemClickListener onItemLongClickListener) {
    this.onItemLongClickListener = onItemLongClickListener;
  }

  public void setOnItemResendClickListener(OnItemClickListener onItemResendClickListener) {
    this.onItemResendClickListener = onItemResendClickListener;
  }

  public void setOnAvatarClickListener(OnItemClickListener onAvatarClickListener) {
    this.onAvatarClickListener = onAvatarClickListener;
  }

  public void setOnAvatarLongClickListener(OnItemClickListener onAvatarLongClickListener) {
    this.onAvatarLongClickListener = onAvatarLongClickListener;
  }

  public void setOnItemHideKeyboardClickListener(OnItemClickListener onItemHideKeyboardClickListener) {
    this.onItemHideKeyboardClickListener = onItemHideKeyboardClickListener;
  }

  /**
   * One callback shape is shared by every handler. position is the adapter position captured at
   * bind time and is not re-read when the callback fires.
   */
  public interface OnItemClickListener {
    void onItemClick(View view, KCommonViewHolder viewHolder, KMessage message, int position);
  }
}
