/*
 * Click callback for a list item that receives the clicked view and its position.
 */
package com.pridebex.mitan.listener;

import android.view.View;

public interface OnItemMoneyCountClickListener {
    void onItemClick(View v, int position);

}
