package com.ixvivex.kuliaobase.rxbus;

import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kuliaobase.app.KBaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = KBaseApp.class)
public class RxBusTest {

    // An event reaches only subscribers of its type that are subscribed at the time (none before,
    // none after dispose), even when posted from another thread.
    @Test
    public void postReachesCurrentSubscribersOfItsType() throws Exception {
        RxBus.get().post("before");
        List<Object> received = new ArrayList<>();
        Disposable strings = RxBus.get().toObservable(String.class).observeOn(AndroidSchedulers.mainThread()).subscribe(received::add);
        Disposable numbers = RxBus.get().toObservable(Integer.class).observeOn(AndroidSchedulers.mainThread()).subscribe(received::add);
        Thread poster = new Thread(() -> {
            RxBus.get().post("UPDATE_INFO");
            RxBus.get().post(5);
        });
        poster.start();
        poster.join();
        AppTestBase.waitFor(() -> received.size() == 2);
        assertEquals(Arrays.asList("UPDATE_INFO", 5), received);

        strings.dispose();
        RxBus.get().post("after");
        AppTestBase.settle(100);
        assertEquals(2, received.size());
        numbers.dispose();
    }
}
