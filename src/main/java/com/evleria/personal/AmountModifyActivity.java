/*
 * Screen that lets a logged-in user change their nickname on one tab or their password on the
 * other, sending the change through AmountTools worker threads. Leaving the nickname field starts
 * a background check of whether that name exists. Pressing the modify button stops the check,
 * validates the input for the current tab, shows a progress dialog and starts the modify thread.
 * Both threads report only through mHandler, which closes the progress dialog and maps each result
 * code to an alert built in onCreateDialog. Cancelling the progress dialog, pressing cancel or
 * destroying the screen stops the threads so they skip posting their result.
 */
package com.evleria.personal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import com.evleria.navi.NavitoActivity;
import com.evleria.navi.R;

/**
 * 修改用户名、密码
 *
 */
public class AmountModifyActivity extends NavitoActivity {
    /** 显示请稍后窗口 */
    private static final int DIALOG_PROGRESS_MODIFY = 0;
    /** 显示登录窗口 */
    private static final int DIALOG_LOGIN = 1;
    /** 显示两次密码不一致窗口 */
    private static final int DIALOG_PASSWORD_NOT_MATCH = 2;
    /** 显示参数错误窗口 */
    private static final int DIALOG_PARAMETER_NULL = 3;
    /** 显示网络错误窗口 */
    private static final int DIALOG_NET_ERROR = 4;
    /** 显示用户名存在*/
    private static final int DIALOG_USER_EXISTED = 5;
    /** 显示参数出错 */
    private static final int DIALOG_PARA_ERROR = 6;
    /** 显示失败 */
    private static final int DIALOG_FAIL = 7;
    /** 显示成功 */
    private static final int DIALOG_SUCCESS = 8;
    /** 新用户名为空 */
    private static final int DIALOG_NEW_NICK_NULL = 9;

    /** 新用户名输入框 */
    private EditText m_etNewNick = null;
    /** 新密码输入框 */
    private EditText m_etNewPwd = null;
    /** 确认密码输入框 */
    private EditText m_etCheckNewPwd = null;
    /** 修改用户名、密码按钮 */
    private Button m_btModify = null;
    /** 取消按钮 */
    private Button m_btCancel = null;

    /** tools */
    private AmountTools tools = null;

    /** 选项卡 */
    private TabHost tabHost = null;

