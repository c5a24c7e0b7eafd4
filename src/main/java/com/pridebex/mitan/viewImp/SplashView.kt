/*
 * View contract whose only addition to IView is a jump to the main screen.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView

interface SplashView : IView {

    fun jump2Main()

}
