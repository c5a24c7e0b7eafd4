/*
 * View contract for a paged contact list with refresh and end-of-data callbacks.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView
import com.pridebex.mitan.bean.ContactInfoBean

interface ChooseSosContactView : IView {

    fun showSosContact(data:List<ContactInfoBean>,status:Int)
    fun refreshOrDisLayout(status: Int)
    fun loadNorMoreData()
}
