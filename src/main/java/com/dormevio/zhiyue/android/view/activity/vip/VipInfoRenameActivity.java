/*
 * Edits the user's nickname and returns it to the caller. start passes the current name under NAME
 * with startActivityForResult, and onCreate puts it in the field with the cursor at the end. The
 * right header button checks the text, runs ChangeNameTask off the main thread, and reports the
 * outcome through the ChangeNameCallback. Only a success with a non-blank name sets OK_RESULT with
 * the new name under NAME and finishes, so callers must check OK_RESULT (1), not RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

public class VipInfoRenameActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
    /**
     * NAME is the extra key both for the incoming current name and for the returned new name.
     */
    public final static String NAME = "name";
    public final static int OK_RESULT = 1;
    AutoHideSoftInputEditView name;

    /**
     * Takes an Activity because the result must come back through startActivityForResult under the
     * given request code.
     */
    public static void start(Activity context, String name, int requestCode) {
        Intent intent = new Intent(context, VipInfoRenameActivity.class);
        intent.putExtra(NAME, name);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void btnActionHeaderLeft(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_info_rename);
        super.initSlidingMenu();
        name = (AutoHideSoftInputEditView) findViewById(R.id.text);
        String text = getIntent().getStringExtra(NAME);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing or blank name leaves the field empty.
        if (StringUtils.isNotBlank(text)) {
            name.setText(text);
            name.setSelection(text.length());
        }

        // A touch-down anywhere on the body hides the soft keyboard; returning false lets the
        // touch reach other handlers.
        findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                }
                return false;
            }
        });
    }

    @Override
    public void btnActionHeaderRight0(View v) {
        // Length is counted with String.length in UTF-16 units: 30 passes, 31 is rejected, and
        // blank text is rejected first.
        String text = name.getText().toString();
        if (StringUtils.isBlank(text)) {
            notice("字符不能为空");
        } else if (text.length() > 30){
        	notice("昵称不能超过30字符");
        } else {
        	ZhiyueApplication application = (ZhiyueApplication) getApplication();
            new ChangeNameTask(application.getZhiyueModel(),text)
            .setCallback(new ChangeNameCallback() {
                @Override
                public void handle(String name, String message, Exception e) {
                    if (e != null) {
                        notice("修改昵称失败："+e.getMessage());
                    } else {
                        if (StringUtils.isNotBlank(message)) {
                            notice("修改昵称失败："+message);
                        } else {
                            notice("修改昵称成功");
                            // The application is notified before the activity returns its result;
                            // if the returned name is blank, the screen stays open despite the
                            // success notice.
                            application.onUserChanged();
                            if (StringUtils.isNotBlank(name)) {
                                Intent intent = new Intent();
                                intent.putExtra(NAME, name);
                                setResult(OK_RESULT, intent);
                                finish();
                            }
                        }
                    }
                }
            }).execute();
        }
    }

    /**
     * doInBackground calls updateUserName and fills at most one field of Result: the name when the
     * result code is 0, the server message otherwise, or the caught exception.
     */
    private class ChangeNameTask extends AsyncTask<Void, Void, Result> {
        private ZhiyueModel zhiyueModel;
        private String name;
        ChangeNameCallback callback;

        public ChangeNameTask(ZhiyueModel zhiyueModel, String name) {
            this.zhiyueModel = zhiyueModel;
            this.name = name;
        }

        public ChangeNameTask setCallback(ChangeNameCallback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected Result doInBackground(Void... params) {
            Result result = new Result();
            try {
                ResultMessage rm = zhiyueModel.updateUserName(name);
                if (rm.getResult() == 0) {
                    result.name = name;
                } else {
                    result.message = rm.getMessage();
                }
            } catch (Exception e) {
                result.e = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Result result) {
            super.onPostExecute(result);
            if (callback != null) {
                // A cancelled task never calls the callback.
                if (!isCancelled()) {
                    callback.handle(result.name, result.message, result.e);
                }

            }
        }
    }

    /**
     * Carries the task's outcome from the background thread to onPostExecute; all three fields
     * null reaches the callback as a success with no name.
     */
    class Result {
        String name;
        String message;
        Exception e;
    }

    public interface ChangeNameCallback {
        public void handle(String name, String message, Exception e);
    }
}
