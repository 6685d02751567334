/*
 * Lays out up to nine image URLs in a view group. In normal mode a single image fills the width at
 * half height; otherwise the images sit in a grid at most three wide. setUrlList copies the list,
 * appends a "#" add tile in edit mode (type 1), and posts rebuildChildren. rebuildChildren clears
 * the children, sizes the container through its LayoutParams, and places each child by calling
 * layout() itself with the width recorded in onLayout. Image taps go to OnImageClickListener; the
 * add tile and the per-image delete buttons go to OnEditStateClickListener.
 */
package com.zendanix.doit.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendanix.meirizuodao.R;
import com.sm.lib.image.ImageLoader;
import com.sm.lib.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 九宫格图片布局
 */
public class NineGridImageLayout extends ViewGroup {

    private Context context;

    /**
     * Set by computeGrid and read by getCellPosition and updateLayoutHeight, so computeGrid must
     * run first in each rebuild.
     */
    private int rowCount, columnCount;
    private float spacing;    //图片间距
    private int width;        //容器宽
    /**
     * Side of one grid cell: the width minus two gaps, split three ways. A width of 300 with
     * spacing 12 gives 92.
     */
    private int itemSize;
    private boolean layoutPending;

    private OnImageClickListener imageClickListener;
    private OnEditStateClickListener editStateListener;

    private int type;   //0正常，1编辑

    /**
     * Entries are image URLs plus, in edit mode, a trailing "#" that stands for the add tile.
     */
    private List<String> urls = new ArrayList<>();

    public NineGridImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        spacing = context.getResources().getDimension(R.dimen.item_padding_4dp);

