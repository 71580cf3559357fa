package com.ixvivex.kuliaobase.utils;

import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kuliaobase.R;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpToastTest {

    private static String shown(String code, String callerMessage) {
        HttpToast.showFailureToast(new ApiException(new Throwable("服务器的话"), code), callerMessage);
        AppTestBase.settle(50);
        return ShadowToast.getTextOfLatestToast();
    }

    // A mapped code shows its own text, 0x001 the server's message; an unmapped code shows the
    // caller's message, or the server's when the caller gave none.
    @Test
    public void failureToastPicksTheRightText() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.group_does_not_exist), shown("001102", "请重试"));
        assertEquals("服务器的话", shown("0x001", "请重试"));
        assertEquals("请重试", shown("000001", "请重试"));
        assertEquals("服务器的话", shown("000001", null));
    }
}
