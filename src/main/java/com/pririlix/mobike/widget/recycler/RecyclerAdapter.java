/*
 * Adapts a list of T to a RecyclerView, with an optional top view at position 0, a trailing
 * load-more row while hasMore is true, and single-row empty and error screens chosen by mState. An
 * adapter position is the top count plus a data index. Most methods take adapter positions, but
 * add(int, T) takes a data index. mState is recomputed only when notifyDataSetChanged reaches the
 * registered observer. The host answers OnLoadMoreListener requests by calling onLoadSuccess or
 * onLoadError, which update data, hasMore and page, send the matching notifications and finish the
 * shared LoadingView. Subclasses bind rows in convert.
 */
package com.pririlix.mobike.widget.recycler;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririlix.mobike.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 封装刷新加载，添加，修改
 *
 * @see BaseViewHolder
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Types above this value take the whole row in a grid through GridSpanLookup; all four
     * internal types below are above it.
     */
    public static final int NORMAL = 999;
    private final int EMPTY = 1001;
    private final int ERROR = 1002;
    private final int LoadingMore = 1003;
    private final int TopViewType = 1004;
    /**
     * NORMAL, EMPTY or ERROR. In EMPTY and ERROR the list shows one row after the top view instead
     * of data.
     */
    private int mState = NORMAL;
    /**
     * 初始未加载更多,新拉取数据后若存在更多置hasMore为true，设置请求更多监听后可在未拉取前设置hasMore值
     */
    private boolean hasMore = false;

    private CharSequence emptyText = null;
    private int emptyDrawable;

    protected Context mContext;

    private boolean horizontal;

    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    protected int mLayoutResId;
    /**
     * 空视图布局文件
     */
    protected int mEmptyRes;

    private View mEmptyView;

    private View mTopView;

    private LoadingView mLoadingView;
    /**
     * The next page to request: onLoadSuccess resets it to 2 after a fresh load and adds 1 after
     * each append.
     */
    private int page = 1;
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            notifyItemChanged(getItemCount() - 1);
        }
    };

    public void setOnLoadMoreListener(OnLoadMoreListener requestLoadMoreListener) {
        this.mRequestLoadMoreListener = requestLoadMoreListener;
    }

    private OnLoadMoreListener mRequestLoadMoreListener;

    public RecyclerAdapter(Context context) {
        this(context, null);
    }

    public RecyclerAdapter(Context context, List<T> data) {
        this(context, 0, data);
    }

    public RecyclerAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public RecyclerAdapter(Context context, int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        if (layoutResId != 0) {
            mLayoutResId = layoutResId;
        }

        this.mEmptyRes = R.layout.layout_def_empty;
        this.mLoadingView = new LoadingView();

        // Applies only on full refreshes: an empty list becomes EMPTY unless an error is being
        // shown, and any data restores NORMAL.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                if (mData.isEmpty()) {
                    mState = mState != ERROR ? EMPTY : ERROR;
                } else {
                    mState = NORMAL;
                }
            }
        });
        mChecked = new HashSet<>();
    }

    /**
     * 设置空视图布局文件
     */
    public void setEmptyResource(int res) {
        this.mEmptyRes = res;
    }

    /**
     * 设置空视图文件
     */
    public void setEmptyView(View view) {
        this.mEmptyView = view;
    }

    /**
     * 移除位置
     *
     * @param position 注意使用时加上置顶视图数量，参看getTopCount及getItem
     */
    public void remove(int position) {
        // Position 0 while a top view is set gives pos -1 and is ignored. Removing the last item
        // forces a full refresh so the observer switches to the empty view.
        int pos = position - getTopCount();
        if (pos >= 0) {
            mData.remove(pos);
            if (mData.isEmpty()) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(position);
            }

        }
    }

    /**
     * 添加
     */
    public void add(int position, T item) {
        mData.add(position, item);
        // The first item needs a full refresh so the observer can leave the EMPTY state.
        if (mData.size() == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(getTopCount() + position);
        }

    }

    public void add(T data) {
        mData.add(data);
        if (mData.size() == 1) {
            notifyDataSetChanged();
        } else {
            // Example: with a top view, adding a 4th item notifies position 1 + 4 - 1 = 4.
            notifyItemInserted(getTopCount() + mData.size() - 1);
        }
    }

    /**
     * 设置数据
     */
    public void setNewData(List<T> data) {
        // Keeps the caller's list itself as the backing list, unlike the constructors, which copy.
        // A load-more row appears only if a listener has already been set.
        mData = data;
        if (mRequestLoadMoreListener != null) {
            hasMore = true;
        }
        notifyDataSetChanged();
    }

    /**
     * 增加数据
     */
    public void addData(List<T> data) {
        // Like clear, this changes the list without notifying, so the caller must send the
        // matching notification.
        mData.addAll(data);
    }

    /**
     * 清除
     */
    public void clear() {
        mData.clear();
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        // Takes an adapter position and returns null for the top view, the loading row or any
        // index outside the data.
        if (mTopView != null) {
            position--;
        }
        return (position >= 0 && position < mData.size()) ? mData.get(position) : null;
    }

    /**
     * @param view 置顶视图
     */
    public void setTopView(View view) {
        mTopView = view;
    }

    @Override
    public int getItemCount() {
        int totalCount;
        if (mState == EMPTY || mState == ERROR) {
            totalCount = getTopCount() + 1;
        } else {
            // Example: a top view, 3 items and hasMore give 1 + 3 + 1 = 5 rows.
            totalCount = mData.size() + (hasMore ? 1 : 0) + getTopCount();
        }
        return totalCount;
    }

    /**
     * 置顶视图数量
     *
     * @return mTopView != null ? 1 : 0
     */
    public int getTopCount() {
        return mTopView == null ? 0 : 1;
    }

    /**
     * 列表数据个数
     *
     * @return mData.size()
     */
    public int getDataSize() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with a top view, 3 items and hasMore, position 4 becomes 3, which equals the
        // data size, so it is the loading row.
        if (mTopView != null) {
            if (position == 0) {
                return TopViewType;
            }
            position--;
        }

        if (mState != NORMAL) {
            return mState;
        } else {
            return hasMore && position == mData.size() ? LoadingMore : getDefItemViewType(position);
        }
    }

    /**
     * 供子类定制数据项的视图类型，注：大于999的类型在网格中占满整行
     */
    protected int getDefItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        if (viewType == TopViewType) {
            baseViewHolder = new BaseViewHolder(mContext, mTopView);
            // Not recyclable, because the one top view instance cannot be held by two holders.
            baseViewHolder.setIsRecyclable(false);
        } else {
            if (mState == NORMAL) {
                if (viewType == LoadingMore) {
                    baseViewHolder = getLoadingView(parent);

                } else {
                    baseViewHolder = onCreateItemViewHolder(parent, viewType);
                }
            }
            // 空视图
            else if (mState == EMPTY) {
                if (mEmptyView != null) {
                    baseViewHolder = new BaseViewHolder(mContext, mEmptyView);
                } else {
                    baseViewHolder = new BaseViewHolder(mContext, mLayoutInflater.inflate(mEmptyRes, parent, false));
                }
                baseViewHolder.setIsRecyclable(false);
            }
            // 加载错误视图
            else if (mState == ERROR) {
                // The error state reuses the shared loading footer, whose retry button is shown by
                // onLoadError.
                baseViewHolder = getLoadingView(parent);
                baseViewHolder.setIsRecyclable(false);
            }
        }
        return baseViewHolder;
    }

    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(mContext, mLayoutInflater.inflate(mLayoutResId, parent, false));
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case LoadingMore:
                onLoadMore(holder);
                break;
            case EMPTY:
                if (emptyText != null) {
                    holder.setText(R.id.empty_text, emptyText);
                }
                // A drawable id of 0 or below leaves the layout's own image in place.
                if (emptyDrawable > 0) {
                    holder.setImageResource(R.id.empty_photo, emptyDrawable);
                }
                break;
            case TopViewType:
                break;

            case ERROR:
                break;
            default:
                // getItem removes the top-view offset from the layout position before convert
                // receives the item.
                convert(holder, getItem(holder.getLayoutPosition()));
                break;
        }

    }

    private BaseViewHolder getLoadingView(ViewGroup parent) {
        // The footer is inflated only once, and every holder wraps that same view. Orientation and
        // the load-more listener must therefore be set before the first loading or error row is
        // created.
        if (mLoadingView.getView() == null) {
            int layoutRes = horizontal ? R.layout.layout_recycler_load_horizontal : R.layout.layout_recycler_load;
            View v = mLayoutInflater.inflate(layoutRes, parent, false);
            mLoadingView.setContent((ViewGroup) v, mRequestLoadMoreListener);
        }
        return new BaseViewHolder(mContext, mLoadingView.getView());
    }

    private void onLoadMore(RecyclerView.ViewHolder holder) {
        mLoadingView.onLoadMore();
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean more) {
        hasMore = more;
    }

    public void setOrientation(boolean horizontalScroll) {
        this.horizontal = horizontalScroll;
    }

    /**
     * 刷新数据显示，显示加载更多，存在更多数据
     *
     * @param data   加载data
     * @param fresh  true 重新刷新数据，false 添加数据
     * @param more true 存在更多数据，false 不存在更多数据
     */
    public void onLoadSuccess(List<T> data, boolean fresh, boolean more) {
        if (fresh) {
            mData.clear();
        }

        // Read after a fresh clear, so a refresh always takes the full-refresh branch; NORMAL is
        // then corrected by the observer to EMPTY if this page is empty.
        boolean startEmpty = mData.isEmpty();
        boolean startHasMore = hasMore;
        int preCount = getItemCount();
        mData.addAll(data);
        this.hasMore = more;
        if (startEmpty) {
            // A shown error gives way to the list, or to the empty view when this page is empty.
            mState = NORMAL;
            notifyDataSetChanged();
        } else if (data.isEmpty() && startHasMore != hasMore) {
            // Removes the old loading row, whose index now equals the new count, or adds one at the
            // end.
            if (hasMore) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        } else if (!data.isEmpty()) {
            if (hasMore) {
                if (startHasMore) {
                    // 插入到原加载更多项之前
                    notifyItemRangeInserted(preCount - 1, data.size());
                } else {
                    // 末尾新增加载更多项
                    notifyItemRangeInserted(preCount, data.size() + 1);
                }
            } else {
                // 可能存在原加载更多未发送成功，因此不hasMore确认加载更多需删除
                notifyItemRangeInserted(preCount - (startHasMore ? 1 : 0), data.size() - (startHasMore ? 1 : 0));
                // 刷新最后一项
                notifyItemChanged(getItemCount() - 1);
            }
        }
        // Only appends finish the footer request; a fresh load leaves it to the caller's refresh
        // flow.
        if (!fresh && mLoadingView.getView() != null) {
            mLoadingView.onLoadFinish(true);
        }
        setPage(fresh ? 2 : this.getPage() + 1);
    }

    /**
     * LoadMore请求失败，刷新视图加载失败/LoadMore
     */
    public void onLoadError() {
        // With no data the whole list becomes the error row, which the observer keeps because it
        // does not overwrite ERROR. Otherwise the footer shows retry.
        if (mData.isEmpty()) {
            // 刷新视图加载失败
            mState = ERROR;
            notifyDataSetChanged();
        } else if (mLoadingView.getView() != null) {
            mLoadingView.onLoadFinish(false);
        }
    }

    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    private boolean mRefreshing;

    public void setRefreshing(boolean refresh) {
        mRefreshing = refresh;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getItemOwnId(int position) {
        return position + "";
    }

    /**
     * 获取某个对象的位置
     */
    public int getItemIndex(T item) {
        // A missing item gives -1 plus the top count.
        return getData().indexOf(item) + getTopCount();
    }

    /**
     * 删除某个对象
     */
    public void removeItem(T item) {
        int pos = getItemIndex(item);
        // Skips items that are not found: with a top view a missing item gives 0, which is not
        // above 0; without one it gives -1.
        if (pos > getTopCount() - 1) {
            remove(pos);
        }
    }

    /**
     * 设置空视图中文字和图片
     */
    public void setEmptyInfo(CharSequence str, int drawable) {
        emptyDrawable = drawable;
        emptyText = str;
    }

    /**
     * 是否请求过 是否显示空页面
     */
    public boolean hasRequestData() {
        // False while only the error row is shown, because that state has no data.
        return mState == EMPTY || !mData.isEmpty();
    }

    public void recycle() {
        // Swaps in an uninflated LoadingView, so the next loading row inflates a new footer and
        // takes the current listener.
        this.mLoadingView = new LoadingView();
    }

    public interface OnLoadMoreListener {
        /**
         * 加载更多回调
         */
        void onLoadMoreRequested();

    }

    //check mode处理
    private boolean singleMode = true;//单选模式

    public void setCheckMode(boolean single) {
        singleMode = single;
    }

    protected Set<Integer> mChecked;

    /**
     * Stores positions in a set, so adding one twice or removing an absent one changes nothing.
     */
    public void setChecked(int position, boolean add) {
        if (add) {
            mChecked.add(position);
        } else {
            mChecked.remove(position);
        }
    }

    public Set<Integer> getChecked() {
        return mChecked;
    }

}
