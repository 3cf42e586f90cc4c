/*
 * Maps each captcha purpose to the integer that RegisterPresenter.resetPwd takes as captchaType.
 */
package cn.com.cynoro.ui.login.constants;

/**
 * 验证码类型：1 注册，2 忘记密码（重置密码）
 */
public enum CaptchaType {
    Register(1),
    ForgetPwd(2);

    private final int type;

    CaptchaType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
