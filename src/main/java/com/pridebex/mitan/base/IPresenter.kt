package com.pridebex.mitan.base

interface IPresenter {

    /**
     * Called when the owning screen is destroyed.
     */
    fun detachView()
}