    /**
     * Calls must stay in this order: the window feature must be requested before any content is
     * set, and the views must exist before init looks them up and addListener attaches to them.
     */
    public void onCreate(Bundle savedInstanceState) 
    {
        /** 无标题条 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.personalinfo);
        init();

        addListener();
    }

    /**
     * 初始化控件
     */
    private void init()
    {
        // mHandler is a field initializer, so it is already built when this runs and AmountTools
        // can hand it to every thread it starts.
        tools = new AmountTools(this, mHandler);

        m_etNewNick = (EditText)findViewById(R.id.name);
        m_etNewPwd = (EditText)findViewById(R.id.pwd);
        m_etCheckNewPwd = (EditText)findViewById(R.id.checkPwd);

        // The nickname tab holds a single field, so it ends with Done, while the password field
        // moves on to its confirmation field.
        m_etNewNick.setImeOptions(EditorInfo.IME_ACTION_DONE);
        m_etNewPwd.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_etCheckNewPwd.setImeOptions(EditorInfo.IME_ACTION_DONE);

        m_btModify = (Button)findViewById(R.id.modify);
        m_btCancel = (Button)findViewById(R.id.cancel);

        tabHost = (TabHost)findViewById(R.id.tabhost);
        tabHost.setup();

        // Tab order matters: index 0 is the nickname tab and index 1 the password tab, and the
        // modify button branches on these indexes.
        tabHost.addTab(tabHost.newTabSpec("更改用户名")
                .setIndicator("更改用户名")
                .setContent(R.id.fl1));
        tabHost.addTab(tabHost.newTabSpec("更改密码")
                .setIndicator("更改密码")
                .setContent(R.id.fl2));
    }

    /**
     * 增加Listener
     */
    private void addListener()
    {
        /** 新用户名输入框监听事件,焦点事件 */
        m_etNewNick.setOnFocusChangeListener(new OnFocusChangeListener() 
        {
            // The check runs only when focus leaves a non-blank field; a name of only spaces is
            // skipped, but a real name is passed as typed, untrimmed.
            public void onFocusChange(View v, boolean hasFocus) {
                String name = m_etNewNick.getText().toString();

                if (!name.trim().equals("") && !hasFocus) {
                    tools.startCheckUserName(name);
                }
            }
        });

        /** 修改按钮监听事件 */
        m_btModify.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) {
                // Stopping the check first keeps a late "name exists" reply from popping up after
                // the modify request has started.
                tools.stopCheckUserName();

                // A null name from the local database is treated as not logged in, which is tested
                // before any other input rule.
                String name = tools.getRegisterName();
                String newNick = m_etNewNick.getText().toString();
                String pwd = m_etNewPwd.getText().toString();
                String newPwd = m_etCheckNewPwd.getText().toString();

                if (name == null) { // 未登录
                    showDialog(DIALOG_LOGIN);
                } else if (tabHost.getCurrentTab() == 1 &&
                        !pwd.equals(newPwd)) { // 两次密码不一致
                    showDialog(DIALOG_PASSWORD_NOT_MATCH);
                } else if (tabHost.getCurrentTab() == 0){ // 修改用户名
                    if (newNick == null || newNick.trim().equals("")) {
                        showDialog(DIALOG_NEW_NICK_NULL);
                    } else {
                        showDialog(DIALOG_PROGRESS_MODIFY);
                        // A null password tells the modify thread to leave the password parameter
                        // out of the request, so only the nickname changes.
                        tools.startModify(name, newNick, null);
                    }
                } else
                { // 修改密码
                    showDialog(DIALOG_PROGRESS_MODIFY);
                    // Reached only on the password tab with matching entries; the nickname field
                    // is passed as well, whatever it currently holds.
                    tools.startModify(name, newNick, pwd);
                }
            }
        });

        /** 取消按钮事件 */
        m_btCancel.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) {
                // Stop only sets the thread's flag, so a request already in flight still completes
                // but its result is not posted.
                tools.stopModify();
                finish();
            }
        });
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views and dialogs; both the check thread and the modify thread post here.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Done before the switch so every reply, including ones from the name check and codes
            // not listed below such as LOGIN_UN_ERROR, closes any progress dialog.
            removeDialog(DIALOG_PROGRESS_MODIFY);

            switch(msg.what)
            {
            case AmountTools.LOGIN_MSG_NO_USER: // 用户不存在
                showDialog(DIALOG_LOGIN);
                break;
            case AmountTools.LOGIN_MSG_UN_INVALIS: // 用户名已存在
                showDialog(DIALOG_USER_EXISTED);
                break;
            case AmountTools.LOGIN_MSG_PARA_ERROR:  // 参数出错
                showDialog(DIALOG_PARA_ERROR);
                break;
            case AmountTools.LOGIN_MSG_NET_ERROR:   // 网络错误
                showDialog(DIALOG_NET_ERROR);
                break;
            case AmountTools.LOGIN_MSG_SUCCESS: // 成功
            case AmountTools.LOGIN_MSG_SUCCESS_PLUS: // 修改成功
                // The nickname field is read again at reply time; if it holds text, that name is
                // stored locally with an empty password, even when the change came from the
                // password tab.
                String newNick = m_etNewNick.getText().toString();

                if (!newNick.trim().equals("")) {
                    tools.insertAmount(newNick, "");
                }

                showDialog(DIALOG_SUCCESS);
                break;
            }
        };
    };

    protected Dialog onCreateDialog(int id)
    {
        // showDialog caches each dialog by id after the first build; only the progress dialog is
        // removed after use, so it is the only one rebuilt each time.
        Dialog dialog = null;

        switch (id) {
        case DIALOG_PROGRESS_MODIFY: // 显示请稍后窗口
            ProgressDialog dia = new ProgressDialog(this);

            dialog = dia;
            dia.setTitle("请稍后");
            dia.setMessage("正在修改...");
            // Backing out of the wait stops the modify thread so its reply does not open a second
            // dialog afterwards.
            dia.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    tools.stopModify();
                }
            });
            break;
        case DIALOG_FAIL: // 显示失败窗口
        // Both ids share one generic failure message.
        case DIALOG_PARA_ERROR: // 显示参数出错
            dialog = new AlertDialog.Builder(this)
            .setTitle("提醒")
            .setMessage("修改失败，请重新修改")
            .setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                }
            }).create();
            break;
        case DIALOG_NEW_NICK_NULL: // 新用户名为空
            dialog = new AlertDialog.Builder(this)
            .setTitle("提醒")
            .setMessage("新用户名不能为空")
            .setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    // OK and back both return focus to the empty nickname field so the user can
                    // type straight away.
                    m_etNewNick.requestFocus();
                }
            })
            .setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    m_etNewNick.requestFocus();
                }
            }).create();
            break;
        case DIALOG_LOGIN: // 弹出登录窗口提示框
            dialog = new AlertDialog.Builder(this)
            .setTitle("提醒")
            .setMessage("修改失败，未登录，请登录后再修改")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // OK leaves the screen, while the negative button just closes the
                            // alert and keeps the user here.
                            finish();
                        }
                    })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    }).create();
            break;
        case DIALOG_NET_ERROR: // 显示网络错误窗口
            dialog = new AlertDialog.Builder(this)
            .setTitle("提醒")
            .setMessage(
                    "修改失败，请检查您的网络连接")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {

                        }
                    }).create();
            break;
        case DIALOG_USER_EXISTED: // 显示用户名已存在
            dialog = new AlertDialog.Builder(this)
            .setTitle("提醒")
            .setMessage("修改失败，用户名已经存在，请重新输入一个用户名")
            .setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    m_etNewNick.requestFocus();
                }
            }).create();
            break;
        case DIALOG_PASSWORD_NOT_MATCH: // 显示密码不一致
            dialog = new AlertDialog.Builder(this)
            .setTitle("提醒")
            .setMessage("修改失败，两次输入的密码不匹配，请重新输入")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Focus goes back to the first password field so both entries can be
                            // retyped.
                            m_etNewPwd.requestFocus();
                        }
                    }).create();
            break;
        case DIALOG_SUCCESS:
            dialog = new AlertDialog.Builder(this)
            .setTitle("提醒")
            .setMessage("修改成功")
            .setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    // OK and back both set the same result code before closing the screen, so the
                    // caller sees no difference between them.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }).setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }).create();
            break;
            default:
                // Unknown ids fall back to the base class.
                return super.onCreateDialog(id);
        }

        return dialog;
    }

    public void onDestroy()
    {
        // Both threads are told to stop so neither posts to this handler after the screen has
        // gone.
        tools.stopModify();
        tools.stopCheckUserName();

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Does nothing beyond the base class behaviour.
        super.onConfigurationChanged(newConfig);
    }
}
