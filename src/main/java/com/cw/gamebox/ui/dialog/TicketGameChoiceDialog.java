/*
 * Lets the user pick one game for a ticket from a list supplied by the server. onCreate wires the
 * views and calls loadGames, which posts the region code and type. On success it stores the result
 * in allGames, and sortGames gives each game a sort letter and orders the list. filterGames then
 * copies the games matching the search text into filteredGames, the list the adapter displays.
 * Search edits rerun filterGames and item taps toggle the adapter's selected id. Submit looks that
 * id up in allGames and passes the game and ticket to the listener.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.TicketGameAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.PinyinHelper;
import com.cw.gamebox.common.StringUtils;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.TicketInfo;
import com.cw.gamebox.ui.fragment.MyGameListInstalledFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TicketGameChoiceDialog extends Dialog implements View.OnClickListener{

    private OnGameChosenListener listener;
    private PinyinHelper pinyinHelper;

    private EditText searchEdit;
    private View searchButton;
    private ListView gameList;
    private TicketGameAdapter adapter;
    private TextView submitButton;
    private ImageView closeButton;

    private List<GameInfo2> allGames;
    /**
     * This is the same list instance the adapter holds, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<GameInfo2> filteredGames = new ArrayList<>();
    private GameComparator comparator;

    private String regionCode;
    private TicketInfo ticket;
    /**
     * Sent as the type request parameter; the ticket constructor takes it from the ticket's coupon
     * type.
     */
    private int type = 0;

    /**
     * This constructor sets no ticket and no listener, so the submit button always stays hidden
     * and the close button is shown: the dialog is browse-only.
     */
    public TicketGameChoiceDialog(Context context, int type, String regionCode) {
        super(context, R.style.DialogWithAnim);
        this.type = type;
        this.regionCode = regionCode;
        listener = null;
    }

    public TicketGameChoiceDialog(Context context, TicketInfo ticket, String regionCode, OnGameChosenListener listener) {
        super(context, R.style.DialogWithAnim);
        this.ticket = ticket;
        // The ticket is read right away, so this constructor needs a non-null ticket.
        type = ticket.getCouponType();
        this.regionCode = regionCode;
        this.listener = listener;
        if (closeButton != null) {
            closeButton.setVisibility(ticket != null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ticket_game_choice);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        setCancelable(true);
        initViews();
        pinyinHelper = PinyinHelper.getInstance();
        comparator = new GameComparator();
        loadGames();
    }

    private void initViews() {
        searchEdit = findViewById(R.id.edit_ticket_game_choice_dialog_search);
        searchButton = findViewById(R.id.btn_ticket_game_choice_dialog_search);
        gameList = findViewById(R.id.game_list);
        submitButton = findViewById(R.id.btn_submit);
        closeButton = findViewById(R.id.btn_close);

        findViewById(R.id.dialog_layout).setOnClickListener(this);
        adapter = new TicketGameAdapter(filteredGames);
        gameList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A selected id of 0 means nothing is chosen. The submit button shows only when a game is
        // selected and a listener exists.
        submitButton.setVisibility(adapter.getSelectedId() == 0 || listener == null ?
                View.GONE : View.VISIBLE);
        closeButton.setVisibility(ticket != null ? View.GONE : View.VISIBLE);
        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterGames();
            }
        });
        gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter() instanceof TicketGameAdapter) {
                    TicketGameAdapter adapter = (TicketGameAdapter) parent.getAdapter();
                    GameInfo2 gi = adapter.getGame(position);
                    // tapping the selected game again clears the selection
                    if (gi.getAppId() == adapter.getSelectedId()) {
                        adapter.setSelectedId(0);
                    } else {
                        adapter.setSelectedId(gi.getAppId());
                    }
                    // Visibility is recomputed after every tap, so clearing the selection hides
                    // submit again.
                    submitButton.setVisibility(adapter.getSelectedId() == 0 || listener == null?
                            View.GONE : View.VISIBLE);
                }
            }
        });
    }

    private void loadGames() {
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("type", Integer.toString(type));
        HttpClient.request(GameBoxApplication.getAppContext(), ApiUrls.TICKET_GAME_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String subCode) {
                if (data instanceof JSONObject) {
                    JSONObject json = (JSONObject) data;
                    GameListResponse.GameListResult cardListData = new GameListResponse.GameListResult(json);
                    // If the response lacks the nested list, allGames stays null and the list
                    // stays empty.
                    if (cardListData.getList() == null || cardListData.getList().getList() == null) {
                        return;
                    }
                    allGames = cardListData.getList().getList();
                    sortGames();
                }
            }

            @Override
            public void onFailure(int code, boolean showError, int showMode, String errMsg) {
                LogUtil.e("TicketGameChoiceDialog", errMsg);
                if(showError) {
                    GameBoxApplication.showToast(errMsg);
                }
            }
        });
    }

    private void sortGames() {
        if (allGames != null) {
            for (int i = 0; i < allGames.size(); ++i) {
                GameInfo2 gi = allGames.get(i);
                // The sort letter is the upper-cased first character of the name's pinyin. A to Z
                // are kept, and anything else, such as a name starting with a digit, is filed
                // under #.
                String initLetter = pinyinHelper.toPinyin(gi.getName()).
                        substring(0, 1).
                        toUpperCase();
                if (initLetter.matches("[A-Z]")) {
                    gi.setSortLetter(initLetter.toUpperCase());
                } else {
                    gi.setSortLetter("#");
                }
                //置于最顶端
                for (GameInfo2 installed : MyGameListInstalledFragment.installedGamesBackup) {
                    if (gi.getAppId() == installed.getAppId()) {
                        gi.setSortLetter("@");
                        break;
                    }
                }
            }
            // Collections.sort is stable, so games that share a letter keep the order the server
            // returned.
            Collections.sort(allGames, comparator);
            filterGames();
        }
    }

    private void filterGames() {
        filteredGames.clear();
        if (allGames != null && allGames.size() > 0) {
            String keywords = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(keywords)) {
                for (int i = 0; i < allGames.size(); ++i) {
                    GameInfo2 gi = allGames.get(i);
                    // A game matches if its name contains the keyword or its sort letter equals
                    // the keyword exactly. Typing B therefore also lists every game filed under B,
                    // typing @ lists the installed games, and typing b does not match letters.
                    if (StringUtils.containsKeyword(gi.getName(), keywords) ||
                            gi.getSortLetter().equals(keywords)) {
                        filteredGames.add(gi);
                    }
                }
            } else {
                filteredGames.addAll(allGames);
            }
        }
        // If the selected game is filtered out, submit is hidden but the adapter keeps the
        // selection; the button returns when a later search shows that game again.
        boolean choiceVisible = false;
        for (GameInfo2 gi : filteredGames) {
            if (gi.getAppId() == adapter.getSelectedId()) {
                choiceVisible = true;
                break;
            }
        }
        if (!choiceVisible) {
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(adapter.getSelectedId() == 0 || listener == null ?
                    View.GONE: View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.btn_submit) {
            if (listener != null && adapter.getSelectedId() != 0) {
                // The lookup goes through allGames by app id; the button is shown only while the
                // selected game is in the filtered list, so it is found there as well.
                for (GameInfo2 gi : allGames) {
                    if (gi != null && gi.getAppId() == adapter.getSelectedId()) {
                        listener.onGameChosen(this, ticket, gi);
                        break;
                    }
                }
            }
        } else if (v.getId() == R.id.btn_close) {
            dismiss();
        } else if (v.getId() == R.id.dialog_layout) {
            dismiss();
        }
    }

    /**
     * Orders games by sort letter: @ (installed) first, then A to Z, then # last. For example, @
     * against C gives -1, C against # gives -1, A against C gives a negative value, and equal
     * letters give 0.
     */
    public class GameComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            GameInfo2 user1 = (GameInfo2) obj1;
            GameInfo2 user2 = (GameInfo2) obj2;
            return this.compareGames(user1, user2);
        }

        public int compareGames(GameInfo2 gameinfo1, GameInfo2 gameinfo2) {
            if (gameinfo1.getSortLetter().equals(gameinfo2.getSortLetter())) {
                return 0;
            }
            if (gameinfo1.getSortLetter().equals("@") ||
                    gameinfo2.getSortLetter().equals("#")) {
                return -1;
            }
            if (gameinfo1.getSortLetter().equals("#") ||
                    gameinfo2.getSortLetter().equals("@")) {
                return 1;
            }
            return gameinfo1.getSortLetter().compareTo(gameinfo2.getSortLetter());
        }
    }

    /**
     * Receives the dialog itself; the dialog does not close on submit, so the listener decides
     * whether to dismiss it.
     */
    public interface OnGameChosenListener {
        void onGameChosen(Dialog dialog, TicketInfo ticket, GameInfo2 gi);
    }

}
