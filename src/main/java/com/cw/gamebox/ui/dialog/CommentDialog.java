/*
 * Shows a bottom comment dialog with a five-star rating and a text field. The stars set score, and
 * the left and publish buttons hand the score and current text to OnCommentListener. onCreate
 * inflates the layout, binds the stars and buttons, focuses the text field and opens the keyboard
 * half a second later. Neither button dismisses the dialog; that is left to the listener.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.EditTextLengthLimiter;

import java.util.Timer;
import java.util.TimerTask;

public class CommentDialog extends Dialog implements View.OnClickListener {

    /**
     * Star rating from 0 to 5; it stays 0 if no star is tapped and is passed as-is to both
     * callbacks.
     */
    private int score = 0;

    private OnCommentListener listener;

    private ImageView[] starViews;

    private EditText contentEdit;

    public CommentDialog(Context context, OnCommentListener listener) {
        super(context, R.style.AlertDialogBottom);
        this.listener = listener;
    }

    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);

        // Kept in a field because the timer task and the publish check both use it.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        WindowManager.LayoutParams dialogWindowAttr = this.getWindow().getAttributes();
        dialogWindowAttr.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindowAttr.height = WindowManager.LayoutParams.MATCH_PARENT;

        initViews();

        this.setCancelable(true);
        //弹出输入法
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();

        contentEdit.addTextChangedListener(new EditTextLengthLimiter(contentEdit));

        // Shows the keyboard after 500 ms on the Timer's own thread, then cancels the timer so its
        // thread ends after this single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(contentEdit, 0);
                timer.cancel();
            }
        }, 500);

    }

    @Override
    public void onClick(View v) {

        if (!ClickGuard.isClickAllowed()){
            return;
        }

        // The left button passes along whatever is typed, even empty text.
        if (v.getId() == R.id.btn_left) {
            if (listener != null) {
                listener.onLeftButton(score, contentEdit.getText().toString());
            }
        } else if (v.getId() == R.id.btn_publish) {

            // Empty text is refused before the listener is called: the keyboard is hidden, a toast
            // is shown and onPublish is not reached.
            if (contentEdit.getText().length()==0){

                if (inputMethodManager!=null){
                    inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                }

                GameBoxApplication.showToast("评论不能无内容，帅的人都会写评论哦");
                return;
            }

            if (contentEdit.getText().length()>100){

                GameBoxApplication.showToast("评论限制100字以内");
            }
            if (listener != null) {
                listener.onPublish(score, contentEdit.getText().toString());
            }
        }
    }

    /**
     * Tapping star i (0-based) sets score to i + 1, colors stars 0 to i yellow and the rest gray.
     * For example, tapping the third star gives score 3, with stars 1 to 3 yellow and 4 to 5 gray.
     * canYellow turns true at the tapped star, so every later star turns gray.
     */
    private View.OnClickListener starClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean canYellow = false;
            for (int i = 0; i < starViews.length; i++) {
                ImageView imageView = starViews[i];
                if (imageView == v) {
                    canYellow = true;
                    score = i + 1;
                    imageView.setImageResource(R.drawable.ic_comment_star_yellow);
                } else {
                    if (canYellow) {
                        imageView.setImageResource(R.drawable.ic_comment_star_gray);
                    } else {
                        imageView.setImageResource(R.drawable.ic_comment_star_yellow);
                    }
                }
            }
        }
    };

    /**
     * Expects exactly five star views in dialog_comment. The initial images come from the
     * ic_pingxing set, while taps switch to the ic_comment_star set; since score is still 0 here,
     * all five start gray.
     */
    private void initViews() {
        starViews = new ImageView[5];
        starViews[0] = findViewById(R.id.starView1);
        starViews[1] = findViewById(R.id.starView2);
        starViews[2] = findViewById(R.id.starView3);
        starViews[3] = findViewById(R.id.starView4);
        starViews[4] = findViewById(R.id.starView5);

        contentEdit = findViewById(R.id.dialog_content_edit_tv);

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);


        for (int i = 0; i < starViews.length; i++) {


            starViews[i].setOnClickListener(starClickListener);

            if (i < score) {
                starViews[i].setImageResource(R.drawable.ic_pingxing_star_yellow);
            } else {
                starViews[i].setImageResource(R.drawable.ic_pingxing_star_gray);
            }
        }
    }

    public interface OnCommentListener {
        void onLeftButton(int score, String content);

        void onPublish(int score, String content);
    }

}
