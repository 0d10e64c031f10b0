/*
 * Logs a user in with a phone number and an SMS code. Tapping get_code saves the number in phone,
 * locks the button behind a 60-second countdown and toasts the server's reply. Tapping login sends
 * that saved phone, not the field's current text, with the typed code, so a code must be requested
 * first. A head code from 20000 to 29999 lets resCall store the returned user_id and phone and
 * call ybkUserLogin, which on code 200 marks the user logged in and opens MainActivity or just
 * closes. Loading stays up until a step fails or ybkUserLogin answers.
 */
package com.evvitro.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.norvetra.log.L;
import com.evvitro.AbstractBaseActivity;
import com.evvitro.MainActivity;
import com.evvitro.R;
import com.evvitro.data.Head;
import com.evvitro.data.order.request.YbkUserLoginAndRegister;
import com.evvitro.net.Req;
import com.evvitro.util.GsonUtil;
import com.minovio.ext.ContextKt;
import com.minovio.ext.SharedPreFerenceKt;
import com.minovio.ext.dialog.ToastExtKt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 验证码登陆页面
 **/
public class AuthenticationActivity extends AbstractBaseActivity implements View.OnClickListener{
    private EditText myPhoneNumber;
    private EditText myCode;
    private TextView tvGetCap;
    private CountDownTimer timer;
    /**
     * Number saved when a code is requested; the login path sends this value rather than
     * re-reading the phone field.
     */
    private String phone = "";

    private String from; // 来自页面

