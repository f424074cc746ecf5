/*
 * Fetches push text from the "/push_text" endpoint at most once per local day. If the stored
 * last-fetch time falls on today, the cached JSON is read on an IO thread and delivered on the
 * main thread. Otherwise a fresh request goes through the base class's readData. This class reads
 * the timestamp key but never writes it.
 */
package com.minovex.sandbox.model.push;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.http.manager.HttpRequestManager;
import com.minovex.sandbox.model.common.simple.SimpleObserver;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import app.store.HttpRequestDao;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class PushTextManager extends HttpRequestManager {
    public PushTextManager() {
        super("/push_text", true);
    }

    public void getPushTextData(HttpCallback callBack) {
        // The default of 0 is not today, so when no fetch time has been stored the network path is
        // taken.
        if (DateUtils.isToday(PreferenceUtils.getLong2("key_push_text_last_time", 0L))) {
            Observable.just("").subscribeOn(Schedulers.io())
                    .map(s -> {
                        try {
                            // A failed cache lookup becomes an empty string, so the observer still
                            // gets onNext instead of an error signal.
                            return HttpRequestDao.getInstance(App.application).getCachedJson("http://apitest.example/v1/push_text", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return "";
                        }
                    }).observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new SimpleObserver<String>() {
                        @Override
                        public void onNext(String s) {
                            if (callBack == null) {
                                return;
                            }
                            // An empty result, whether no cache entry or a failed read, goes to
                            // onError with the empty string as its message. Any other result goes
                            // to onComplete with isFromCache passed as false.
                            if (TextUtils.isEmpty(s)) {
                                callBack.onError(s);
                            } else {
                                callBack.onComplete(false, s);
                            }
                        }
                    });
        } else {

            // new request
            mParams.clear();
            // The params are cleared first so that values left over from an earlier request on
            // this instance are not sent.
            readData(mParams, callBack);
        }
    }
}
