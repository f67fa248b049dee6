package app.model;

import java.io.Serializable;

/**
 * The signed-in user. AppConfig holds an empty one (every field "" and login type "normal") while
 * nobody is signed in.
 */
public class UserInfo implements Serializable {

    private String id, name, email, phone, dp, deviceId, loginType;

    /**
     * There are no setters, so switching users means building a new UserInfo, as LoginActivity
     * does after a sign-in.
     */
    public UserInfo(String id, String name, String email, String phone, String dp, String deviceId, String loginType) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.dp = dp;
        this.deviceId = deviceId;
        this.loginType = loginType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getDp() {
        return dp;
    }

    public String getDeviceId() {
        // LoginActivity passes "" here for a normal sign-in.
        return deviceId;
    }

    public String getLoginType() {
        return loginType;
    }
}