        // urls is still empty here, so the view starts hidden until setUrlList supplies entries.
        if (countItems(urls) == 0) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
    }

    public void setOnImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }
    public void setOnEditStateClickListener(OnEditStateClickListener editListener) {
        this.editStateListener = editListener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setUrlList(List<String> urlList) {
        urls.clear();
        urls.addAll(urlList);
        // The add tile is appended only if type is already 1, so setType must be called before
        // this.
        if (type == 1) {
            urls.add("#");
        }
        if (countItems(urls) == 0) {
            this.setVisibility(View.GONE);
            return;
        } else {
            this.setVisibility(View.VISIBLE);
        }
        // layoutPending is never set to true, so this always posts a rebuild.
        if (!layoutPending) {
            scheduleRebuild();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // onLayout places no children; it only records width and itemSize, which the posted
        // rebuild reads later.
        width = r - l;
        itemSize = (int) ((width - 2 * spacing) / 3);
        if (layoutPending) {
            scheduleRebuild();
            layoutPending = false;
        }
    }

    /**
     * 重建子视图
     */
    public void scheduleRebuild() {
        // post puts the rebuild on the UI thread's message queue, so it runs after the current
        // call returns rather than inside it.
        post(new TimerTask() {
            @Override public void run() {
                rebuildChildren();
            }
        });
    }

    /**
     * 展示的图片数量，最多9个
     */
    private int countItems(List<String> urlList) {
        if (urlList == null) {
            return 0;
        }

        int imageCount = urlList.size();
        // Caps the count at nine. In edit mode with nine URLs, the "#" entry is the tenth and is
        // not shown.
        return imageCount <= 9 ? imageCount : 9;
    }

    private void rebuildChildren() {
        removeAllViews();
        int imageCount = countItems(urls);
        if (imageCount > 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE); //图片为0不展示
            return;
        }

        /**
         * 只有一张图片时，占满宽度
         */
        if (imageCount == 1 && type == 0) {
            // Reached only with exactly one entry in normal mode. In edit mode a lone "#" tile
            // still goes through the grid path as one column.
            String url = urls.get(0);
            ImageView iv = createImageView(0, url);
            // The height is half the width: with width 300 the image is laid out 300 by 150 and
            // the container height becomes 150.
            int h = width / 2;
            iv.layout(0, 0, width, h);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = h;
            setLayoutParams(params);
            addView(iv);
            loadImage(0, iv, url);
        } else {
            computeGrid(imageCount);
            updateLayoutHeight();
            for (int i = 0; i < imageCount; i++) {
                String url = urls.get(i);
                addGridItem(i, url);
            }
        }
    }

    private void addGridItem(final int position, final String url) {
        final SquareImageView iv = createSquareImage(position, url);
        int childSize = (int) ((width - 2 * spacing) / 3);
        int[] cellPos = getCellPosition(position);
        // Example: position 4 in three columns is row 1, column 1. With cell 92 and spacing 12
        // that gives left 104, top 104, right and bottom 196.
        int left = (int) ((childSize + spacing) * cellPos[1]);
        int top = (int) ((childSize + spacing) * cellPos[0]);
        int right = left + childSize;
        int bottom = top + childSize;
        iv.layout(left, top, right, bottom);
        addView(iv);

        //编辑模式下添加删除按钮
        if (type == 1 && !"#".equals(url)) {
            // The "#" tile gets no delete button.
            ImageView deleteView = createDeleteButton(top, right, position);
            // Added after its image, so it draws on top of it.
            addView(deleteView);
        }
        loadImage(position, iv, url);
    }

    /**
     * 编辑模式下的删除按钮
     */
    private ImageView createDeleteButton(final int top, final int right, final int position) {
        ImageView deleteView = new ImageView(getContext());
        deleteView.setImageResource(R.drawable.ic_circle_del);
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeResource(
                getResources(),
                R.drawable.ic_circle_del,
                options);
        int deleteWidth = options.outWidth;
        int deleteHeight = options.outHeight;
        // The button takes the pixel size of the decoded drawable and sits flush with the cell's
        // top-right corner.
        deleteView.layout(right - deleteWidth, top, right, top + deleteHeight);

        deleteView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // position was captured when this button was built. Rebuilding recreates every
                // button, so the indexes stay aligned with urls. The listener is told only after
                // the list and children are updated.
                urls.remove(position);
                rebuildChildren();

                if (editStateListener != null) {
                    editStateListener.onDeleteClick(position);
                }
            }
        });
        return deleteView;
    }

    /**
     * The index is row-major: position = column + columnCount * row.
     */
    private int[] getCellPosition(int position) {
        int[] pos = new int[2];
        // Scans every cell for the row-major index; a position outside rowCount by columnCount
        // leaves the default {0, 0}. With three columns, position 5 gives row 1, column 2.
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                int index = col + (columnCount * row);
                if (index == position) {
                    pos[0] = row;
                    pos[1] = col;
                }
            }
        }
        return pos;
    }

    /**
     * 更新布局高度
     */
    private void updateLayoutHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Rows of itemSize plus one gap between each pair: two rows of 92 with spacing 12 give
        // 196.
        int totalHeight = (int) (itemSize * rowCount + spacing * (rowCount - 1));
        params.height = totalHeight;
        setLayoutParams(params);
    }

    /**
     * 计算行数和列数
     */
    private void computeGrid(int imageCount) {
        //几行
        rowCount = (imageCount - 1) / 3 + 1;
        // Rows: 1 to 3 images give 1, 4 to 6 give 2, 7 to 9 give 3. Columns equal the count for
        // one or two images and are 3 from three on.
        if (imageCount < 3) {
            columnCount = imageCount % 3; //几列
        } else {
            columnCount = 3;
        }
    }

    /**
     * 创建ImageView
     */
    private SquareImageView createSquareImage(final int position, final String url) {
        SquareImageView iv = new SquareImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the "#" tile reports onAddClick with its index, which is the number
                // of real images before it. Every other tile reports onImageClick with its URL.
                if (type == 1 && "#".equals(url)) {
                    if (editStateListener != null) {
                        editStateListener.onAddClick(position);
                    }
                } else {
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(position, url, iv);
                    }
                }
            }
        });
        return iv;
    }

    /**
     * 创建ImageView
     */
    private ImageView createImageView(final int position, final String url) {
        AppCompatImageView iv = new AppCompatImageView(context);
        // Used only by the single-image path. FIT_START scales the whole image in and aligns it to
        // the start edge instead of cropping.
        iv.setScaleType(ImageView.ScaleType.FIT_START);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1 && "#".equals(url)) {
                    if (editStateListener != null) {
                        editStateListener.onAddClick(position);
                    }
                } else {
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(position, url, iv);
                    }
                }
            }
        });
        return iv;
    }

    /**
     * 加载图片
     */
    protected void loadImage(int index, ImageView imageView, String url) {
        // The "#" entry shows the upload icon on a gray background instead of loading anything.
        // Real URLs go to ImageLoader with ic_logo_gray for both drawable arguments.
        if ("#".equals(url)) {
            imageView.setImageResource(R.drawable.btn_upload);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundResource(R.drawable.gray_circle_bg);
        } else {
            ImageLoader.loadImageNoFade(getContext(), url, imageView, R.drawable.ic_logo_gray, R.drawable.ic_logo_gray);
        }
    }

    /**
     * 图片点击监听
     */
    public interface OnImageClickListener {
        /**
         * @param index     图片位置
         * @param url       图片地址
         * @param imageView 被点击的图片
         */
        void onImageClick(int index, String url, ImageView imageView);
    }

    /**
     * 编辑模式下监听
     */
    public interface OnEditStateClickListener {
        /**
         * onDeleteClick arrives after urls and the children are rebuilt, so the index refers to
         * the list as it was before removal.
         */
        void onAddClick(int index);
        void onDeleteClick(int index);
    }
}
