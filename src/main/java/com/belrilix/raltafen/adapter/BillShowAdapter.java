/*
 * List adapter for shared-bill posts. Each row shows the poster's avatar, name, text, relative
 * time, like, reply and hit counts, a pinned marker, a certification or level badge, and up to
 * three pictures. Row views are reused through a BillViewHolder stored in the view's tag. For that
 * reason bindItem sets each visibility and image both ways, so a recycled row does not keep the
 * previous post's state. Like taps go to a ZanListener set by the caller, which receives the
 * entity and its position.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.BillShowEntity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.ImageLoader;

import java.util.List;

public class BillShowAdapter extends BaseListAdapter<BillShowEntity>{
    /**
     * Receives like taps; while it is null, tapping the like area does nothing.
     */
    public ZanListener zanListener;
    public BillShowAdapter(List<BillShowEntity> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        BillViewHolder holder;
        // The entity is read before the view is reused or inflated, so position must be within the
        // list.
        final BillShowEntity entity = data.get(position);
        if (convertView == null) {
            // The parent is passed so the row's root layout params are resolved against it.
            // attachToRoot stays false because the list adds the row itself.
            convertView = inflater.inflate(R.layout.h2_shared_item_layout, parent,false/*这里默認为false，不能写true*/);
            holder = new BillViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BillViewHolder)convertView.getTag();
        }
        bindItem(holder,entity,position);

        return convertView;
    }

    private void bindItem(final BillViewHolder holder, final BillShowEntity entity, final int position) {
        if (!"".equals(entity) || entity != null) {
            // Loads the avatar URL into headView on every bind, replacing whatever a reused row
            // showed.
            ImageLoader.getInstance().loadAvatar(context, entity.getUpic(), holder.headView);
            holder.nameView.setText(entity.getMember()); //  设置用户名
            holder.contentView.setText( entity.getText()); // 设置文章内容
            holder.dateView.setText( AppUtil.formatRelativeTime(entity.getAddtime())); // 设置添加时间
            holder.zanCountView.setText( entity.getLikes()); // 设置赞数
            holder.tellCountView.setText( entity.getReplies()); // 设置回复数
            holder.hitsCountView.setText(entity.getHits()); // hits count
            // 设置是否置顶
            String top = entity.getTop();
            // Only the exact string "1" pins a post. Null, empty or any other value hides the
            // marker, so a reused row never keeps an old pin.
            if (!TextUtils.isEmpty(top) && top.equals("1")) {
                if (holder.topView.getVisibility() == View.GONE) {
                    holder.topView.setVisibility(View.VISIBLE);
                }
            }
            // 否则把置顶图标隐藏
            else {
                if (holder.topView.getVisibility() == View.VISIBLE) {
                    holder.topView.setVisibility(View.GONE);
                }
            }

            // 设置赞图标是否可点击
            if (entity != null && entity.getIflike() != null && entity.getIflike().equals("1")) {
                holder.zanContainer.setClickable(false);
                holder.zanView.setImageResource(R.mipmap.h2_shared_zan_selet);
            } else {
                holder.zanContainer.setClickable(true);
                holder.zanView.setImageResource(R.mipmap.h2_shared_zan_nomal);
            }

            // 添加赞点击事件
            if (holder.zanContainer.isClickable()) {
                holder.zanContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (zanListener != null ) {
                            // The container is disabled before the callback so repeat taps cannot
                            // send duplicate likes. Nothing here re-enables it until the row is
                            // bound again.
                            holder.zanContainer.setClickable(false);
                            zanListener.clickZan(entity,position);
                        }
                    }
                });
            }

            // 设置是否认证
            if (entity.getCertification().equals("0")) {
                if (holder.certView.getVisibility() == View.VISIBLE) {
                    holder.certView.setVisibility(View.GONE);
                }

                int levelIcon = 0;
                if (TextUtils.isEmpty(entity.getLevel())) {
                    levelIcon = 0;
                } else {
                    // getShareLevelIcon yields a drawable id. A result of 0, like an empty level,
                    // hides the level view instead of setting an image.
                    levelIcon = AppUtil.getShareLevelIcon(entity.getLevel());
                }
                if (levelIcon == 0) {
                    holder.levelView.setVisibility(View.GONE);
                } else {
                    holder.levelView.setVisibility(View.VISIBLE);
                    holder.levelView.setImageResource(levelIcon);
                }
            } else {
                // For a certified post the badge is shown and the level icon hidden, both only
                // when the badge was gone before.
                if (holder.certView.getVisibility() == View.GONE) {
                    holder.certView.setVisibility(View.VISIBLE);
                    holder.levelView.setVisibility(View.GONE);
                }
            }

            // 设置图片显示
            int picCount = 0;
            // A null picture list counts as zero pictures.
            if (entity.getPic() == null) {
                picCount = 0;
            } else {
                picCount = entity.getPic().size();
            }

            // 只要有图片显示容器
            if (picCount != 0) {
                // The container is shown whenever there is at least one picture; the slot logic
                // below may still hide it.
                holder.imageContainer.setVisibility(View.VISIBLE);
            } else {
                holder.imageContainer.setVisibility(View.GONE);
            }

            // 显示晒单图片
            if (picCount == 1) {
                holder.image1View.setVisibility(View.VISIBLE);
                holder.image3View.setVisibility(View.INVISIBLE);
                holder.image2View.setVisibility(View.INVISIBLE);

                ImageLoader.getInstance().loadShowbill(context, entity.getPic().get(0), holder.image1View);
            } else if (picCount == 2) {
                holder.image1View.setVisibility(View.VISIBLE);
                holder.image2View.setVisibility(View.VISIBLE);
                holder.image3View.setVisibility(View.INVISIBLE);

                ImageLoader.getInstance().loadShowbill(context, entity.getPic().get(0), holder.image1View);
                ImageLoader.getInstance().loadShowbill(context, entity.getPic().get(1), holder.image2View);
            } else if (picCount == 3) {
                holder.image1View.setVisibility(View.VISIBLE);
                holder.image2View.setVisibility(View.VISIBLE);
                holder.image3View.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().loadShowbill(context, entity.getPic().get(0), holder.image1View);
                ImageLoader.getInstance().loadShowbill(context, entity.getPic().get(1), holder.image2View);
                ImageLoader.getInstance().loadShowbill(context, entity.getPic().get(2), holder.image3View);
            } else {
                holder.image1View.setVisibility(View.INVISIBLE);
                holder.image2View.setVisibility(View.INVISIBLE);
                holder.image3View.setVisibility(View.INVISIBLE);

                holder.imageContainer.setVisibility(View.GONE);
            }
        }
    }

    public void setZanListener(ZanListener zanListener) {
        this.zanListener = zanListener;
    }

    /**
     * Called with the tapped post and its list position, after the like area has been disabled.
     */
    public interface ZanListener {
        void clickZan(BillShowEntity entity,int position);
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    public class BillViewHolder {
        LinearLayout zanContainer;
        LinearLayout tellCountContainer;
        ImageView headView;
        TextView nameView;
        ImageView certView;
        ImageView levelView;
        TextView dateView;
        TextView contentView;
        LinearLayout imageContainer;
        ImageView image1View;
        ImageView image2View;
        ImageView image3View;
        ImageView zanView;
        TextView zanCountView;
        TextView tellCountView;
        ImageView tellView;
        ImageView topView;
        TextView hitsCountView;
        ImageView hitsView;
        public BillViewHolder(View convertView) {
            zanContainer = (LinearLayout)convertView.findViewById(R.id.h2_shared_item_zan_ctn); // 赞容器
            tellCountContainer = (LinearLayout)convertView.findViewById(R.id.h2_shared_item_tellcount_ctn);
            headView = (ImageView)convertView.findViewById(R.id.h2_shared_item_head); // 头像
            nameView = (TextView)convertView.findViewById(R.id.h2_shared_item_name); // 用户名
            certView = (ImageView)convertView.findViewById(R.id.h2_shared_item_renzheng); // 用户实名认证
            levelView = (ImageView)convertView.findViewById(R.id.h2_shared_item_level); // 用户等级图标
            dateView = (TextView)convertView.findViewById(R.id.h2_shared_item_date); //添加时间
            contentView = (TextView)convertView.findViewById(R.id.h2_shared_item_content); // 内容
            imageContainer = (LinearLayout)convertView.findViewById(R.id.h2_shared_item_image_container); // 图片容器
            zanView = (ImageView)convertView.findViewById(R.id.h2_shared_item_zan); // 赞图标
            zanCountView = (TextView)convertView.findViewById(R.id.h2_shared_item_zancount); // 赞数
            tellCountView = (TextView)convertView.findViewById(R.id.h2_shared_item_tellcount); // 回复数
            tellView = (ImageView)convertView.findViewById(R.id.h2_shared_item_tell); // 回复图标
            topView = (ImageView)convertView.findViewById(R.id.h2_shared_item_top); // 置顶图标
            hitsCountView = (TextView)convertView.findViewById(R.id.h2_shared_item_hitscount); // 浏览数
            hitsView = (ImageView)convertView.findViewById(R.id.h2_shared_item_hits); // 浏览图标
            image1View = (ImageView)convertView.findViewById(R.id.h2_shared_item_image1); // 晒单图片
            image2View = (ImageView)convertView.findViewById(R.id.h2_shared_item_image2);
            image3View = (ImageView)convertView.findViewById(R.id.h2_shared_item_image3);
        }
    }
}
