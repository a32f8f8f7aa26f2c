/*
 * Receives APIService results: each response body through the doNext overload for its type, then
 * doCompleted or doError.
 */
package com.midanex.task;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public interface APICallback {

    public void doCompleted();

    public void doError(Throwable err);

    public void doNext(JsonArray jsonArray);

    public void doNext(JsonObject jsonObject);

    public void doNext(String string);
}
