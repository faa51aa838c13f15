package com.xj.base.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yleanlink.mvp.base.IBaseView;

import java.util.List;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * The observer every request uses. Each reply body goes to {@link #onSuccess(String)} first; then a
 * reply carrying the success code hands its data to {@link #onSuccess(Object)} when it is an object
 * or to {@link #onSuccess(List)} when it is an array (other data reaches only the raw callback),
 * and any other code goes to {@link #onFailure(String)} with the server's message. Transport errors
 * go to onFailure too. onFinishNetwork follows the reply or the error.
 * <p>
 * Written in Java so that subclasses may declare the list and entity parameters with or without
 * Kotlin's mutability and nullability.
 */
public abstract class BaseResponse<T> implements Observer<ResponseBody> {
    private static final String UNKNOWN_ERROR = "未知错误";
    private static final String PARSE_ERROR = "数据解析失败";
    protected static final String NETWORK_ERROR = "网络连接失败，请稍后重试";

    private final Class<T> clazz;
    private final IBaseView view;
    private final CompositeDisposable compositeDisposable;

    public BaseResponse(Class<T> clazz) {
        this(clazz, null, null);
    }

    /**
     * The request is added to compositeDisposable, so clearing it cancels the request, and
     * failures are also reported to the view.
     */
    public BaseResponse(Class<T> clazz, IBaseView view, CompositeDisposable compositeDisposable) {
        this.clazz = clazz;
        this.view = view;
        this.compositeDisposable = compositeDisposable;
    }

    public abstract void onStartNetwork(Disposable disposable);

    public abstract void onFinishNetwork();

    public abstract void onFailure(String message);

    public abstract void onSuccess(T entity);

    public abstract void onSuccess(List<T> entity);

    /**
     * Receives every reply body as text, whatever its code.
     */
    public void onSuccess(String json) {
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        if (compositeDisposable != null) {
            compositeDisposable.add(d);
        }
        onStartNetwork(d);
    }

    @Override
    public void onNext(@NonNull ResponseBody body) {
        String json;
        try {
            json = body.string();
        } catch (Exception e) {
            fail(PARSE_ERROR);
            return;
        }
        onSuccess(json);

        JSONObject reply;
        try {
            reply = JSON.parseObject(json);
        } catch (Exception e) {
            reply = null;
        }
        if (reply == null) {
            fail(PARSE_ERROR);
            return;
        }
        Integer code = reply.getInteger(ResponseKeys.codeName());
        if (code == null || code != ResponseKeys.codeValue()) {
            String message = reply.getString(ResponseKeys.msgName());
            fail(message == null || message.isEmpty() ? UNKNOWN_ERROR : message);
            return;
        }

        Object data = reply.get(ResponseKeys.dataName());
        if (data instanceof JSONObject) {
            T entity;
            try {
                // parsed from its text, which gives the elements of List fields their declared type
                entity = JSON.parseObject(((JSONObject) data).toJSONString(), clazz);
            } catch (Exception e) {
                fail(PARSE_ERROR);
                return;
            }
            onSuccess(entity);
        } else if (data instanceof JSONArray) {
            List<T> list;
            try {
                list = JSON.parseArray(((JSONArray) data).toJSONString(), clazz);
            } catch (Exception e) {
                fail(PARSE_ERROR);
                return;
            }
            onSuccess(list);
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        String message = e.getMessage();
        fail(message == null || message.isEmpty() ? NETWORK_ERROR : message);
        onFinishNetwork();
    }

    @Override
    public void onComplete() {
        onFinishNetwork();
    }

    private void fail(String message) {
        if (view != null) {
            view.onFailed(message);
        }
        onFailure(message);
    }
}
