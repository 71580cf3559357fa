/*
 * Bridges ImageManager's upload callback to a Flowable emitter. next emits the uploaded file's
 * fileId. failed ends the stream with an error that carries the callback's message, which the
 * fragment then toasts.
 */
package com.ixvivex.kl.conversationlist.fragment;

import com.ixvivex.kl.image.callback.UploadFileCallBack;
import com.ixvivex.kl.image.upload.DataBean;

import io.reactivex.FlowableEmitter;

class ChatGroupSettingFragment$8 extends UploadFileCallBack {
	final ChatGroupSettingFragment outer;
	private final FlowableEmitter emitter;

	ChatGroupSettingFragment$8(ChatGroupSettingFragment fragment, FlowableEmitter emitter) {
		this.outer = fragment;
		this.emitter = emitter;
	}

	@Override
	public void next(DataBean bean) {
		String fileId = bean.fileId;
		this.emitter.onNext(fileId);
	}

	@Override
	public void failed(int requestId, String msg) {
		this.emitter.onError(new Throwable(msg));
	}
}
