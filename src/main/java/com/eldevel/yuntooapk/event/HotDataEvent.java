package com.eldevel.yuntooapk.event;

import com.eldevel.yuntooapk.bean.ChoiceHotListBean;

import java.util.List;

/**
 * Hot stories for the hot list, with the position the receiving list should scroll to.
 */
public class HotDataEvent {
    public int position;
    public List<ChoiceHotListBean.DataEntity.HotStoryEntity.StoryListEntity> data;
}
