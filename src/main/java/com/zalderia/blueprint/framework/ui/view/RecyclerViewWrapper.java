/*
 * A RecyclerView that switches visibility with an optional empty view whenever its adapter's data
 * changes, and can report when the last item comes into view. setAdapter moves one data observer
 * from the old adapter to the new one, and that observer calls checkEmptyState on every change
 * notification. The onLoadMore trigger lives in the public scrollListener field and takes effect
 * only once it is added with addOnScrollListener.
 */
package com.zalderia.blueprint.framework.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewWrapper extends RecyclerView{

    public AdapterDataObserver dataObserver;
    public View emptyView;
    public LoadScrollListener loadScrollListener;

    public RecyclerViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The observer must exist before any setAdapter call, since setAdapter registers it.
        initDataObserver();
    }


    public final void checkEmptyState(){
        // A null adapter counts as empty, just like an adapter with zero items.
        setEmptyVisible(getAdapter() == null || getAdapter().getItemCount() == 0);
    }

    public final void initDataObserver(){
        dataObserver = createDataObserver();
    }

    /**
     * Subclasses may override this to supply another observer. It runs from the constructor,
     * before subclass fields are initialised.
     */
    public AdapterDataObserver createDataObserver() {
        return new WrapperDataObserver();
    }

    public final void setEmptyVisible(boolean emptyVisible){
        // Without an empty view the list stays visible even when empty; with one, exactly one of
        // the two is shown.
        if(emptyVisible){
            if(emptyView != null){
                emptyView.setVisibility(VISIBLE);
                setVisibility(GONE);
            }else{
                setVisibility(VISIBLE);
            }
        }else{
            if(emptyView != null){
                emptyView.setVisibility(GONE);
            }
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering from the outgoing adapter keeps it from driving empty-state updates after
        // it is replaced.
        if(getAdapter() != null){
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if(getAdapter() != null){
            getAdapter().registerAdapterDataObserver(dataObserver);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * atBottom acts as a latch, so onLoadMore fires once per arrival at the last adapter position.
     * It re-arms only when the last attached child is no longer that position.
     */
    public OnScrollListener scrollListener = new OnScrollListener() {

        public boolean atBottom = false;
        public boolean scrolled = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if(!scrolled){
                scrolled = true;
            }
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            // Nothing is laid out yet, so there is no last child to inspect.
            if(recyclerView.getChildCount() == 0)return;
            View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            if(lastView == null) return;
            int lastViewPos = recyclerView.getChildAdapterPosition(lastView);
            // Example with 20 items: when position 19 becomes the last child, onLoadMore fires
            // once. Further scrolls while 19 stays last do nothing. Scrolling back until another
            // position is last clears the latch, and so does the item count growing to 40.
            if(!atBottom && lastViewPos == recyclerView.getAdapter().getItemCount() - 1) {
                atBottom = true;
                if(loadScrollListener != null) {
                    loadScrollListener.onLoadMore();
                }
            } else if(lastViewPos != recyclerView.getAdapter().getItemCount() - 1) {
                atBottom = false;
            }
        }
    };
    
    public void setLoadScrollListener(LoadScrollListener loadScrollListener){
        this.loadScrollListener = loadScrollListener;
    }
    public interface LoadScrollListener{
        void onLoadMore();
    }

    /**
     * 当Adapter数据变化的时候，对列表变为空的状态进行处理
     */
    public class WrapperDataObserver extends AdapterDataObserver{

        /**
         * Every kind of notification re-checks emptiness, including range changes that keep the
         * count the same.
         */
        @Override
        public void onChanged() {
            super.onChanged();
            checkEmptyState();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            checkEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            checkEmptyState();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            checkEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            checkEmptyState();
        }
    }

}
