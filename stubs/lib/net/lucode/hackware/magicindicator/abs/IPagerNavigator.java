package net.lucode.hackware.magicindicator.abs;

/**
 * Stands in for MagicIndicator's IPagerNavigator: the view a MagicIndicator shows, fed with the pager's
 * page events.
 */
public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
