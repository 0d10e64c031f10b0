/*
 * Resets a password from a phone number, an SMS code and a new password. The code button checks
 * that the number has at least 11 characters, saves it in phone, starts the same 60-second resend
 * countdown and requests a code. Submit re-reads all three fields into phone, pass and captcha.
 * resetPwd then sends them and closes the screen when the head code falls between 20000 and 29999.
 * The toggle switches the password field between plain and masked text.
 */
package com.evvitro.ui.login;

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
import com.evvitro.R;
import com.evvitro.data.Head;
import com.evvitro.net.Req;
import com.evvitro.util.GsonUtil;
import com.evvitro.util.Sign;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改密码
 **/
public class ChangePasswordActivity extends AbstractBaseActivity implements View.OnClickListener {
    private EditText myPhoneNumber,myPassWord,myCode;
    TextView tvGetCap;
    CountDownTimer timer;
    private ToggleButton tbPasswordVisibility;
    /**
     * These hold the values last copied from the fields; getCaptcha and resetPwd send them instead
     * of reading the views.
     */
    public String phone = "";
    public String pass = "";
    public String captcha="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login3);
        findID();
    }

    private void findID(){
        myPhoneNumber = findViewById(R.id.ed_login_phonenumber);
        myCode = findViewById(R.id.ed_verification_code);
        myPassWord = findViewById(R.id.ed_login_password);
        tvGetCap = findViewById(R.id.tv_code);
        tvGetCap.setOnClickListener(this);

        findViewById(R.id.btn_login).setOnClickListener(this);
        //密码显示与隐藏
        tbPasswordVisibility = findViewById(R.id.tb_password_visibility);
        tbPasswordVisibility.setOnCheckedChangeListener(new ToggleButtonClick());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                String phoneNum = myPhoneNumber.getText().toString();
                String passWord = myPassWord.getText().toString();
                String code = myCode.getText().toString();
                if (phoneNum.length() == 0){
                    Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // At least 11 characters; longer input is not rejected here.
                if (phoneNum.length() < 11){
                    Toast.makeText(this, "电话号码有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (code.isEmpty()) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (passWord.isEmpty()) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Copied only after every check passes, so a failed check keeps the previous
                // values.
                phone = phoneNum;
                pass = passWord;
                captcha = code;
                resetPwd();
                break;
            case R.id.tv_code:
                String phoneNumString = myPhoneNumber.getText().toString();
                if (phoneNumString.isEmpty()){
                    Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phoneNumString.length() < 11){
                    Toast.makeText(this, "电话号码有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                phone = phoneNumString;
                Toast.makeText(this, "正在发送验证码..", Toast.LENGTH_SHORT).show();
                // Disabled before the request so repeated taps cannot request a second code or
                // start a second timer until onFinish.
                tvGetCap.setEnabled(false);
                //网络请求方法
                getCaptcha();

                // The first tick shows 60500 / 1000 = 60 s, then one less each second.
                timer = new CountDownTimer(60500, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvGetCap.setText((int) (millisUntilFinished / 1000) + "s秒后可点击重新发送");
                    }
                    @Override
                    public void onFinish() {
                        timer.cancel();
                        // Re-enabled regardless of the code request's outcome.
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

    private void resetPwd() {
        // The server gets what Sign.getUserPasswordMD5 returns for pass, not the typed text.
        String newPwd = Sign.getUserPasswordMD5(pass);
        Req.Companion.getApiUbox().resetPwd(phone, newPwd,captcha ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx reply brings its message in errorBody.
                    String responseJson = new String((response.isSuccessful() ? response.body() : response.errorBody()).bytes());
                    Head head = parseServerCode(responseJson);
                    // For example, code 20001 toasts and closes the screen, while 40001 toasts and
                    // stays for another try.
                    int code = head.getCode();
                    //head-code在20000~30000之间表示成功
                    if (code >= 20000 && code < 30000) {
                        toastJava(""+head.getMessage());
                        finish();
                    }else {
                        toastJava(""+head.getMessage());
                    }
                } catch (IOException e) {
                    toastJava("示例重置密码接口异常="+e.getMessage());
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only toasts; the countdown and fields are left as they are.
                toastJava("网络异常，请检查网络配置哦~");
            }
        });
    }
    /**
     * The reply's head object becomes Head; non-JSON text, a missing head or a failed conversion
     * yields a Head of empty strings and zeros.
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

    //获取验证码接口
    private void getCaptcha() {
        Req.Companion.getApiUbox().getCaptcha(phone, "2")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String responseJson = new String((response.isSuccessful() ? response.body() : response.errorBody()).bytes());
                            Head head = parseServerCode(responseJson);
                            int code = head.getCode();
                            // Both branches toast the head message, so success and failure look
                            // the same to the user.
                            if (code >= 20000 && code < 30000) {
                                toastJava(""+head.getMessage());
                            } else {
                                toastJava(""+head.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failure leaves the button locked until the countdown ends.
                        toastJava("异常啦~");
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
     * Shows the password as plain text while checked and masked while unchecked.
     */
    class ToggleButtonClick implements CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                myPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                myPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor back at the end of the text after the transformation changes.
            myPassWord.setSelection( myPassWord.length());
        }
    }
}
