/*
 * Runs the sign-up screen for phone, SMS code and password. Tapping the code button validates the
 * phone, calls getCaptcha and starts a 60-second countdown that keeps the button disabled, and a
 * failing server code ends the countdown early. Submitting validates all fields and calls
 * goRegister, which posts the MD5-derived password and the code. A head code from 20000 to 29999
 * leads resCall to register the same user with the robot service, and only its 200 stores the user
 * id and phone and opens LoginActivity. The phone field is shared by both flows.
 */
package com.evvitro.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evvitro.AbstractBaseActivity;
import com.evvitro.AppConfig;
import com.evvitro.R;
import com.evvitro.data.Head;
import com.evvitro.data.order.request.YbkUserLoginAndRegister;
import com.evvitro.net.Req;
import com.evvitro.ui.WebViewActivity;
import com.evvitro.util.GsonUtil;
import com.evvitro.util.Sign;
import com.minovio.ext.IntentExtKt;
import com.minovio.ext.SharedPreFerenceKt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisteredAccountsActivity extends AbstractBaseActivity implements View.OnClickListener {

    private EditText myPhoneNumber;
    private EditText myCode;
    private EditText myPassWord;
    /**
     * Switches the password field between masked and plain text through ToggleButtonClick.
     */
    private ToggleButton tbPasswordVisibility;
    /**
     * tvGetCap is both the get-code button and the countdown display. timer is recreated on each
     * code request and read by the getCaptcha callback and by onDestroy.
     */
    TextView tvGetCap;
    CountDownTimer timer;

    /**
     * Set by both the submit and the code-request branches; goRegister and getCaptcha read these
     * fields rather than the views.
     */
    public String phone = "";
    public String pass = "";
    public String captcha = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        findID();
    }

    private void findID() {
        myPhoneNumber = (EditText) findViewById(R.id.ed_login_phonenumber);  //手机号码
        myCode = (EditText) findViewById(R.id.ed_verification_code);  //验证码
        myPassWord = (EditText) findViewById(R.id.ed_login_password);  //密码
        tvGetCap = findViewById(R.id.tv_code);
        tvGetCap.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        tbPasswordVisibility = (ToggleButton) findViewById(R.id.tb_password_visibility);
        tbPasswordVisibility.setOnCheckedChangeListener(new ToggleButtonClick());
        findViewById(R.id.tv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens WebViewActivity with the extra "tag" set to "UserAgreement".
                IntentExtKt.jumpActivity(RegisteredAccountsActivity.this, WebViewActivity.class, new Pair<String, Object>("tag", "UserAgreement"));
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.btn_login:
                // With the debug flag on, all validation is skipped and fixed values are
                // submitted.
                if (AppConfig.MY_LOGIN_DEBUG) {
                    phone = "13800000001";
                    pass = "PASSWORD_PLACEHOLDER";
                    captcha = "584825";
                } else {
                    String phoneNumber = myPhoneNumber.getText().toString();
                    String pwd = myPassWord.getText().toString();
                    String cap = myCode.getText().toString();


                    if (phoneNumber.length() == 0) {
                        Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stricter than the code button's check, which only tests length, so a number
                    // accepted there can still be rejected here.
                    if (!isMobileNO(phoneNumber)) {
                        Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (cap.length() == 0) {
                        Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (pwd.length() == 0) {
                        Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(this, "正在注册..", Toast.LENGTH_SHORT).show();

                    phone = phoneNumber;
                    pass = pwd;
                    captcha = cap;
                }
                goRegister();

                break;

            case R.id.tv_code:
                String phoneNumber = myPhoneNumber.getText().toString();

                if (phoneNumber.isEmpty()) {
                    Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only length is tested: "12345678901" passes, and so does any 11-character text
                // that isMobileNO would reject.
                if (phoneNumber.length() < 11) {
                    Toast.makeText(this, "电话号码有误", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Assigned before getCaptcha because that method sends the field, not the view's
                // text.
                phone = phoneNumber;

                // Disabling the button stops repeated requests while the countdown runs; onFinish
                // or a failing server code turns it back on.
                tvGetCap.setEnabled(false);
                getCaptcha();
                //重置按钮
                timer = new CountDownTimer(60500, 1000) {//第一个参数表示总时间，第二个参数表示间隔时间。
                    @Override
                    public void onTick(long millisUntilFinished) {//每隔间隔时间调用onTick()
                        tvGetCap.setText(millisUntilFinished / 1000 + "s秒后可点击重新发送");
                    }

                    @Override
                    public void onFinish() {//总时间结束后调用onFinish()
                        timer.cancel();
                        tvGetCap.setEnabled(true);
                        tvGetCap.setText("获取验证码");
                    }
                };
                timer.start();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // The resend countdown ends with the screen.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    protected Head parseServerCode(String json) {
        try {
            JSONObject jSON = new JSONObject(json);

            if (jSON.has("head")) {
                return GsonUtil.gson2Bean(jSON.getJSONObject("head").toString(), Head.class);
            }
        } catch (Exception e) {
            toastJava(e.getMessage());
            e.printStackTrace();
        }
        return new Head("", "", 0, "", "", "", "", 0, 0);
    }

    private void getCaptcha() {
        Req.Companion.getApiUbox().getCaptcha(phone, "1").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Reads errorBody on non-2xx replies so the server's head and message are
                    // still parsed.
                    String string = new String((response.isSuccessful() ? response.body() : response.errorBody()).bytes());
                    Head head = parseServerCode(string);
                    int code = head.getCode();

                    // The callback runs after onClick has returned, so timer is already assigned
                    // even though getCaptcha is called before the timer is created. A code outside
                    // 20000 to 29999 resets the button at once instead of waiting out the
                    // countdown.
                    if (code < 20000 || code >= 30000) {
                        timer.cancel();
                        tvGetCap.setEnabled(true);
                        tvGetCap.setText("获取验证码");

                    }
                    // The server message is shown on both success and failure.
                    toastJava(head.getMessage() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure leaves the countdown running, so the button stays disabled
                // until it ends.
                toastJava("获取验证码异常啦~");

            }
        });
    }

    private void goRegister() {
        showLoading("");
        // Only the digest from Sign.getUserPasswordMD5 is sent, never the typed password.
        String passMD5 = Sign.getUserPasswordMD5(pass);
        Req.Companion.getApiUbox().register(phone, passMD5, captcha).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For a non-2xx response body() is null, so the catch below hides the loading
                    // view and shows the exception message.
                    String string = new String(response.body().bytes());
                    Head head = parseServerCode(string);
                    int code = head.getCode();

                    // Success hands the raw reply and the parsed head to resCall, which continues
                    // to the robot registration.
                    if (code >= 20000 && code < 30000) {
                        resCall(string, head);
                    } else {
                        dissLoad();
                        if (!head.getMessage().isEmpty()) {
                            toastJava("友宝注册接口=" + head.getMessage());
                        }
                    }

                } catch (Exception e) {
                    dissLoad();
                    toastJava("友宝注册接口异常=" + e.getMessage());
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dissLoad();
                toastJava("友宝接口注册失败=" + t.getMessage());

            }
        });

    }

    /**
     * Throws JSONException when "data", "user_id" or "phone" is missing; goRegister's catch hides
     * the loading view in that case.
     */
    private void resCall(String string, Head head) throws JSONException {
        int code = head.getCode();
        if (code >= 20000 && code < 30000) {

            JSONObject jsonObject = new JSONObject(string);

            JSONObject data = jsonObject.getJSONObject("data");
            String userId = data.getString("user_id");
            String userPhone = data.getString("phone");

            //注册成功后再注册机器人服务账号
            Req.Companion.getApiRobot().ybkUserRegist(new YbkUserLoginAndRegister(userId, userPhone, "2")).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The loading view is hidden as soon as any reply arrives, before parsing.
                    dissLoad();
                    try {
                        String string = new String(response.body().bytes());
                        JSONObject jsonObject = new JSONObject(string);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // Only a non-empty msg is shown, so a reply without msg gives no feedback.
                        if (!msg.isEmpty()) {
                            toastJava("" + msg);

                        }

                        // Only code 200 stores the user id and phone. The login flag is not set,
                        // so the user still has to sign in on the next screen.
                        if (code == 200) {
                            SharedPreFerenceKt.getSpf(RegisteredAccountsActivity.this).setUserId(userId);
                            SharedPreFerenceKt.getSpf(RegisteredAccountsActivity.this).setUserPhoneNum(userPhone);
                            // LoginActivity is started without the "from" extra, so a successful
                            // sign-in there opens MainActivity.
                            startActivity(new Intent(RegisteredAccountsActivity.this, LoginActivity.class));
                            RegisteredAccountsActivity.this.finish();
                        }
                    } catch (Exception e) {
                        toastJava("友吧客注册接口失败" );
                        dissLoad();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    toastJava("网络异常，请检查配置" );
                    dissLoad();
                }
            });
        } else {
            dissLoad();
            if (!head.getMessage().isEmpty()) {
                toastJava("友宝注册接口=" + head.getMessage());
            }
        }
    }

    /**
     * Accepts exactly 11 digits starting with 1; for example, "13800000000" matches and
     * "1380000000" (10 digits) does not.
     */
    private boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }


    /**
     * Checked shows the password as plain text and unchecked masks it; the cursor is then moved to
     * the end of the text.
     */
    class ToggleButtonClick implements android.widget.CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                myPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                myPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            myPassWord.setSelection(myPassWord.length());
        }
    }

}
