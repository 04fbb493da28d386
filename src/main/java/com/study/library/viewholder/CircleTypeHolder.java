/*
 * Binds one Circle item to a list row, writing its title, description and icon into the row's
 * views through the supplied AndQuery.
 */
package com.study.library.viewholder;

import com.study.library.R;
import com.study.library.model.Circle;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.base.AndAdapter;

/**
 * 圈子类型
 */

public class CircleTypeHolder extends AndAdapter.ViewHolder<Circle>{


    @Override
    public void update(Circle item, AndQuery aq) {
        // The row views are looked up by id on each update, so the row layout must contain
        // title_tv, des_tv and icon_img.
        aq.id(R.id.title_tv).text(item.getTitle());  //标题
        aq.id(R.id.des_tv).text(item.getDescription());  //描述
        aq.id(R.id.icon_img).image(item.getPicUrl(),true,true,0,R.drawable.bg_icon);  // 图标

    }
}
