/*
 * Deletes the conversations selected on the conversation-cleaning screen. onClick routes each
 * click through AspectViewClickManager's around advice, which runs handleClick via
 * ClearClickClosure when it proceeds. handleClick collects the selected conversation ids and
 * deletes their messages and conversations on the io thread. DeleteResultObserver then receives
 * the boolean result on the main thread and updates the screen's list and adapter.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.MsgAndRecentManager;
import ixvivex.com.kimsdk.external.conversation.KConversation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ClearClickListener implements View.OnClickListener {
    final CleanConversation conversation;

    ClearClickListener(CleanConversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Set once by the static initializer and reused for each click's join point.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("CleanConversation.java", ClearClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.setting.activity.CleanConversation$2", "android.view.View", "v", "", "void"), 100);
    }

    static final void handleClick(ClearClickListener clearClickListener, View v, JoinPoint joinPoint) {
            // Before the first load the adapter is null, and the click does nothing.
            if (clearClickListener.conversation.cleanStorageAdapter != null) {
                // With nothing selected, only a hint toast is shown and no deletion starts.
                if (clearClickListener.conversation.cleanStorageAdapter.getSelectedSize() == 0) {
                    ToastManager.getInstance().shortToast(R.string.at_least_choose_one);
                } else {
                    List<KConversation> selectedItem = clearClickListener.conversation.cleanStorageAdapter.getSelectedItem();
                    // Ids are copied out so the deletion and the observer work from the same fixed
                    // list, e.g. two selected rows give two ids.
                    List<String> conversationIds = new ArrayList<>();
                    for (KConversation conversationIdentifier : selectedItem) {
                        conversationIds.add(conversationIdentifier.getConversationId());
                    }
                    Observable.create((ObservableEmitter<Boolean> emitter) -> {
                        // The call returns whether the deletion succeeded; an exception thrown
                        // here reaches DeleteResultObserver.onError instead.
                        emitter.onNext(MsgAndRecentManager.deleteMsgAndConversations(conversationIds));
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DeleteResultObserver(clearClickListener, conversationIds));
                }
            }

        }

    @Override
    public  void onClick(View v){
        try {
            // the click is routed through the click aspect, which runs handleClick
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v,joinPoint};
            ClearClickClosure closure = new ClearClickClosure(state);
            // linkClosureAndJoinPoint connects the closure and join point so the advice can
            // proceed into ClearClickClosure.run.
            manager.methodAroundClick(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }

        }

    /**
     * Rethrows any Throwable unchanged; the erased cast lets checked exceptions leave onClick
     * without a throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
    }
