/*
 * Loads one page of NearSinglePersonModel results through the injected Retrofit service and posts
 * either success or failure as PageData on liveData.
 */
package com.ixvivex.kl.module.test;

import android.arch.lifecycle.MutableLiveData;

import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.module.user.compat.base.AbsRetrofitViewModel;
import com.ixvivex.kl.search.model.NearSinglePersonModel;
import com.ixvivex.kuliaobase.base.aac.helper.PageData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleTestViewModel extends AbsRetrofitViewModel {
    /**
     * Filled through reflection by the AbsRetrofitViewModel constructor. Giving it an initializer
     * would overwrite the injected service, because subclass field initializers run after the
     * super constructor.
     */
    @BindService
    private ModuleTestRepos repos;
    public MutableLiveData<PageData<NearSinglePersonModel>> liveData = new MutableLiveData<>();

    public void getData(int pageNum) {
        Map<String, Object> map = new HashMap<>();
        // For example, getData(2) sends pageNum 2 and count 10, and a success posts
        // PageData.success(list, 2).
        map.put("pageNum", pageNum);
        map.put("count", 10);
        KDataBody body = new KDataBody.Builder().setData(map).build();
        // setStateCallBack(this) ties the request to the base class start and finish, which show
        // and dismiss the loading dialog. postValue can be called from any thread.
        repos.screenAll(body)
                .setStateCallBack(this)
                .observeList(NearSinglePersonModel.class,
                        (List<NearSinglePersonModel> list) -> liveData.postValue(PageData.success(list, pageNum)),
                        (e) -> liveData.postValue(PageData.failed(e)));

    }
}
