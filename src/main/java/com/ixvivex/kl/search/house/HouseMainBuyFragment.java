/*
 * Supplies the buy-tab content for the house base fragment. It builds a category grid from three
 * parallel resource arrays and returns R.string.house_buy_newest as the list caption.
 */
package com.ixvivex.kl.search.house;

import com.ixvivex.kl.search.model.CategoryModel;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HouseMainBuyFragment extends HouseMainBaseFragment {
    public static HouseMainBuyFragment newInstance() {
        return new HouseMainBuyFragment();
    }

    @Override
    protected List<CategoryModel> getCategoryData() {
        List<CategoryModel> datas = new ArrayList<>();
        // names, icons and extraIds are read by the same index, so icons and extraIds need at
        // least as many entries as names; otherwise the loop throws
        // ArrayIndexOutOfBoundsException.
        String names[] = getActivity().getResources().getStringArray(R.array.house_buy_category_names);
        int icons[] = Utils.getResIds(getActivity(), R.array.house_buy_category_icons);
        int extraIds[] = getActivity().getResources().getIntArray(R.array.house_buy_extra_ids);
        for (int i = 0; i < names.length; i++) {
            // The index i becomes the model's id, so ids run from 0 to names.length - 1 in array
            // order.
            CategoryModel model = new CategoryModel(i, names[i], icons[i]);
            // These setters receive dimension resource ids, not pixel values.
            model.setPaddingTop(R.dimen.house_main_gridview_item_vertical_padding);
            model.setPaddingBottom(R.dimen.house_main_gridview_item_vertical_padding);
            model.setImageWidth(R.dimen.house_main_gridview_item_icon_width);
            model.setImageHeight(R.dimen.house_main_gridview_item_icon_height);
            model.setTextTopMargin(R.dimen.house_main_gridview_item_text_top_margin);
            model.setTextSize(R.dimen.house_main_gridview_item_text_size);
            model.setExtraId(extraIds[i]);
            datas.add(model);
        }
        LogUtils.e("==HouseMainBuyFragment=");
        return datas;
    }

    @Override
    protected int getListName() {
        return R.string.house_buy_newest;
    }
}
