/*
 * Binds DynamicsItem rows into card views for a RecyclerView built on HeaderFooterAdapter. Each
 * bind fills the text fields and avatar, and gives the image URLs to a nine-grid layout. It also
 * builds a like bar and one inflated view per comment, and sets the like icon from the logged-in
 * user's id. User actions are not handled here; each is forwarded to the single
 * OnDynamicsActionListener. Comment metadata travels in view tags that the listener must read back
 * with the same keys.
 */
package com.zendanix.doit.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.widget.NineGridImageLayout;
import com.zendanix.meirizuodao.R;
import com.sm.lib.adapter.HeaderFooterAdapter;
import com.sm.lib.image.ImageLoader;
import com.sm.lib.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表
 */
public class DynamicsAdapter extends HeaderFooterAdapter {
    /**
     * Optional. Every click handler checks it for null when the click happens, so it may be set
     * after rows are bound.
     */
    private OnDynamicsActionListener listener;

    public DynamicsAdapter(Activity activity, List<Item> dataList) {
        super(activity, dataList);
    }

    @Override
    protected ItemViewHolder createItemViewHolder(View itemView) {
        return new DynamicsViewHolder(itemView);
    }

    public void setOnDynamicsActionListener(OnDynamicsActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindItem(Item item, RecyclerView.ViewHolder holder, final int position) {
        // Rows whose item is not a DynamicsItem are left untouched.
        if (!(item instanceof DynamicsItem)) {
            return;
        }
        final DynamicsItem dynamicsItem = (DynamicsItem) item;
        final DynamicsViewHolder viewHolder = (DynamicsViewHolder) holder;
        viewHolder.nameView.setText(dynamicsItem.name);
        viewHolder.contentView.setText(dynamicsItem.content);
        viewHolder.dateView.setText(dynamicsItem.date);
        viewHolder.persistDayView.setText(dynamicsItem.persistDay);
        // Visibility is set in both branches because holders are recycled. A GONE left over from
        // an earlier row would otherwise stick.
        if (TextUtils.isEmpty(dynamicsItem.position)) {
            viewHolder.positionView.setVisibility(View.GONE);
        } else {
            viewHolder.positionView.setText(dynamicsItem.position);
            viewHolder.positionView.setVisibility(View.VISIBLE);
        }
        ImageLoader.loadImage(activity.getApplicationContext(), dynamicsItem.avatarUrl, viewHolder.avatarView,
                R.drawable.ic_habit_default_icon, R.drawable.ic_habit_default_icon);
        viewHolder.imageArea.setUrlList(dynamicsItem.imageUrls);
        viewHolder.imageArea.setOnImageClickListener(new NineGridImageLayout.OnImageClickListener() {
            @Override
            public void onImageClick(int position, String url, ImageView imageView) {
                // The position here is the tapped image's index in the grid, and it shadows the
                // adapter position. The raw cast requires imageUrls to be an ArrayList.
                ARouter.getInstance().build("/image/preview")
                        .withStringArrayList("imageList", (ArrayList) dynamicsItem.imageUrls)
                        .withInt("position", position)
                        .navigation();
            }
        });

        // 只有存在点赞或评论时才显示交互区
        if ((dynamicsItem.likes != null && dynamicsItem.likes.size() != 0)
                || (dynamicsItem.comments != null && dynamicsItem.comments.size() != 0)) {
            // Builds a comma-separated list of the listed users' names. A null userName is
            // appended as the text "null".
            if (dynamicsItem.likes != null && dynamicsItem.likes.size() > 0) {
                int likeSize = dynamicsItem.likes.size();
                StringBuilder likeListBuilder = new StringBuilder();
                for (int index = 0; index < likeSize; index++) {
                    likeListBuilder.append(dynamicsItem.likes.get(index).userName + ", ");
                }
                // 去掉最后一个逗号和空格
                if (likeListBuilder.length() > 2) {
                    // Each entry appends ", ", so any non-empty list passes the length check. The
                    // two deletions strip the trailing comma and space: "A, B, " becomes "A, B".
                    likeListBuilder.deleteCharAt(likeListBuilder.length() - 1);
                    likeListBuilder.deleteCharAt(likeListBuilder.length() - 1);
                }
                // 点赞总数多于列表中的用户数时，追加“等”的提示
                if (dynamicsItem.likeCount > likeSize) {
                    // likeCount is the total, while likes holds only the listed users. With
                    // likeCount 10 and 3 listed, a suffix is formatted with 3 and a pronoun. The
                    // pronoun is dynamics_you when the post is mine, otherwise dynamics_he.
                    String you = activity.getString(R.string.dynamics_he);
                    if (dynamicsItem.mine) {
                        you = activity.getString(R.string.dynamics_you);
                    }
                    likeListBuilder.append(activity.getString(R.string.dynamics_like_user_and_so_on, likeSize, you));
                }
                viewHolder.likeBarView.setText(likeListBuilder.toString());
                viewHolder.likeBarView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.likeBarView.setVisibility(View.GONE);
            }
            // Cleared on every bind because holders are recycled. Without this, comment views from
            // earlier rows would pile up.
            viewHolder.commentArea.removeAllViews();
            if (dynamicsItem.comments != null && dynamicsItem.comments.size() > 0) {
                addCommentViews(viewHolder.commentArea, dynamicsItem.comments, dynamicsItem);
            }
            viewHolder.interactiveArea.setVisibility(View.VISIBLE);
        } else {
            viewHolder.interactiveArea.setVisibility(View.GONE);
        }
        // The like icon's state comes from whether the logged-in user's id appears in the likes
        // list, not from the mine flag. Null entries are skipped.
        boolean liked = false;
        if (dynamicsItem.likes != null) {
            for (LikeUser like : dynamicsItem.likes) {
                // LoginManager.getUserId() must not be null here, since equals is called on it.
                if (like != null && LoginManager.getUserId().equals(like.userId)) {
                    liked = true;
                }
            }
        }
        final ImageView likeView = viewHolder.likeView;
        if (liked) {
            likeView.setImageResource(R.drawable.ic_like);
            // The tag records the liked state, 1 or 0, on the view passed to onLikeClick, so the
            // listener can read the current state from it.
            likeView.setTag(1);
        } else {
            likeView.setImageResource(R.drawable.ic_unlike);
            likeView.setTag(0);
        }
        // A new listener is set on every bind, replacing the previous row's one. It captures this
        // bind's position.
        likeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onLikeClick(likeView, position);
                }
            }
        });

        final ImageView commentView = viewHolder.commentView;
        commentView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onCommentIconClick(commentView, position);
                }
            }
        });
    }

    /**
     * Inflates one TextView per comment into the layout passed in, which is the card's comment
     * area. Tags keyed by string resource ids, used here only as unique keys, hold the comment id,
     * the post's and comment's mine flags, the dynamic id, the habit id and the commenter name.
     */
    private void addCommentViews(LinearLayout interactiveArea, List<CommentItem> commentItems, final DynamicsItem dynamicsItem) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // getDimension returns pixels as a float. The cast truncates it toward zero.
        int paddingVert = (int) activity.getResources().getDimension(R.dimen.item_padding_4dp);
        for (final CommentItem item : commentItems) {
            final TextView commentView = (TextView) inflater.inflate(R.layout.item_comment, interactiveArea, false);
            commentView.setPadding(0, paddingVert, 0, paddingVert);
            commentView.setTag(R.string.appbar_scrolling_view_behavior, item.id);
            commentView.setTag(R.string.button_confirm, dynamicsItem.mine);
            commentView.setTag(R.string.app_name, item.mine);
            commentView.setTag(R.string.bored_pass, dynamicsItem.dynamicId);
            commentView.setTag(R.string.bottom_sheet_behavior, dynamicsItem.habitId);
            commentView.setTag(R.string.button_cancel, item.userName);
            commentView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Plain clicks are forwarded only for comments that are not the user's own.
                    // The tag is unboxed, so it must hold a Boolean as set above.
                    if (!(boolean) v.getTag(R.string.app_name) && listener != null) {
                        listener.onCommentClick(commentView);
                    }
                }
            });
            commentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long click is passed on only when the post is the user's own or the
                    // comment is the user's own.
                    boolean postMine = (boolean) v.getTag(R.string.button_confirm);
                    boolean mine = (boolean) v.getTag(R.string.app_name);
                    if ((postMine || mine) && listener != null) {
                        listener.onCommentLongClick(commentView);
                    }
                    // Returns false even after forwarding, so the long click is reported as not
                    // consumed.
                    return false;
                }
            });
            interactiveArea.addView(commentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (TextUtils.isEmpty(item.replyName)) { // 如果是评论动态
                // User text is HTML-escaped before being formatted and parsed by Html.fromHtml.
                // Markup typed by users therefore shows as literal characters rather than styling.
                commentView.setText(Html.fromHtml(activity.getString(R.string.dynamics_comment,
                        htmlText(item.userName), htmlText(item.content))));
            } else {
                commentView.setText(Html.fromHtml(activity.getString(R.string.dynamics_reply_comment,
                        htmlText(item.userName), htmlText(item.replyName), htmlText(item.content))));
            }
        }
    }

    /**
     * String.valueOf turns null into "null", so htmlEncode never receives null. For example, "a<b"
     * becomes "a&lt;b".
     */
    private static String htmlText(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_dynamics_card;
    }

    /**
     * 动态信息
     */
    public static class DynamicsItem extends Item {
        public String habitId;
        public String dynamicId;
        public String name;
        public String avatarUrl;
        public String content;
        public String date;
        public String persistDay;
        public String position;

        /**
         * Given to the nine-grid layout. On an image tap it is sent to the preview route, which
         * needs it to be an ArrayList.
         */
        public List<String> imageUrls;
        /**
         * Users named in the like bar. The list may be shorter than likeCount.
         */
        public List<LikeUser> likes;
        /**
         * Total like count. When it exceeds likes.size(), the like bar gets a summary suffix.
         */
        public int likeCount;
        public List<CommentItem> comments;
        /**
         * True for the logged-in user's own post. It selects the pronoun in the like bar and
         * enables long clicks on all of the post's comments.
         */
        public boolean mine;
    }

    /**
     * userId is compared with the logged-in user's id to choose the like icon. userName is shown
     * in the like bar.
     */
    public static class LikeUser {
        public String userId;
        public String userName;
    }

    /**
     * An empty or null replyName selects the plain comment format; otherwise the reply format is
     * used. mine suppresses plain clicks and enables long clicks.
     */
    public static class CommentItem {
        public String id;
        public String content;
        public String replyName;
        public String userName;
        public String date;
        public boolean mine;
    }

    /**
     * The like and comment-icon callbacks receive the adapter position captured at bind time. The
     * comment callbacks receive only the comment view, whose tags carry the ids.
     */
    public interface OnDynamicsActionListener {
        void onLikeClick(View likeView, int position);

        void onCommentIconClick(View commentView, int position);

        void onCommentClick(View commentView);

        void onCommentLongClick(View commentView);
    }

    /**
     * Looks up every child view once per inflated card, so bindItem only assigns values.
     */
    private class DynamicsViewHolder extends ItemViewHolder {

        ImageView avatarView;
        ImageView likeView, commentView;
        TextView nameView, dateView, persistDayView, contentView, likeBarView, positionView;
        LinearLayout interactiveArea;
        LinearLayout commentArea;
        NineGridImageLayout imageArea;

        DynamicsViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_user_head_portrait);
            likeView = itemView.findViewById(R.id.iv_like);
            commentView = itemView.findViewById(R.id.iv_comment);
            nameView = itemView.findViewById(R.id.tv_name);
            dateView = itemView.findViewById(R.id.tv_date);
            persistDayView = itemView.findViewById(R.id.tv_persist_day);
            contentView = itemView.findViewById(R.id.tv_content);
            likeBarView = itemView.findViewById(R.id.tv_like_bar);
            positionView = itemView.findViewById(R.id.tv_position);
            interactiveArea = itemView.findViewById(R.id.ll_interactive_area);
            commentArea = itemView.findViewById(R.id.ll_comment_area);
            imageArea = itemView.findViewById(R.id.ng_image_area);
        }
    }
}
