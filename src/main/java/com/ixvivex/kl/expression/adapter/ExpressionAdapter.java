/*
 * Binds a list of expression packages into RecyclerView rows that show a name, a description, an
 * icon and an action button. The setters choose the mode before binding. In remove mode the button
 * offers removal; otherwise it shows download or downloaded, depending on whether ExpDataManager
 * already has the package. Button and row clicks go to the single OnItemListener, which is read at
 * click time. When color change is on and a key string is set, the first match of the key in the
 * name is highlighted.
 */
package com.ixvivex.kl.expression.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kl.expression.ExpDataManager;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;
import com.ixvivex.kuliaobase.utils.Utils;

import java.util.List;

public class ExpressionAdapter extends RecyclerView.Adapter<ExpressionAdapter.ExpressionViewHolder> {
    /**
     * Held by reference, not copied; getItemCount reads its size directly, so callers must notify
     * the adapter after changing it.
     */
    private List<ExpressionPackageBean> list;
    /**
     * Package-private so that the row click listener ExpressionAdapter$1 can read it when a click
     * arrives.
     */
    OnItemListener listener;
    private boolean isRemoveExpression;
    private String keyStr;
    private boolean isChangeTvColor = false;
    /**
     * Shared by all icon loads: a default image shows while loading and on error, and disk caching
     * is off.
     */
    private RequestOptions options = new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.default_image).diskCacheStrategy(DiskCacheStrategy.NONE);//不设置缓存
    public ExpressionAdapter(List<ExpressionPackageBean> list) {
        this.list = list;
    }

    /**
     * Like the other setters, this affects only rows bound after the call; rows already shown need
     * a notify to change.
     */
    public void setRemoveExpression(boolean removeExpression) {
        isRemoveExpression = removeExpression;
    }

    public void setChangeTvColor(boolean changeTvColor) {
        isChangeTvColor = changeTvColor;
    }

    public void setKeyStr(String keyStr) {
        this.keyStr = keyStr;
    }

    @NonNull
    @Override
    public ExpressionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expression_list, parent, false);
        return new ExpressionViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpressionViewHolder holder, int position) {
        ExpressionPackageBean item = list.get(position);
        holder.expressionNameTv.setText(item.name);
        holder.expressionInfoTv.setText(item.description);
        // Highlighting needs the flag and a non-null key that is found in the name. indexOf picks
        // the first match, so for the name "abcab" and the key "ab" the call gets start 0 and end
        // 2.
        if (isChangeTvColor&&keyStr!=null&&item.name.contains(keyStr)) {
            Utils.setTVFontColor(holder.expressionNameTv, Color.parseColor("#00BBFE"), item.name.indexOf(keyStr),item.name.indexOf(keyStr)+keyStr.length());
        }
        ImageManager.getInstance().net()
                .setOption(options)
                .setModule("im-exp")
                .setType("https://files.example:7443/api/fs/get/%s?fileId=%s")
                .setImageId(item.showcase)
                .load(holder.expressionIconIv,null);
        // Remove mode does not change the background, and its button click is still reported
        // through onDownloadClick, so the listener must know which mode it set.
        if (isRemoveExpression) {
            holder.operationTv.setText(ResUtils.getString(R.string.expression_remove));
            holder.operationTv.setTextColor(Color.parseColor("#0094f8"));
            holder.operationTv.setEnabled(true);
            holder.operationTv.setOnClickListener(view -> {
                if (listener!=null) {
                    listener.onDownloadClick(item, position);
                }
            });
        }else {
            // Checked again on each bind, so a package that is downloaded after the row was drawn
            // shows as downloaded once the row is rebound.
            boolean packageExists = ExpDataManager.ins().isPackageExists(item.id);
            if (packageExists) {
                holder.operationTv.setText(ResUtils.getString(R.string.Have_downloaded));
                holder.operationTv.setTextColor(Color.parseColor("#999999"));
                holder.operationTv.setBackgroundResource(R.drawable.expression_button_gray);
                // A disabled view delivers no clicks, so a listener left from an earlier binding
                // of this recycled holder does not fire.
                holder.operationTv.setEnabled(false);
            }else {
                holder.operationTv.setText(ResUtils.getString(R.string.expression_download));
                holder.operationTv.setTextColor(Color.parseColor("#0094f8"));
                holder.operationTv.setBackgroundResource(R.drawable.blue_stroke_shape13);
                holder.operationTv.setEnabled(true);
                holder.operationTv.setOnClickListener(view -> {
                    if (listener!=null) {
                        listener.onDownloadClick(item, position);
                    }
                });
            }
        }
        // Each bind creates a new listener that captures this row's item and its position at bind
        // time.
        holder.itemView.setOnClickListener(new ExpressionAdapter$1(this, item, position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public void setListener(OnItemListener onProjectListener) {
        this.listener = onProjectListener;
    }

    /**
     * Both callbacks receive the bound package and its adapter position as it was at bind time.
     */
    public interface OnItemListener{
        void onItemClick(ExpressionPackageBean variety, int position);
        void onDownloadClick(ExpressionPackageBean variety, int position);
    }

    /**
     * Looks up the four row views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    class ExpressionViewHolder extends RecyclerView.ViewHolder {

        TextView operationTv ;
        TextView expressionNameTv;
        TextView expressionInfoTv;
        ImageView expressionIconIv;
        ExpressionViewHolder(@NonNull View itemView) {
            super(itemView);
            operationTv = itemView.findViewById(R.id.operationTv);
            expressionNameTv = itemView.findViewById(R.id.expressionNameTv);
            expressionInfoTv = itemView.findViewById(R.id.expressionInfoTv);
            expressionIconIv = itemView.findViewById(R.id.expressionIconIv);
        }
    }
}
