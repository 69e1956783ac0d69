/*
 * A search box widget that inflates an edit field, a delete button and a result-info area, and
 * reports the query text to one OnSearchChangeListener. With autoSearch on, each text change
 * reaches the listener through afterTextChanged; with it off, the listener is reached only through
 * performSearch, which the keyboard action, clear() and outside callers trigger. Either way,
 * afterTextChanged shows or hides the delete button and, when showInfo is set, the info group,
 * depending on whether the text is empty. setSearchContentWithoutSearch sets text silently by
 * detaching the listener while setText runs.
 */
package blueprint.capture.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.blueprint.util.SystemServiceFactory;

/**
 * 搜索控件
 *
 */

public class SearchView
    extends LinearLayout
    implements TextWatcher
{

    public final Context context;

    public View button;
    public View deleteButton;
    public EditText editText;


    public boolean autoSearch = true;

    public boolean showInfo;
    public ViewGroup resultInfoGroup;
    public OnSearchChangeListener searchChangeListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

        // initViews must run first because setAutoSearch and setShowInfo below touch editText and
        // resultInfoGroup; both attributes default to true when absent from the layout.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BpMapSearchView);
        this.setAutoSearch(ta.getBoolean(R.styleable.BpMapSearchView_autoSearch, true));
        this.setShowInfo(ta.getBoolean(R.styleable.BpMapSearchView_showInfo, true));
        ta.recycle();
    }

    /**
     * Empties the field; with autoSearch on the text change notifies the listener, otherwise
     * clear() does.
     */
    public void clear() {
        editText.setText("");
        if (!this.autoSearch) {
            performSearch();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text hides the delete button and, if showInfo, the info group; any other text
        // shows them, so text set through setSearchContentWithoutSearch updates them too.
        if (s.length() == 0) {
            if (this.showInfo) {
                resultInfoGroup.setVisibility(GONE);
            }
            deleteButton.setVisibility(GONE);
        } else {
            if (this.showInfo) {
                resultInfoGroup.setVisibility(VISIBLE);
            }
            deleteButton.setVisibility(VISIBLE);
        }

        if (this.autoSearch && searchChangeListener != null) {
            searchChangeListener.onSearchContentChanged(s.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void initViews() {
        inflate(context, R.layout.bp_map_item_search, this);

        editText = (EditText) findViewById(R.id.find_et);
        button = findViewById(R.id.select_ok_bn);
        deleteButton = findViewById(R.id.v_delete);
        resultInfoGroup = (ViewGroup) findViewById(R.id.vg_result_information);

        deleteButton.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        editText.addTextChangedListener(this);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft-keyboard action arrives with a null event, while key events come as
                // separate down and up events; acting only on null or ACTION_DOWN runs one search
                // per press, and returning true consumes the action either way.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitSearch();
                }
                return true;
            }
        });

    }

    /**
     * Notifies the listener with the current text whatever autoSearch is, then hides the keyboard
     * only if the input method reports itself active.
     */
    public void performSearch() {
        if (searchChangeListener != null)
            searchChangeListener.onSearchContentChanged(editText.getEditableText().toString());
        InputMethodManager imm = SystemServiceFactory.getInputMethodManager();
        if (imm.isActive()) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    public void submitSearch() {
        InputMethodManager imm = SystemServiceFactory.getInputMethodManager();
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        performSearch();
    }

    public View getButton() {
        return button;
    }

    public String getSearchContent() {
        return editText.getText().toString();
    }

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
        // Options are reset to 0 first so that switching back to autoSearch drops the search
        // action set for manual mode.
        editText.setImeOptions(0);
        if (!this.autoSearch) {
            editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        }
    }

    public void setETHint(CharSequence charSequence) {
        editText.setHint(charSequence);
    }

    public void setOnSearchChangeListener(OnSearchChangeListener searchChangeListener) {
        this.searchChangeListener = searchChangeListener;
    }

    /**
     * Only the right padding of the background view changes; the other three sides keep their
     * current values.
     */
    public void setPaddingRight(int offset) {
        View bg = findViewById(R.id.background);
        bg.setPadding(bg.getPaddingLeft(),
                bg.getPaddingTop(),
                offset,
                bg.getPaddingBottom());
    }

    public void setSearchContentWithoutSearch(String content) {
        // With the listener detached, afterTextChanged still updates visibility but notifies no
        // one; a null content becomes empty, and the caret moves to the end of the new text.
        OnSearchChangeListener searchChangeListener = this.searchChangeListener;
        this.searchChangeListener = null;

        if (content == null) {
            content = "";
        }

        editText.setText(content);
        editText.setSelection(content.length());

        this.searchChangeListener = searchChangeListener;
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
        // Turning showInfo on does not show the group immediately; it becomes visible on the next
        // non-empty text change.
        if (!showInfo) {
            resultInfoGroup.setVisibility(GONE);
        }
    }

    public interface OnSearchChangeListener {

        void onSearchContentChanged(String content);
    }

    public enum State {
        NOMAL, SEARCH
    }
}
