/*
 * Gives a CardView a pressed look by lowering its elevation while a finger is down or moving. It
 * restores the original elevation on any other action and forwards every event to the card's
 * parent.
 */
package com.eldevel.yuntooapk.utils.view;

import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;

public class CardTouchHelper {

    /**
     * 点击时要修改cardelevation显示点击效果
     * @param cardView      卡片视图
     */
    public static void applyTouchElevation(final CardView cardView) {
        // The elevation is captured once, when the listener is installed. Later changes to the
        // card's elevation are overwritten by this value on release.
        final float elevation = cardView.getCardElevation();
        cardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.debug("SelectorUtils  "+event.getAction());
                if(event.getAction()==MotionEvent.ACTION_DOWN
                ||event.getAction()==MotionEvent.ACTION_MOVE){
                    cardView.setCardElevation(UiUtils.getDimensionOffset(R.dimen.base1dp));
                }else{
                    // UP, CANCEL and every other action except DOWN and MOVE restore the captured
                    // elevation.
                    cardView.setCardElevation(elevation);
                }
                //将事件交给父View
                ((FrameLayout)cardView.getParent()).onTouchEvent(event);
                // Returning true consumes every event, so the card's own click handling is
                // bypassed. The parent must be a FrameLayout, or the cast throws
                // ClassCastException.
                return true;
            }
        });
    }

}
