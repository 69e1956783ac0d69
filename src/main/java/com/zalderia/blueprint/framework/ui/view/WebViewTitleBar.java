/*
 * Title bar whose left image is set to a close icon at construction. Its inherited left text view
 * serves as an optional previous-page button, and callers control its visibility and click
 * listener.
 */
package com.zalderia.blueprint.framework.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.uibase.TitleBarView;

/**
 * 实现页面左侧保留上一页功能
 */
public class WebViewTitleBar extends TitleBarView {

    public WebViewTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLeftCloseButton();
    }

    public WebViewTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLeftCloseButton();
    }

    private void initLeftCloseButton(){
        // Cast without a null check, so the inherited layout must contain this id as an ImageView.
        ImageView imageView = (ImageView) this.findViewById(R.id.bp_titlebarview_left_image);
        imageView.setImageResource(R.drawable.bp_btn_close);
    }

    public void showPreviousPageButton(){
        leftText.setText(R.string.bp_previous_page);
        leftText.setVisibility(VISIBLE);
    }

    public void setPreviousPageOnClickListener(View.OnClickListener listener){
        leftText.setOnClickListener(listener);
    }
    
    public void setPreviousPageVisible(boolean isVisiable){
        if(isVisiable){
            showPreviousPageButton();
        }else{
            // GONE rather than INVISIBLE, so the hidden text takes no space in the bar.
            leftText.setVisibility(GONE);                    
        }
    }
}
