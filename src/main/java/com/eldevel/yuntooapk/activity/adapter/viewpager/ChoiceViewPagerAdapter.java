/*
 * Supplies the pages of a fragment pager from a channel list handed in through setChannels, and
 * builds each page's fragment through ChoiceFragmentFactory keyed by channel id. Until a list is
 * set the pager reports zero pages, so getItem and getPageTitle are only reached once channels is
 * non-null.
 */
package com.eldevel.yuntooapk.activity.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.eldevel.yuntooapk.activity.fragment.choicefragment.ChoiceFragmentFactory;
import com.eldevel.yuntooapk.bean.ChoicePagerBean;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;

import java.util.List;

public class ChoiceViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The caller's own list; setChannels replaces it as a whole.
     */
    private List<ChoicePagerBean.DataEntity> channels;

    public ChoiceViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Logger.debug("当前"+channels.size());
        // Channel 3 gets the topic fragment, wherever it sits in the list.
        if (channels.get(position).channel_id == 3) {
            return ChoiceFragmentFactory.createFragment("topic");
        } else {
            // Any other id becomes the factory key as text; for example, channel_id 5 gives
            // createFragment("5").
            return ChoiceFragmentFactory.createFragment((channels.get(position).channel_id + ""));
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (channels.get(position).channel_id == 3) {
            return "专题";
        }

        // Appending an empty string turns a null name into the text "null" before it is
        // URL-decoded.
        return StringCodec.urlDecode(channels.get(position).channel_name + "");
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    public void setChannels(List<ChoicePagerBean.DataEntity> channels) {
        this.channels = channels;
        notifyDataSetChanged();
        Logger.debug("当前集合的数量"+channels.size());
    }
}
