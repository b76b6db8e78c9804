package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Stands in for MagicIndicator's IPagerTitleView: a title in CommonNavigator's row, told when its page is
 * selected, deselected, scrolled away from (leave) or towards (enter).
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
