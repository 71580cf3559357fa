/*
 * Shows the history of batch messages kept in preferences, and lets the user start a new one,
 * delete one record or clear them all. getHis reads the saved list on an io thread. On the main
 * thread it copies the list into infoModelList, which the row adapter both displays and reads for
 * neighbouring timestamps. The list, the no-data text and the edit button have their visibility
 * switched together, depending on whether any records exist.
 */
package com.ixvivex.kl.chatassistant.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kl.chatassistant.model.MassInfoModel;
import com.ixvivex.kl.data.PreferenceTools;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.base.quickadapter.QuickAdapter;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GroupAssistantActivity extends BaseActivity {

    private RelativeLayout rlTitle;
    private RelativeLayout rlTopLeftBack;
    private ImageView imgBack;
    private TextView tvTitle;
    private RelativeLayout rlTopRightEdit;
    private TextView tvEdit;
    private RecyclerView recyclerView;

    private LinearLayout createGroupAssistantLl;
    private TextView createGroupAssistantTv;

    private QuickAdapter<MassInfoModel> quickAdapter;
    /**
     * Package-private so the row adapter can read the previous record; the adapter holds this same
     * list instance, so it is cleared and refilled in place rather than replaced.
     */
    List<MassInfoModel> infoModelList = new ArrayList<>();
    private TextView noDataTv;

    @Override
    protected int layoutId() {
        return R.layout.activity_group_assistant;
    }

    @Override
    protected void initView() {
        rlTitle = findViewById(R.id.rl_title);
        rlTopLeftBack = findViewById(R.id.rl_top_left_back);
        imgBack = findViewById(com.ixvivex.kimui.R.id.img_back);
        tvTitle = findViewById(R.id.tvTitle);
        rlTopRightEdit =  findViewById(R.id.rl_top_right_edit);
        tvEdit =  findViewById(R.id.tvEdit);

        createGroupAssistantLl = findViewById(R.id.create_group_assistant_ll);
        createGroupAssistantTv = findViewById(R.id.create_group_assistant_tv);
        recyclerView = findViewById(com.ixvivex.kimui.R.id.recyclerView);
        noDataTv = findViewById(R.id.no_data_tv);

        // Edit button clears all records; a long press on an item deletes that record
        rlTopRightEdit.setOnClickListener(v -> dialogShowForCancel(-1));
        // The click goes through a listener that routes it via the click aspect before contact
        // selection opens.
        createGroupAssistantLl.setOnClickListener(new GroupAssistantActivity$1(this));

        quickAdapter = new GroupAssistantActivity$2(this, this, R.layout.item_chat_assistant_record, infoModelList);
        // A long press passes the row position, which dialogShowForCancel uses as a record index;
        // -1 is kept for clearing everything.
        quickAdapter.setOnItemLongClickListener((v, position) -> dialogShowForCancel(position));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(quickAdapter);

       getHis();
    }

    @SuppressLint("CheckResult")
    private void getHis() {
        // A null read from preferences becomes an empty list, so the subscriber takes the
        // empty-state branch. bindToLifecycle ends the stream along with the activity's lifecycle.
        Flowable.create((FlowableEmitter<ArrayList<MassInfoModel>> e) -> {
            ArrayList<MassInfoModel> prefMassInfList = PreferenceTools.getPrefMassInfList(null);
            if (prefMassInfList == null) {
                prefMassInfList = new ArrayList<>();
            }
            e.onNext(prefMassInfList);
            e.onComplete();
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(models -> {
                    if (models != null && models.size() > 0) {
                        noDataTv.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        infoModelList.clear();
                        infoModelList.addAll(models);
                        quickAdapter.notifyDataSetChanged();
                        rlTopRightEdit.setVisibility(View.VISIBLE);
                    } else {
                        noDataTv.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        rlTopRightEdit.setVisibility(View.GONE);
                    }
                }, throwable -> {
                    // On a load error nothing is reloaded; visibility is set from whatever
                    // infoModelList already holds.
                    if (infoModelList != null && infoModelList.size() > 0) {
                        noDataTv.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        rlTopRightEdit.setVisibility(View.VISIBLE);
                    } else {
                        noDataTv.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        rlTopRightEdit.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * position is -1 for clear-all or an adapter position for a single record, and the same value
     * goes to PreferenceTools.clearPrefMassInfoList, so stored order and list order must match.
     * Both cases share the title, buttons and a 700 ms fade-in; only the message and the confirm
     * action differ.
     */
    private void dialogShowForCancel(int position) {

        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(this);
        Effectstype effect = Effectstype.FadeIn;
        dialog.withTitle(getResources().getString(R.string.mass_info_clear))
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(getResources().getString(com.ixvivex.kimui.R.string.ok))
                .withButton2Text(getResources().getString(R.string.cancel))
                .setButton2Click(v -> dialog.dismiss());
        if (position == -1) {
            dialog.withMessage(getResources().getString(R.string.mass_info_clear_info) + "\n");
            dialog.setButton1Click(v -> {
                dialog.dismiss();
                // Storage and the in-memory list are cleared together, and the screen switches to
                // the empty state with the edit button hidden.
                PreferenceTools.clearPrefMassInfoList(position);
                infoModelList.clear();
                quickAdapter.notifyDataSetChanged();
                rlTopRightEdit.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noDataTv.setVisibility(View.VISIBLE);
            });
        } else {
            dialog.withMessage(getResources().getString(R.string.mass_info_clear_single_info) + "\n");
            dialog.setButton1Click(v -> {
                dialog.dismiss();
                PreferenceTools.clearPrefMassInfoList(position);
                // Storage is read again after the delete. If records remain, the row at the same
                // position is removed from the in-memory list; otherwise only the views switch to
                // the empty state.
                ArrayList<MassInfoModel> prefMassInfList = PreferenceTools.getPrefMassInfList(null);
                if (prefMassInfList != null && prefMassInfList.size() > 0) {
                    infoModelList.remove(position);
                    quickAdapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noDataTv.setVisibility(View.VISIBLE);
                }
            });
        }
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so records saved by CreateMassInfoActivity before it finished
        // appear when the user comes back.
        getHis();
    }
}
