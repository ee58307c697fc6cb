package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果页的一个标签: 按关键字请求一类结果, 列出名称, 点击打开对应页面。
 * The subclass names the request, how a result is read and what a tap opens.
 */
public abstract class SearchTab implements AdapterView.OnItemClickListener {

    protected final Activity activity;
    protected String regionCode = "0";
    private final View rootView;
    private final TextView emptyView;
    private final List<Object> results = new ArrayList<Object>();
    private final ArrayAdapter<String> adapter;
    private boolean destroyed;
    private int requestSerial;

    public SearchTab(Activity activity) {
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_search_tab, null);
        ListView listView = (ListView) rootView.findViewById(R.id.search_tab_list);
        emptyView = (TextView) rootView.findViewById(R.id.search_tab_empty);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public View getView() {
        return rootView;
    }

    /** Clears the shown results (clear) before a new search. */
    public void reset(boolean clear) {
        requestSerial++;
        if (clear) {
            results.clear();
            adapter.clear();
            emptyView.setVisibility(View.GONE);
        }
    }

    /** Requests the results for keyword; fromType and entryPage go with it for the statistics. */
    public void search(String keyword, int fromType, String regionCode, String entryPage) {
        if (destroyed || TextUtils.isEmpty(keyword)) {
            return;
        }
        if (!TextUtils.isEmpty(regionCode)) {
            this.regionCode = regionCode;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(keywordParam(), keyword);
        params.put("fromtype", Integer.toString(fromType));
        params.put("entrypage", entryPage);
        params.put("regioncode", this.regionCode);
        addParams(params);
        final int serial = ++requestSerial;
        HttpClient.request(activity, apiUrl(), params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String region) {
                if (destroyed || serial != requestSerial) {
                    return;
                }
                if (!TextUtils.isEmpty(region)) {
                    SearchTab.this.regionCode = region;
                }
                // A page is {title, list:{actiontype, maxcount, data:[...]}} (TitledList).
                JSONObject page = data instanceof JSONObject ? ((JSONObject) data).optJSONObject("list") : null;
                JSONArray list = data instanceof JSONArray ? (JSONArray) data
                        : (page != null ? page.optJSONArray("data") : null);
                results.clear();
                adapter.clear();
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.optJSONObject(i);
                        if (obj != null) {
                            Object parsed = parse(obj);
                            // an entry that groups results parses to the List of them
                            for (Object item : parsed instanceof List ? (List<?>) parsed : Collections.singletonList(parsed)) {
                                results.add(item);
                                adapter.add(label(item));
                            }
                        }
                    }
                }
                emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int status, boolean showMessage, int errorCode, String message) {
                if (destroyed || serial != requestSerial) {
                    return;
                }
                if (showMessage && !TextUtils.isEmpty(message)) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
                emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (position >= 0 && position < results.size()) {
            open(results.get(position));
        }
    }

    /** Nothing in a result list plays, so the page's resume and pause change nothing here. */
    public void resume() {
    }

    public void pause() {
    }

    /** Late answers are dropped once the page is gone. */
    public void destroy() {
        destroyed = true;
        results.clear();
        adapter.clear();
    }

    protected String keywordParam() {
        return "words";
    }

    protected void addParams(Map<String, String> params) {
    }

    protected abstract String apiUrl();

    protected abstract Object parse(JSONObject obj);

    protected abstract String label(Object item);

    protected abstract void open(Object item);
}
