package com.pridebex.mitan.base;

import android.app.Activity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the screen and its view, and the requests made for them. Java fields, so Kotlin
 * subclasses can use mActivity both with !! and as a plain argument.
 */
public abstract class BasePresenter<V extends IView> implements IPresenter {

    protected Activity mActivity;
    protected V mView;

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public BasePresenter(Activity activity, V view) {
        this.mActivity = activity;
        this.mView = view;
    }

    /**
     * Kept until detachView; one added after it is disposed at once.
     */
    protected void addSubscriber(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void detachView() {
        mCompositeDisposable.dispose();
    }
}
