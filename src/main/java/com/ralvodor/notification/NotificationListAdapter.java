package com.ralvodor.notification;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.notification.view.CircleProgressBar;
import com.ralvodor.notification.view.PinView;
import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;
import com.ralvodor.util.ColorUtil;
import com.ralvodor.util.UrlIntentUtils;
import com.imageloader.ImageLoader;
import com.windin.notification.R;

import java.util.Locale;

/**
 * Binds each notification row, and also marks the boundary where unconfirmed rows give way to
 * confirmed ones.
 */
public class NotificationListAdapter extends BaseListAdapter<NotificationListBean, NotificationListAdapter.ViewHolder> {

    protected class ViewHolder extends BaseViewHolder {

        public TextView titleView;
        public TextView timeView;
        public TextView tagView;
        public TextView notifyView;
        public ImageView iconView;
        public ImageView notifyIconView;
        public LinearLayout contentLayout;
        public CircleProgressBar progressBar;
        public View divider;
        public View stateLayout;
        public View pastTipLayout;
        public PinView pinView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            tagView = (TextView) itemView.findViewById(R.id.tv_tag);
            notifyView = (TextView) itemView.findViewById(R.id.tv_notify_result);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            notifyIconView = (ImageView) itemView.findViewById(R.id.iv_notify_result);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.layout_content);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.progressBar);
            divider = itemView.findViewById(R.id.divider);
            stateLayout = itemView.findViewById(R.id.layout_state);
            pastTipLayout = itemView.findViewById(R.id.layout_past_tip);
            pinView = (PinView) itemView.findViewById(R.id.pin);
        }
    }

    boolean showPastTip;

    public NotificationListAdapter(Context context, boolean showPastTip) {
        super(context);
        this.showPastTip = showPastTip;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bm_notification_layout_list_item;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return newViewHolder(view);
    }

    public ViewHolder newViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindView(final int position, View view, ViewHolder viewHolder,
            final NotificationListBean bean) {
        Context context = getContext();
        viewHolder.titleView.setText(bean.title);
        viewHolder.timeView.setText(bean.createTime);
        // Rows are recycled, so the key/value children from the previous bean must be dropped
        // before new ones are added.
        viewHolder.contentLayout.removeAllViews();

        // For an untagged row, upper is the row above, or the one two above when the row above has
        // a tag. Tagged rows never get an upper, so they never show the past tip.
        NotificationListBean upper = null;
        if (position > 0 && TextUtils.isEmpty(bean.tag)) {
            if (TextUtils.isEmpty(getData().get(position - 1).tag)) {
                upper = getData().get(position - 1);
            } else if (position > 1) {
                upper = getData().get(position - 2);
            }
        }
        // The past tip appears only on a confirmed row whose upper row is still unconfirmed, and
        // only when showPastTip is set.
        viewHolder.pastTipLayout.setVisibility(
                (showPastTip && upper != null && position > 0 && !bean.isUnconfirmed()
                        && upper.isUnconfirmed()) ? View.VISIBLE : View.GONE);

        if (bean.item != null) {
            for (NotificationListBean.ItemBean item : bean.item) {
                viewHolder.contentLayout.addView(createItemView(item));
            }
        }

        if(TextUtils.isEmpty(bean.icon)) {
            viewHolder.iconView.setVisibility(View.GONE);
        } else {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, bean.icon, viewHolder.iconView);
        }

        if(TextUtils.isEmpty(bean.tag)) {
            viewHolder.tagView.setVisibility(View.GONE);
        }else {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            viewHolder.tagView.setText(bean.tag);
        }

        // These two flags never both hold; with a null notifyResult or an empty status both are
        // false, so neither the pin nor the state layout shows.
        boolean unconfirmed = bean.isUnconfirmed() && bean.notifyResult != null
                && !TextUtils.isEmpty(bean.notifyResult.status);
        boolean confirmed = !bean.isUnconfirmed() && bean.notifyResult != null
                && !TextUtils.isEmpty(bean.notifyResult.status);

        if (unconfirmed) {
            viewHolder.pinView.setVisibility(View.VISIBLE);
            viewHolder.pinView.setText(bean.notifyResult.status);
        } else {
            viewHolder.pinView.setVisibility(View.GONE);
        }

        if (confirmed) {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.stateLayout.setVisibility(View.VISIBLE);
            viewHolder.notifyIconView.setVisibility(
                    TextUtils.isEmpty(bean.notifyResult.icon) ? View.GONE : View.VISIBLE);
            viewHolder.notifyView.setText(bean.notifyResult.status);
            viewHolder.notifyView
                    .setTextColor(ColorUtil.parseColor(bean.notifyResult.color, Color.GRAY));
            ImageLoader.loadImage(context, bean.notifyResult.icon, viewHolder.notifyIconView);
        } else {
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.stateLayout.setVisibility(View.GONE);
            viewHolder.notifyIconView.setVisibility(View.GONE);
            viewHolder.notifyView.setText("");
        }

        // sendNum > 0 avoids dividing by zero; with no sends the ring is hidden rather than
        // showing 0.
        if (bean.ackNum >= 0 && bean.sendNum > 0) {
            float result = bean.ackNum * 100f / bean.sendNum;
            // Clamped because ackNum may exceed sendNum.
            if (result > 100) {
                result = 100;
            }
            if (result < 0) {
                result = 0;
            }

            int progress = (int) result;
            // Any acknowledgement keeps at least a sliver of arc, e.g. 1 of 300 gives 0.33, cast
            // to 0, bumped to 1.
            if (progress == 0 && bean.ackNum > 0) {
                progress = 1;
            }
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setProgress(progress);

            // The label keeps two decimals except for a trailing ".00": 2 of 4 gives "50", 1 of 3
            // gives "33.33".
            String s = String.format(Locale.US, "%.2f", result);
            int len = s.length();
            if (s != null && len > 3 && TextUtils.equals(s.substring(len - 3, len), ".00")) {
                s = s.substring(0, len - 3);
            }
            viewHolder.progressBar.setLabel(s);
        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind; rows without a url ignore taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(bean.url)) {
                    UrlIntentUtils.openUrl(context, bean.url);
                    onItemClick(bean);
                }
            }
        });
    }

    /**
     * Hook for subclasses, called only after a non-empty url was opened.
     */
    protected void onItemClick(NotificationListBean bean) {
    }

    /**
     * Builds one key/value line. It is inflated without a parent, so the XML root's layout params
     * are not applied when it is added to contentLayout.
     */
    private View createItemView(NotificationListBean.ItemBean item) {
        Context context = getContext();
        View view = getInflater().inflate(R.layout.bm_notification_layout_list_item_key_value, null);
        ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
        TextView keyView = (TextView) view.findViewById(R.id.tv_key);
        TextView valueView = (TextView) view.findViewById(R.id.tv_value);
        if (TextUtils.isEmpty(item.icon)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, item.icon, iconView);
        }
        // The value is always set; only the icon and key hide when empty.
        if (TextUtils.isEmpty(item.key)) {
            keyView.setVisibility(View.GONE);
        } else {
            keyView.setVisibility(View.VISIBLE);
            keyView.setText(item.key);
        }
        valueView.setText(item.value);
        return view;
    }

}
