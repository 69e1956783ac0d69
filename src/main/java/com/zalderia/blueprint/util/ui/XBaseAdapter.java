/*
 * Adapter base that applies the view-holder pattern. getView creates a holder only when no view is
 * being recycled and stores it as the view's tag; on reuse it reads the holder back from the tag,
 * then hands it to bindView. Subclasses supply holder creation and binding.
 */
package com.zalderia.blueprint.util.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class XBaseAdapter<T extends XBaseAdapter.XViewHolder> extends BaseAdapter {

    public static class XViewHolder {
        /**
         * 界面
         */
        public View itemView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        XViewHolder holder = null;
        if (convertView == null) {
            holder = createViewHolder(parent, getItemViewType(position));
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            // A recycled view that carries no tag yields a null holder, which triggers the
            // exception below.
            holder = (XViewHolder) convertView.getTag();
        }
        if (holder == null) {
            throw new IllegalStateException("view holder should not be null!!!");
        }
        bindView((T) holder, position);
        return convertView;
    }

    /**
     * 新建视图容器
     */
    public abstract T createViewHolder(ViewGroup parent, int type);

    /**
     * 绑定视图容器数据
     */
    public abstract void bindView(T holder, int position);

}
