/* Stand-in (Facebook is not rebuilt here): the Facebook SDK's callback. */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
