/*
 * Shows a two-level industry picker in a dimmed dialog and reports the chosen entry through
 * callbacks. onCreate wires the OK and cancel buttons and a list listener that keeps firstItem and
 * secondItem in step with taps. It then loads the industry list on an IO thread and hands it to
 * the SelectedIndustryView on the main thread. A button click builds a join point and passes
 * handleClick, wrapped in OnClickClosure, to the click aspect's around advice. handleClick calls
 * whichever callback is registered, or dismisses the dialog when none is set.
 */
package com.ixvivex.kl.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixvivex.kl.contactlist.model.Industry;
import com.ixvivex.kl.utils.IndustryTool;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SelectedIndustryDialog extends Dialog implements View.OnClickListener {

    /**
     * Built once in the static initializer and reused for every click, because the join point's
     * static part is the same each time.
     */
    private static JoinPoint.StaticPart sClickStaticPart = null;
    private getIndustryCallBack callBack;
    private CancelCallBack cancelCallBack;
    private TextView btnOk;
    private TextView btnCancel;
    private static final String TAG = SelectedIndustryDialog.class.getSimpleName();
    private SelectedIndustryView mSelectedIndustryView;
    /**
     * Index into the top-level industry list; secondItem indexes the children of that industry.
     * Both start from the constructor, are updated by list taps, and are reported when OK is
     * pressed.
     */
    private int firstItem = 0;
    private int secondItem = 0;

    static {
        initClickStaticPart();
    }

    // Describes the onClick execution join point handed to the click aspect
    private static void initClickStaticPart() {
        Factory factory = new Factory("SelectedIndustryDialog.java", SelectedIndustryDialog.class);
        sClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.widget.SelectedIndustryDialog",
                        "android.view.View", "v", "", "void"), 100);
    }

    /**
     * firstItem is later used directly as an index into the loaded industry list in onNext, so it
     * must be within that list's range.
     */
    public SelectedIndustryDialog(Context context, int firstItem, int secondItem) {
        super(context, R.style.BGDimDialog);
        this.firstItem = firstItem;
        this.secondItem = secondItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_group_selected_industry);
        mSelectedIndustryView = (SelectedIndustryView) findViewById(R.id.selected_industry_view);
        btnOk = (TextView) findViewById(R.id.btn_blind_msg_ok);
        btnCancel = (TextView) findViewById(R.id.btn_blind_msg_cencle);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Mirrors the view's selection into the dialog so the OK callback reports the indices the
        // user last tapped.
        mSelectedIndustryView.setOnListClickListener(new SelectedIndustryView.OnListClickListener() {
            @Override
            public void onListClick(int firstItem, int secondItem) {
                SelectedIndustryDialog.this.firstItem = firstItem;
                SelectedIndustryDialog.this.secondItem = secondItem;
            }
        });
        // The lookup runs on an IO thread and the result is delivered on the main thread, because
        // setData attaches adapters to views. The source emits one list and then completes.
        Observable.create((ObservableOnSubscribe<List<Industry>>) emitter -> {
            emitter.onNext(IndustryTool.getIndustry());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<Industry>>() {
                    @Override
                    public void onNext(List<Industry> industries) {
                        Log.d(TAG, "onNext industries.size->" + industries.size() + ", firstItem:" + firstItem + ", secondItem:" + secondItem);
                        // With an empty list, setData is never called, so the lists stay empty and
                        // have no item listeners. For firstItem 2, the second list shows the
                        // children of the third industry.
                        if (!industries.isEmpty()) {
                            mSelectedIndustryView.setData(industries, industries.get(firstItem).getChildren(), firstItem, secondItem);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError:" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void setIndustryCallBack(getIndustryCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCancelCallBack(CancelCallBack cancelCallBack) {
        this.cancelCallBack = cancelCallBack;
    }

    /**
     * Dispatches on the clicked view's id. When a callback is registered, the dialog is not
     * dismissed here, so closing it is left to the callback. OK reports the selected child's id
     * and text together with both indices.
     */
    static void handleClick(SelectedIndustryDialog dialog, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.btn_blind_msg_cencle:
                if (dialog.cancelCallBack != null) {
                    dialog.cancelCallBack.onCancel();
                } else {
                    dialog.dismiss();
                }
                break;
            case R.id.btn_blind_msg_ok:
                if (dialog.callBack != null) {
                    dialog.callBack.getIndustry(dialog.mSelectedIndustryView.getSelectedId(), dialog.mSelectedIndustryView.getSelectedText(), dialog.firstItem, dialog.secondItem);
                } else {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // A fresh join point is made per click, with the dialog as both this and target and
            // the clicked view as the single argument.
            JoinPoint point = Factory.makeJP(sClickStaticPart, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, point};
            // The click aspect decides whether handleClick runs
            manager.methodAroundClick(new OnClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // The throwable is thrown unchanged, checked or not, so onClick can propagate it
            // without declaring it.
            throw rethrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * selectedId and selectedText describe the chosen child. firstItem and secondItem are its
     * parent and child indices.
     */
    public interface getIndustryCallBack {
        void getIndustry(int selectedId, String selectedText, int firstItem, int secondItem);
    }

    public interface CancelCallBack {
        void onCancel();
    }
}
