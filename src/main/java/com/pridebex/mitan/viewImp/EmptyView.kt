/*
 * Marker view contract that adds no members beyond IView.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView

interface EmptyView : IView {
}
