/*
 * Binds each MenuBean to an item_menu row, putting its title in textView and using its icon value
 * as the drawable resource for imageView.
 */
package io.flutter.plugins.baidu;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.htyun.yunsj.R;

import java.util.List;

public class MenuAdapter extends BaseQuickAdapter<MenuBean, BaseViewHolder> {

    public MenuAdapter(List<MenuBean> data) {
        super(R.layout.item_menu, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuBean item) {
        helper.setText(R.id.textView, item.getTitle());
        helper.setImageResource(R.id.imageView, item.getIcon());
    }
}
