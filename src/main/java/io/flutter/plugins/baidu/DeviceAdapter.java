/*
 * Binds each Device to an item_device row: an icon loaded with Glide, the name, an ID line built
 * from the device code, an authorization badge and a status label.
 */
package io.flutter.plugins.baidu;

import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.htyun.yunsj.R;

import java.util.List;

public class DeviceAdapter extends BaseQuickAdapter<Device, BaseViewHolder> {

    public DeviceAdapter(List<Device> data) {
        super(R.layout.item_device, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Device item) {

        Glide.with(getContext()).load(item.getIcon()).into((ImageView) helper.getView(R.id.ivIcon));
        helper.setText(R.id.tvName, item.getName());
        helper.setText(R.id.tvDeviceId, "ID：" + item.getCode());
        // Rows are recycled, so the badge is hidden first and shown again only by the authType
        // branches below; any other authType leaves it hidden.
        helper.setGone(R.id.llAuth, true);
        if (item.getAuthType() == 1L) {
            helper.setText(R.id.tvAuth, "已授权");
            helper.setTextColor(R.id.tvAuth, Color.parseColor("#01BEBE"));
            helper.setBackgroundResource(R.id.dot, R.drawable.bg_device_auth_dot);
            helper.setBackgroundResource(R.id.llAuth, R.drawable.bg_device_auth);
            helper.setGone(R.id.llAuth, false);
        }else if(item.getAuthType() == 2L){
            // A shared device reads as view-only when isAuthorizedOperate is 0 and as controllable
            // for any other value.
            if(item.getIsAuthorizedOperate() == 0){
                helper.setText(R.id.tvAuth, "可查看");
                helper.setTextColor(R.id.tvAuth, Color.parseColor("#00BE32"));
                helper.setGone(R.id.llAuth, false);
            }else{
                helper.setText(R.id.tvAuth, "可控制");
                helper.setTextColor(R.id.tvAuth, Color.parseColor("#266EFE"));
                helper.setGone(R.id.llAuth, false);
            }
        }

        // Only status 1 counts as running; every other value, 0 included, shows the expired label.
        if (item.getStatus() == 1L) {
            helper.setText(R.id.tvStatus, "运行中");
        } else{
            helper.setText(R.id.tvStatus, "已过期");
        }
    }
}
