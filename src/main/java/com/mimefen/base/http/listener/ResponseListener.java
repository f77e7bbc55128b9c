package com.mimefen.base.http.listener;

/**
 * Receives the result of a request; flag tells the listener's requests apart.
 */
public interface ResponseListener {

    void onSuccess(String response, String flag);

    void onError(String retFlag, String retMsg, String data, String flag);

    /**
     * Tag put on the listener's requests, so they can be cancelled together.
     */
    String getTag();
}
