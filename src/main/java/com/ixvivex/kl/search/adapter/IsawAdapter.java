/*
 * Lists the users the current user has viewed, using two item types. Both types fill in the name
 * and raw query date, and both load a round avatar through ImageManager from a thumbnail URL
 * template keyed by the item's head portrait id. Type 0 rows also set a date header, showing only
 * month and day when the date falls in the current year. Each item's own type value selects its
 * layout, so whoever builds the list decides which rows start a date group.
 */
package com.ixvivex.kl.search.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.search.model.IsawModel;
import com.ixvivex.ixvivex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Description: 我看过谁  item
 */
public class IsawAdapter extends BaseMultiItemQuickAdapter<IsawModel, BaseViewHolder> {
    private Context context;


    public IsawAdapter(Context context, List<IsawModel> data) {
        super(data);
        this.context = context;
        // Type 0 maps to the grouped layout with a date header, and type 1 to the plain layout.
        addItemType(0, R.layout.item_caller_group);
        addItemType(1, R.layout.item_caller_nogroup);

    }

    @Override
    protected void convert(BaseViewHolder helper, IsawModel item) {
        switch (helper.getItemViewType()) {
            case 0:
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy");
                SimpleDateFormat sdf4 = new SimpleDateFormat("MM-dd");
                // Holds the current year as a four-digit string, for comparison with the query
                // date's year below.
                String nowString = TimeUtils.getNowString(sdf3);
                String queryDate = item.getQueryDate();
                String dateStr = "";
                // A null or empty query date skips all parsing and shows the fixed unknown-time
                // label.
                if (!StringUtils.isEmpty(queryDate)) {
                    // Parsing and re-formatting with the same yyyy-MM-dd pattern gives the full
                    // date text, which is used when the year differs from the current one.
                    dateStr = TimeUtils.date2String(TimeUtils.string2Date(queryDate, sdf2), sdf2);
                    // Holds the same parsed date in MM-dd form, used when the year matches the
                    // current year.
                    String dateStrUs = TimeUtils.date2String(TimeUtils.string2Date(queryDate, sdf2), sdf4);
                    // The year is read as a long and turned into text with "" + so it can be
                    // compared with the four-digit current year string.
                    long valueByCalendarField = TimeUtils.getValueByCalendarField(queryDate, Calendar.YEAR);
                    if (nowString.equals("" + valueByCalendarField)) {
                        helper.setText(R.id.caller_group_date, dateStrUs);
                    } else {
                        helper.setText(R.id.caller_group_date, dateStr);
                    }
                } else {
                    helper.setText(R.id.caller_group_date, "未知时间");
                }
                ImageView ivIcon = helper.getView(R.id.caller_avatar);
                helper.setText(R.id.caller_name, item.getByUserName());
                // caller_date receives the raw query string without any formatting, unlike the
                // header.
                helper.setText(R.id.caller_date, item.getQueryDate());
                // circleCropTransform crops the avatar to a circle, and default_avatar is shown
                // while loading and when the load fails.
                RequestOptions options =
                        RequestOptions.circleCropTransform().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar);
                // ImageManager builds the request from the module, the URL template and the head
                // portrait id, then loads it into the avatar view.
                ImageManager.getInstance().net()
                        .setOption(options)
                        .setModule(ImageManager.MODULE_FIND_MATE)
                        .setType("https://im.messenger.example:7443/api/thumbnail/%s?fileId=%s&size=400x400")
                        .setImageId(item.getByHeadPortrait())
                        .load(context, ivIcon, null);
                break;
            // Type 1 rows have no date header, so only the name, raw date and round avatar are
            // bound.
            case 1:
                ImageView caller_avatar = helper.getView(R.id.caller_avatar);
                helper.setText(R.id.caller_name, item.getByUserName());
                helper.setText(R.id.caller_date, item.getQueryDate());
                RequestOptions requestOptions =
                        RequestOptions.circleCropTransform().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar);
                ImageManager.getInstance().net()
                        .setOption(requestOptions)
                        .setModule(ImageManager.MODULE_FIND_MATE)
                        .setType("https://im.messenger.example:7443/api/thumbnail/%s?fileId=%s&size=400x400")
                        .setImageId(item.getByHeadPortrait())
                        .load(context, caller_avatar, null);
                break;
        }
    }
}
