/*
 * Base for request commands: a subclass supplies an API name and a parameter object, execute turns
 * that object into JSON with Gson and sends it through SimpleRequest to the listener, and
 * parseResult turns the reply back into the subclass's result type R, which it finds by
 * reflection.
 */
package com.zendanix.doit.cmd;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.request.SimpleRequest;

import java.lang.reflect.ParameterizedType;

/**
 * 命令基类
 */
public abstract class BaseCmd<P, R> implements CmdExecutor<R> {

    //字段名与服务器返回的名称不一致时，通过SerializedName注解对应

    public static int successCode;
    public static int unsetCode = -1;

    /**
     * 接口名称
     */
    protected abstract String getApiName();

    /**
     * 构建参数
     */
    protected abstract P buildParams(Object... params);

    /**
     * 执行命令
     */
    @Override
    public void execute(RequestListeners.Listener listener, Object... params) {
        String data = new Gson().toJson(buildParams(params)); //参数
        String url = getApiName();  //接口名称
        SimpleRequest.send(url, data, listener);
    }

    /**
     * 解析返回结果
     */
    @Override
    public R parseResult(String json) {
        if (json == null) {
            return null;
        }
        // R is read from the runtime class's direct generic superclass, so the concrete command
        // must extend BaseCmd with concrete type arguments; otherwise the cast fails, the
        // exception is caught and null is returned.
        try {
            //Results 为 BaseCmd<Params,Results> 的第二个类型参数
            Class<R> type = (Class<R>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
            return new Gson().fromJson(json, type);  //从json反序列化
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 状态
     */
    public static class ResponseStatus {
        @SerializedName("code")
        public int statusCode;
        @SerializedName("message")
        public String statusMsg;
    }
}