    /**
     * Any non-empty from makes a successful login only close this screen; without it, login opens
     * MainActivity.
     */
    public static void start(Context context, String from) {
        Intent starter = new Intent(context, AuthenticationActivity.class);
        starter.putExtra("from", from);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login4);
        Intent intent = getIntent();
        if (intent!=null) {
            from = intent.getStringExtra("from");
        }
        findID();
        String phoneNum = SharedPreFerenceKt.getSpf(this).getUserPhoneNum();
        // Prefills the number saved by resCall or a successful login earlier.
        if (!phoneNum.isEmpty()){
            myPhoneNumber.setText(phoneNum);
        }

    }
    private void findID(){
        myPhoneNumber = findViewById(R.id.ed_login_phonenumber);
        myCode = findViewById(R.id.ed_verification_code);
        findViewById(R.id.btn_login).setOnClickListener(this);
        tvGetCap = findViewById(R.id.get_code);
        tvGetCap.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                String phoneNum = myPhoneNumber.getText().toString();
                String myCodeString = myCode.getText().toString();
                if (phoneNum.length() == 0){
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Login accepts 10 or more characters, while requesting a code needs 11.
                if (phoneNum.length() < 10){
                    Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (myCodeString.length() == 0){
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                //网络请求方法
                checkSmsCode();
                break;

            case R.id.get_code:
                String phoneNumString = myPhoneNumber.getText().toString();
                if (phoneNumString.isEmpty()){
                    Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phoneNumString.length() < 11){
                    Toast.makeText(this, "手机号码有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                phone = phoneNumString;

                // Disabled before the request so repeated taps cannot send a second code or start
                // a second timer until onFinish re-enables it.
                tvGetCap.setEnabled(false);
                getCaptcha();

                // 60500 ms in all with a tick each 1000 ms; the first tick shows 60500 / 1000 = 60
                // s, and the label counts down from there.
                timer = new CountDownTimer(60500, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvGetCap.setText((int) (millisUntilFinished / 1000) + "s秒后可点击重新发送");
                    }
                    @Override
                    public void onFinish() {
                        timer.cancel();
                        // Restores the button whatever the code request returned.
                        tvGetCap.setEnabled(true);
                        tvGetCap.setText("获取验证码");
                    }
                };
                timer.start();
                break;
        }
    }

    /**
     * Reads the reply's "head" object into Head. If the text is not JSON, has no head, or
     * conversion throws, it returns a Head filled with empty strings and zeros, so callers get a
     * default in place of an error.
     */
    protected Head parseServerCode(String response){
        try {
            JSONObject response2Json = new JSONObject(response);
            if (response2Json.has("head")){
                JSONObject head = response2Json.getJSONObject("head");
                return GsonUtil.gson2Bean(head.toString(), Head.class);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        Head defaultHead = new Head("", "", 0, "", "", "", "", 0, 0);
        return defaultHead;
    }

    @Override
    protected void onDestroy() {
        // The resend countdown ends with the screen.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    //获取验证码接口
    private void getCaptcha() {
        // Every reply, success or error status, only toasts the head message; the countdown keeps
        // running either way.
        Req.Companion.getApiUbox().getCaptcha(phone, "3")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // A non-2xx reply brings its message in errorBody.
                            String responseJson = new String((response.isSuccessful() ? response.body() : response.errorBody()).bytes());
                            Head head = parseServerCode(responseJson);
                            // Concatenating with "" turns a null message into the text "null"
                            // instead of failing.
                            Toast.makeText(AuthenticationActivity.this, ""+head.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure leaves the button locked until the countdown ends.
                        Toast.makeText(AuthenticationActivity.this, "异常啦~", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    //验证码校验成功后获取userId
    private void resCall(String responseJson,Head head) throws JSONException {
        // Receives checkSmsCode's reply. Codes 20000 to 29999 count as success; for example, 20000
        // passes and 30000 does not. A missing data object or user_id makes getJSONObject or
        // getString throw JSONException, which checkSmsCode's catch turns into just closing the
        // loading dialog.
        int code = head.getCode();
        if(code >= 20000 && code < 30000){
            JSONObject response2Json = new JSONObject(responseJson);
            JSONObject data = response2Json.getJSONObject("data");
            String userId = data.getString("user_id");
            // Push is bound here and once more after ybkUserLogin returns 200.
            bindPushAccount(userId);
            // The account of this code and number logs in; ybkUserLogin marks it logged in.
            SharedPreFerenceKt.getSpf(this).setUserId(userId);
            SharedPreFerenceKt.getSpf(this).setUserPhoneNum(phone);
            // Loading stays visible until ybkUserLogin finishes.
            ybkUserLogin();
            return;
        }
        //其他状态码返回的错误提示
        dissLoad();
        // An empty message closes loading without any toast.
        if (!head.getMessage().isEmpty()) {
            Toast.makeText(this, ""+head.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //检查验证码
    private void checkSmsCode() {
        // Each outcome below, including failures inside resCall and ybkUserLogin, ends in
        // dissLoad.
        showLoading("正在登陆..");
        String smsCode = myCode.getText().toString();
        Req.Companion.getApiUbox().checkSmsCode(phone, smsCode)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Only a 2xx reply carries body(); for other statuses it is null,
                            // bytes() throws, and the catch only closes loading, without a toast.
                            String responseJson = new String(response.body().bytes());
                            Head head = parseServerCode(responseJson);
                            resCall(responseJson,head);
                        } catch (Exception e) {
                            dissLoad();
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dissLoad();
                        ToastExtKt.toast(AuthenticationActivity.this,"异常啦~"+t.getMessage(), 1);
                    }
                });
    }

    private void ybkUserLogin() {

        // Reads the user id and phone that resCall saved from the code check.
        String userId = SharedPreFerenceKt.getSpf(this).getUserId();
        String userPhoneNum = SharedPreFerenceKt.getSpf(this).getUserPhoneNum();
        YbkUserLoginAndRegister user = new YbkUserLoginAndRegister(userId, userPhoneNum, "2");
        Req.Companion.getApiRobot().ybkUserLogin(user)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String responseJson = new String((response.isSuccessful() ? response.body() : response.errorBody()).bytes());
                            JSONObject res2Json = new JSONObject(responseJson);
                            // optInt gives 0 and optString gives "" when a key is absent, so a
                            // reply without code never logs in and one without msg toasts "失败".
                            int code = res2Json.optInt("code");
                            String msg = res2Json.optString("msg");
                            if (msg.isEmpty()) {
                                msg = "失败";
                            }
                            // The toast and dissLoad run on every parsed reply, before the code is
                            // checked.
                            toastJava(""+msg);
                            dissLoad();
                            // Only code 200 stores the sign type, login flag and phone; any other
                            // code leaves the user on this screen.
                            if (code == 200) {
                                bindPushAccount(userId);
                                SharedPreFerenceKt.getSpf(AuthenticationActivity.this).setSignType("4");
                                SharedPreFerenceKt.getSpf(AuthenticationActivity.this).setLogin(true);
                                SharedPreFerenceKt.getSpf(AuthenticationActivity.this).setUserPhoneNum(userPhoneNum);
                                // TextUtils.isEmpty treats null and "" alike, so a missing extra
                                // also leads to MainActivity.
                                if (TextUtils.isEmpty(from)) {
                                    startActivity(new Intent(AuthenticationActivity.this, MainActivity.class));
                                    finish();
                                } else {
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            dissLoad();
                            toastJava("失败");
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure closes loading silently; the user id saved by resCall
                        // stays, but the login flag is not set.
                        dissLoad();
                    }
                });

    }

    /**
     * 手机号校验
     */
    private boolean isMobileNO(String num){

        Pattern pattern  = Pattern.compile("^1\\d{10}$");
        Matcher matcher = pattern.matcher(num);
        return matcher.matches();
    }
    /**
     * 绑定推送账号
     */
    private void bindPushAccount(String account) {
        /**
         * 绑定推送账号到服务端
         */
        PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                L.i("绑定推送账号成功 = " + s);
            }

            // A failed binding is only logged and toasted; it does not stop the login flow.
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                L.e("绑定推送账号失败errorCode = " + errorCode + "errorMessage =" + errorMessage);
                ContextKt.shortToast(AuthenticationActivity.this,errorMessage);
            }
        });
    }
}
