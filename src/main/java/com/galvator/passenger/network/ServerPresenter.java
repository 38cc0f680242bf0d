/*
 * Presenter that sends an item and, as a Retrofit callback, handles wrapped F replies.
 */
package com.galvator.passenger.network;

import retrofit2.Callback;

public interface ServerPresenter<T, F> extends Callback<Response<F>> {
    void sendToServer(T item);
}
