/*
 * Small RxJava helpers: a transformer that runs upstream work on the io scheduler and delivers
 * results on the Android main thread, and a dispose that tolerates null.
 */
package com.talrarex.keyguard.common.utils;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulersHelper {

    /**
     * Works on the io thread and delivers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> io_main() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static void rxDispose(Disposable disposable) {
        // Skips null and already disposed handles, so it can be called more than once.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
