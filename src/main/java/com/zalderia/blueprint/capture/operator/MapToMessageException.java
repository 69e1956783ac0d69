/*
 * Rx error mapper that re-emits a failure as an error Observable. A throwable that is not already
 * a MessageException is wrapped in one that carries the constructor's message and the original
 * throwable.
 */
package com.zalderia.blueprint.capture.operator;

import com.zalderia.blueprint.util.MessageException;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class MapToMessageException implements Func1<Throwable, Observable<? extends JSONObject>> {
    public String message;

    public MapToMessageException(String message) {
        this.message = message;
    }

    @Override
    public Observable<? extends JSONObject> call(Throwable throwable) {
        if (!(throwable instanceof MessageException)) {
            throwable = new MessageException(message, throwable);
        }
        return Observable.error(throwable);
    }
}
