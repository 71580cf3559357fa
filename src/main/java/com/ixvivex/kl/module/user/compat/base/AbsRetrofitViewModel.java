/*
 * Base ViewModel that builds a Retrofit instance and, in its constructor, fills each
 * BindService-annotated interface field with a Retrofit-created implementation. It also serves as
 * the request StateCallBack, showing the loading dialog on start and dismissing it on finish.
 */
package com.ixvivex.kl.module.user.compat.base;

import android.support.annotation.NonNull;

import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kuliaobase.base.aac.BaseViewModel;
import com.ixvivex.kuliaobase.data.http.livedata.callback.StateCallBack;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

import retrofit2.Retrofit;

public abstract class AbsRetrofitViewModel extends BaseViewModel implements StateCallBack {
    private Retrofit retrofit;

    protected AbsRetrofitViewModel() {
        retrofit = new KServiceFactory().getRetrofit();
        // Runs inside the superclass constructor, so injected fields exist before any subclass
        // constructor body runs.
        bindService();
    }

    private void bindService() {
        // getFields returns public fields, including inherited ones, while getDeclaredFields
        // returns every field declared on the runtime subclass only. A public field declared there
        // is therefore bound twice, and private fields of intermediate superclasses are not
        // visited.
        Field[] publicFields = getClass().getFields();
        Field[] privateFields = getClass().getDeclaredFields();
        if (publicFields != null && publicFields.length > 0) {
            for (Field field : publicFields) {
                realBindService(field);
            }
        }
        if (privateFields != null && privateFields.length > 0) {
            for (Field field : privateFields) {
                realBindService(field);
            }
        }
    }

    private void realBindService(@NonNull Field field) {
        BindService bindService = field.getAnnotation(BindService.class);
        // Fields without the annotation are skipped.
        if (bindService == null)
            return;
        Type type = field.getType();
        if (type instanceof Class) {
            Class<?> clz = (Class<?>) type;
            // Only interface types are bound, since Retrofit.create builds services from
            // interfaces.
            if (clz.isInterface()) {
                field.setAccessible(true);
                try {
                    // setAccessible allows private fields to be set. On IllegalAccessException the
                    // stack trace is printed and the field keeps its old value.
                    field.set(this, getService(clz));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void start() {
        showLoadingDialog();
    }

    @Override
    public void finish() {
        dismissLoadingDialog();
    }

    /**
     * Runtime retention is needed so getAnnotation can see it through reflection.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface BindService {

    }

    private <S> S getService(Class<S> clz) {
        // Each call creates a new service proxy from the shared Retrofit instance.
        return retrofit.create(clz);
    }

}
