/*
 * A Find-list item of type 4 that holds a list of FindBanner objects, set and read as one list
 * reference.
 */
package com.fenvilin.letalk.ui.entity.find;

import com.fenvilin.letalk.http.entity.find.FindBanner;

import java.util.List;

public class FindBannerEntity extends FindEntity{

    private List<FindBanner> banners;

    public List<FindBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<FindBanner> banners) {
        this.banners = banners;
    }

    @Override
    public int getItemType() {
        return 4;
    }
}
