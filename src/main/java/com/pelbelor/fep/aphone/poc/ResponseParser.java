package com.pelbelor.fep.aphone.poc;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import zhl.common.utils.JsonHp;

/**
 * Turns the "data" of a server answer into T; a subclass names T as its type argument.
 */
public abstract class ResponseParser<T> {

    public T parse(String dataJson) {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return JsonHp.getGson().fromJson(dataJson, type);
    }
}
