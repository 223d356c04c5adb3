/*
 * Wraps a search input, a tips list and back, search and clear controls inflated from
 * search_layout, and reports user actions through an optional SearchViewListener. The text watcher
 * drives the list: any non-empty text shows the delete icon and the list, swaps in the
 * autocomplete adapter if one was given, and calls onRefreshAutoComplete so the host can refill
 * it. Empty text hides both and restores the hint adapter. A search starts from the keyboard's
 * search action or from start_search, calls onSearch with the current text and then hides the soft
 * keyboard. Adapters and listener may be set at any time after construction, and each listener
 * call is null-checked.
 */
package com.zalnetix.patient.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 自定义搜索框view。
 * 在使用时传入自定义的AutoComplete、历史记录/备选的适配器，会自动显示列表
 * 同时通过监听器回调“自动补全/列表过滤”、“搜索开始”和“返回”
 *
 */
public class CustomSearchView extends LinearLayout implements View.OnClickListener {

    //上下文
    private Context mContext;

    //控件
    @ViewInject(R.id.searchBox)
    private FrameLayout searchBox;// 搜索框视图
    @ViewInject(R.id.search_btn_back)
    private Button btnBack;// 返回按钮
    /**
     * Tapping this view starts a search the same way as the keyboard's search action.
     */
    @ViewInject(R.id.start_search)
    private TextView start_search;
    @ViewInject(R.id.search_et_input)
    private EditText etInput;// 搜索输入框
    @ViewInject(R.id.search_iv_delete)
    private ImageView ivDelete;// 删除内容按钮
    /**
     * Shows either the hint adapter or the autocomplete adapter; the text watcher decides which
     * one is attached.
     */
    @ViewInject(R.id.search_lv_tips)
    private ListView lvTips;// 提示列表

    //适配器
    private ArrayAdapter<String> mAutoCompleteAdapter;// 自动补全适配器
    private ArrayAdapter<String> mHintAdapter;// 提示适配器

    //相关事件监听器。
    private SearchViewListener mListener;

    /**
     * Only the XML-inflation constructor exists. The layout is inflated straight into this
     * LinearLayout, and injection must finish before initViews, which dereferences every injected
     * view.
     */
    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        View view = LayoutInflater.from(context).inflate(R.layout.search_layout, this);
        ViewUtils.inject(this, view);

        initViews();
    }

    /**
     * 初始化控件与事件监听器等
     */
    private void initViews() {
        /*
         * 设置提示列表的item点击事件，点击后将被点击文本写入搜索框，并隐藏列表
         */
        lvTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from whichever adapter is attached at click time, so hint and
                // autocomplete entries are handled alike.
                String text = lvTips.getAdapter().getItem(position).toString();
                // For non-empty text this fires the watcher, which shows lvTips again and may swap
                // adapters; for an empty item the watcher restores the hint adapter instead.
                etInput.setText(text);
                // 输入框的setText函数也会触发TextChangedListener。而在监听器中会设置lvTips的可见性
                // 此处置Gone的代码应该在最后，可以保证lvTips不可见。
                etInput.setSelection(text.length());
                lvTips.setVisibility(GONE);
            }
        });
        searchBox.setOnClickListener(this);// 点击搜索框
        ivDelete.setOnClickListener(this);// 删除输入框内容
        btnBack.setOnClickListener(this);// 返回按钮

        start_search.setOnClickListener(this);// 点击搜索按钮

        etInput.addTextChangedListener(new EditChangedListener());

        etInput.setOnClickListener(this);
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a search. Returning true for every actionId marks
                // all editor actions as handled, so the IME's default handling does not run for
                // any of them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    lvTips.setVisibility(GONE);
                    notifyStartSearching();
                }
                return true;
            }
        });
    }

    /**
     * 当点击搜索按钮时触发该方法
     */
    private void notifyStartSearching() {
        // With no listener the search text is dropped, but the keyboard is still hidden below.
        if (mListener != null)
            mListener.onSearch(etInput.getText().toString());
        //隐藏软键盘
        hideIME();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; etInput also routes its clicks here but has no case, so they do
        // nothing in this switch.
        switch (v.getId()){
            case R.id.search_btn_back:
                if (mListener != null)
                    mListener.onBack();
                break;
            case R.id.start_search:
                notifyStartSearching();
                break;
            case R.id.searchBox:
                // Shows the list with whatever adapter is attached, even when the input is empty.
                lvTips.setVisibility(VISIBLE);
                break;
            case R.id.search_iv_delete:
                // Clearing the text fires the watcher, which also hides the delete icon and lvTips
                // and restores the hint adapter.
                etInput.setText("");
                ivDelete.setVisibility(GONE);
                break;
        }
    }

    /**
     * The hint adapter is attached at once only while lvTips has no adapter; otherwise it is kept
     * and attached the next time the text becomes empty.
     */
    public void setTipsHintAdapter(ArrayAdapter<String> adapter) {
        mHintAdapter = adapter;
        if (lvTips.getAdapter() == null)
            lvTips.setAdapter(mHintAdapter);// 设置提示,设置适配器。
    }

    /**
     * Only stored; lvTips switches to it on the next change that leaves non-empty text.
     */
    public void setAutoCompleteAdapter(ArrayAdapter<String> adapter) {
        mAutoCompleteAdapter = adapter;
    }

    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence limitedString, int start,
                int before, int count) {
            // Any character, whitespace included, counts as non-empty.
            if (!"".equals(limitedString.toString())) {// 如果文本长度不为0
                ivDelete.setVisibility(VISIBLE);// 显示删除按钮

                lvTips.setVisibility(VISIBLE);

                // The reference check keeps the same adapter from being set again on every
                // keystroke, which would rebind the list each time.
                if (mAutoCompleteAdapter != null
                        && lvTips.getAdapter() != mAutoCompleteAdapter) {
                    // 如果存在自动补全适配器，并且临时适配器不是自动补全适配器
                    lvTips.setAdapter(mAutoCompleteAdapter);
                }
                // Called on every change that leaves text, after the adapter swap, so the host can
                // refill mAutoCompleteAdapter for the new string; the + "" turns the CharSequence
                // into a String.
                if (mListener != null)
                    mListener.onRefreshAutoComplete(limitedString + "");

            } else {
                ivDelete.setVisibility(GONE);// 删除按钮不可见
                // Without a hint adapter the previous adapter, possibly the autocomplete one,
                // stays attached while the list is hidden.
                if (mHintAdapter != null) {// 如果提示列表存在
                    lvTips.setAdapter(mHintAdapter);
                }
                lvTips.setVisibility(GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * 隐藏软键盘
     */
    private void hideIME() {
        // Uses the context given to the constructor and the window token of etInput, so the
        // request targets the keyboard attached to that window.
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }


    /**
     * 设置搜索框对应回调监听
     *
     * @param listener
     */
    public void setSearchViewListener(SearchViewListener listener) {
        mListener = listener;
    }

    /**
     * Host callbacks; each is invoked only after a listener has been set through
     * setSearchViewListener.
     */
    public interface SearchViewListener {

        /**
         * 根据搜索框中的输入内容进行补全
         */
        void onRefreshAutoComplete(String text);

        /**
         * 点击搜索按钮时触发该方法
         */
        void onSearch(String keyword);

        /**
         * 点击返回按钮时触发该方法
         */
        void onBack();
    }


}
