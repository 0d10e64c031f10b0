/*
 * Runs the phone-and-password sign-in screen. onClick checks the input, then goLogin sends the
 * phone and an MD5-derived password to the account API. A head code of 20008 stores the returned
 * profile and hands over to AuthenticationActivity. Any other code from 20000 to 29999 stores the
 * profile and triggers a second login to the robot service, and only a 200 from that call marks
 * the user logged in, binds the push account and leaves the screen. The "from" extra, read in
 * onCreate, decides whether the close icon shows and whether success opens MainActivity or simply
 * finishes back to the caller.
 */
package com.evvitro.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.norvetra.log.L;
import com.evvitro.AbstractBaseActivity;
import com.evvitro.AppConfig;
import com.evvitro.MainActivity;
import com.evvitro.R;
import com.evvitro.data.Head;
import com.evvitro.data.order.request.YbkUserLoginAndRegister;
import com.evvitro.net.Req;
import com.evvitro.util.Constant;
import com.evvitro.util.GsonUtil;
import com.evvitro.util.Sign;
import com.umeng.analytics.MobclickAgent;
import com.minovio.ext.ContextKt;
import com.minovio.ext.SharedPreFerenceKt;
import com.minovio.ext.dialog.ToastExtKt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass the origin value later held in from.
     */
    public final static String TAG = "from";

    /**
     * Validated input copied in by onClick; goLogin reads these fields rather than the views, so
     * they must be set before it runs.
     */
    public String phone = "";
    public String pass = "";
    private EditText myEditPhoneNumber;
    private EditText myEditPassword;

    /**
     * Null or empty means this screen is the entry point, so success opens MainActivity; any other
     * value means it was opened over another screen, so success just finishes. The value of
     * Constant.checkoutDevice also triggers the other-device toast.
     */
    private String from;

    public static void start(Context context, String value) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(TAG, value);
        context.startActivity(intent);
    }
    /**
     * Clears the existing task so login becomes the only activity; NEW_TASK also allows starting
     * it from a non-activity context.
     */
    public static void startBackMain(Context context, String value) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(TAG, value);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);

        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra(TAG);
            // isEmpty guards against a null extra before equals, which compares against the string
            // form of Constant.checkoutDevice.
            if (!TextUtils.isEmpty(from) && from.equals(String.valueOf(Constant.checkoutDevice))) {
                toastJava("您在其它设备登录了,请重新登录~");
            }
        }


        // Must run after from is read, because findID uses from to decide whether imgFinish is
        // shown.
        findID();
        if (AppConfig.MY_LOGIN_DEBUG){
            myEditPhoneNumber.setText("13800000000");
            myEditPassword.setText("");
        }

        // Reports the sign-in to Umeng analytics with the stored phone, or with a fixed
        // not-signed-in label when none is stored yet.
        String userPhoneNum = SharedPreFerenceKt.getSpf(this).getUserPhoneNum();
        MobclickAgent.onProfileSignIn(TextUtils.isEmpty(userPhoneNum)?"未登录用户":userPhoneNum);

    }


    private void findID() {
        myEditPhoneNumber = findViewById(R.id.ed_login_phonenumber);  //手机号码
        myEditPassword = findViewById(R.id.ed_login_password); //密码

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.registered_account).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        ImageView imgFinish = findViewById(R.id.imgFinish);
        if (TextUtils.isEmpty(from)){
            imgFinish.setVisibility(View.GONE);
        }else {
            imgFinish.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String phoneNumber = myEditPhoneNumber.getText().toString();
                String password = myEditPassword.getText().toString();


                // Checks run in order: empty phone, phone shorter than 10 characters, empty
                // password. The first failure toasts and returns; for example, "138000" has 6
                // characters and stops at the second check. Only length is checked here, not
                // digits.
                if (phoneNumber.length() == 0) {
                    Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phoneNumber.length() < 10) {
                    Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (password.length() == 0) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                phone = phoneNumber;
                pass = password;
                goLogin();

                break;
            case R.id.registered_account: //注册
                Intent registerIntent = new Intent(this, RegisteredAccountsActivity.class);
                // Request codes 2 and 1 tell the registration and password screens apart.
                startActivityForResult(registerIntent, 2);

                break;
            case R.id.forget_password: //忘记密码
                Intent forgetPasswordIntent = new Intent(this, ChangePasswordActivity.class); //修改密码
                startActivityForResult(forgetPasswordIntent, 1);
                break;
        }
    }

    private void goLogin() {
        showLoading("");
        // Only the digest from Sign.getUserPasswordMD5 is sent, never the typed password; "ssl" is
        // passed through unchanged.
        String userPasswordMD5 = Sign.getUserPasswordMD5(pass);
        Req.Companion.getApiUbox().login(phone, userPasswordMD5, "ssl").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For a non-2xx response body() is null, so this throws and the outer catch
                    // only hides the loading view.
                    String string = new String(response.body().bytes());
                    // A missing or unparsable head yields the default Head from parseServerCode,
                    // which then falls through to the failure branch.
                    Head head = parseServerCode(string);
                    int code = head.getCode();

                    // optJSONObject gives null when "data" is absent. In the 20008 branch the
                    // inner catch absorbs the resulting exception; in the success branch the outer
                    // catch does.
                    JSONObject jsonObject = new JSONObject(string).optJSONObject("data");

                    // Tested before the general range because 20008 lies inside 20000 to 29999 and
                    // would otherwise start the robot login. This path stores the profile without
                    // the login flag or sign type and passes from on to AuthenticationActivity.
                    if (code == 20008) {
                        toastJava("请身份认证~");
                        try {
                            String userId = jsonObject.optString("user_id");
                            String userPhone = jsonObject.optString("phone");
                            String avatar = jsonObject.optString("avatar");
                            String nickname = jsonObject.optString("nickname");
                            // getString throws when "privatekey" is absent, and because all
                            // setters come after it, none of these fields are stored in that case.
                            String privateKey = jsonObject.getString("privatekey");
                            SharedPreFerenceKt.getSpf(LoginActivity.this).setUserPhoneNum(userPhone);
                            SharedPreFerenceKt.getSpf(LoginActivity.this).setUserId(userId);
                            SharedPreFerenceKt.getSpf(LoginActivity.this).setHeadImgUrl(avatar);
                            SharedPreFerenceKt.getSpf(LoginActivity.this).setNickName(nickname);
                            SharedPreFerenceKt.getSpf(LoginActivity.this).setPrivateKey(privateKey);
                        } catch (Exception e) {
                        }
                        dissLoad();
                        AuthenticationActivity.start(LoginActivity.this,from);
                        finish();
                        return;
                    }


                    // The server message is shown for every result except 20008, success included.
                    toastJava( head.getMessage() + "");
                    if (code >= 20000 && code < 30000) {


                        String userId = jsonObject.optString("user_id");
                        String privateKey = jsonObject.getString("privatekey");
                        String userPhone = jsonObject.optString("phone");
                        String avatar = jsonObject.optString("avatar");
                        String nickname = jsonObject.optString("nickname");
                        // The profile is written before the robot login, so these preferences stay
                        // set even if that second call fails.
                        SharedPreFerenceKt.getSpf(LoginActivity.this).setUserId(userId);
                        SharedPreFerenceKt.getSpf(LoginActivity.this).setSignType("4");
                        SharedPreFerenceKt.getSpf(LoginActivity.this).setUserPhoneNum(userPhone);
                        SharedPreFerenceKt.getSpf(LoginActivity.this).setHeadImgUrl(avatar);
                        SharedPreFerenceKt.getSpf(LoginActivity.this).setNickName(nickname);
                        SharedPreFerenceKt.getSpf(LoginActivity.this).setPrivateKey(privateKey);
                        //登录成功后再登录机器人服务
                        Req.Companion.getApiRobot().ybkUserLogin(new YbkUserLoginAndRegister(userId, userPhone, "2")).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    // Reads errorBody for non-2xx replies so the robot service's
                                    // own code and msg are still parsed.
                                    String string = new String((response.isSuccessful() ? response.body() : response.errorBody()).bytes());
                                    JSONObject jsonObject = new JSONObject(string);
                                    int code = jsonObject.optInt("code");
                                    String msg = jsonObject.optString("msg");
                                    // An empty msg falls back to a generic failure word, so a
                                    // toast always appears.
                                    if (msg.isEmpty()) {
                                        msg = "失败";
                                    }
                                    toastJava("" + msg);
                                    dissLoad();
                                    // Only code 200 completes sign-in; any other code leaves the
                                    // user on this screen with the loading view hidden.
                                    if (code == 200) {
                                        bindPushAccount(userId);
                                        SharedPreFerenceKt.getSpf(LoginActivity.this).setSignType("4");
                                        SharedPreFerenceKt.getSpf(LoginActivity.this).setLogin(true);
                                        SharedPreFerenceKt.getSpf(LoginActivity.this).setUserPhoneNum(userPhone);
                                        // The entry-point case opens MainActivity; otherwise
                                        // finish returns to whatever screen launched login.
                                        if (TextUtils.isEmpty(from)){
                                            startActivity(new Intent(LoginActivity.this,MainActivity.class));
                                            finish();
                                        }else {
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
                                // A network failure on the robot call only hides the loading view,
                                // with no message.
                                dissLoad();
                            }
                        });
                    } else {
                        toastJava(head.getMessage() + "");
                        dissLoad();
                    }

                } catch (Exception e) {
                    dissLoad();
                    e.printStackTrace();
                }
            }

            // The literal 1 passed to the toast below equals Toast.LENGTH_LONG, which the
            // WrongConstant suppression allows.
            @SuppressLint("WrongConstant")
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dissLoad();
                ToastExtKt.toast(LoginActivity.this, "登录失败" + t.getMessage(), 1);
            }
        });

    }

    /**
     * Returns the Gson-mapped "head" object. On a parse error or a reply without "head", it
     * returns a default Head built from empty strings and zeros.
     */
    protected Head parseServerCode(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            if (jsonObject.has("head")) {
                return GsonUtil.gson2Bean(jsonObject.getJSONObject("head").toString(), Head.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Head("", "", 0, "", "", "", "", 0, 0);
    }

    /**
     * Matches exactly 11 digits starting with 1; for example, "13800000000" matches and
     * "23800000000" does not.
     */
    private boolean isMobileNO(String mobiles) {

        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(mobiles);

        return m.matches();
    }

    /**
     * Links the Alibaba push account to the server user id. A failure is logged and toasted but
     * does not undo the sign-in.
     */
    private void bindPushAccount(String userId) {
        PushServiceFactory.getCloudPushService().bindAccount(userId, new CommonCallback() {

            @Override
            public void onSuccess(String s) {
                L.i("绑定推送账号成功 = " + s);

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                L.i("绑定推送账号失败" + "errorCode = " + errorCode + "errorMessage =" + errorMessage);
                ContextKt.shortToast(LoginActivity.this, errorMessage);
            }
        });
    }

    /**
     * Closes the screen without signing in.
     */
    public void finishPage(View view) {
        finish();
    }
}
