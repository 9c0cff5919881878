/*
 * Models the signed-in user as an observable bean, filled from the server's user JSON and read by
 * screens. Four properties (deposit, safetyFee, balance and orderId) have @Bindable getters and
 * setters that call notifyPropertyChanged. A data binding that observes the user therefore
 * refreshes when any of them changes. The other setters only store the value, so a change to them
 * reaches the screen only when the binding is rebound for some other reason.
 */
package com.pririlix.mobike.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.text.TextUtils;

import com.pririlix.mobike.BR;

/**
 * 当前用户；字段名即服务器user对象的JSON键，整个对象以Gson存入偏好设置。
 * 余额、押金、订单、安全认证费可被首页的数据绑定观察
 */
public class User extends BaseObservable {
    private String userId; /*用户ID*/
    private String token; /*登录令牌，不在服务器的user里，登录时另行设置*/
    private String mobile; /*手机号*/
    private String nickname; /*昵称*/
    private String imageUrl; /*头像地址，可能是相对路径*/
    private String realName; /*真实姓名*/
    private int sex; /*0男，1女，其他未设置*/
    private boolean verified; /*是否已实名认证*/
    private boolean deposit; /*是否已交押金*/
    private double depositAmount; /*押金金额*/
    private double safetyFee; /*已交的安全认证费，0为未交*/
    private double balance; /*余额*/
    private int creditScore; /*信用分*/
    private String invitationCode; /*邀请码*/
    private int status; /*账号状态*/
    private int userType; /*用户类型*/
    private boolean passwordErrorLocked; /*密码错误次数过多被锁定*/
    private int isRefundBalance; /*1为余额退款申请中*/
    private String orderId; /*进行中的订单ID，""为没有*/
    private long orderStartTime; /*订单开始时间，毫秒，0为未知*/
    private String bikeNo; /*骑行中的车辆编号*/
    private String unlockNo; /*解锁码*/
    private String bikeType = ""; /*车辆类型，"2"为蓝牙锁*/
    private String mac; /*蓝牙锁的MAC地址*/
    private String latitude; /*最近定位的纬度*/
    private String longitude; /*最近定位的经度*/
    private String city; /*所在城市*/
    private String district; /*区*/
    private String subdistrict; /*街道*/

    /**
     * Because a no-argument constructor exists, Gson calls it when deserializing. Field
     * initializers such as bikeType's empty string therefore apply when the JSON omits that key.
     */
    public User() {
    }

    /**
     * 有令牌和用户ID即为已登录
     */
    public boolean isLogIn() {
        // TextUtils.isEmpty treats null and "" alike, so a user restored with a token but no
        // userId, or the reverse, counts as logged out.
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * This setter sends no notification. ActivityMainBinding reads verified together with deposit,
     * so a new value shows only after deposit or the whole user changes.
     */
    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    @Bindable
    public boolean isDeposit() {
        return deposit;
    }

    public void setDeposit(boolean deposit) {
        this.deposit = deposit;
        // ActivityMainBinding maps BR.deposit to its 0x4 bit and re-evaluates only the instruction
        // bar.
        notifyPropertyChanged(BR.deposit);
    }

    public double getDepositAmount() {
        return depositAmount;
    }

    public void setDepositAmount(double depositAmount) {
        this.depositAmount = depositAmount;
    }

    @Bindable
    public double getSafetyFee() {
        return safetyFee;
    }

    public void setSafetyFee(double safetyFee) {
        this.safetyFee = safetyFee;
        // The main screen then re-evaluates its safety bar, which shows only while needSafetyFee
        // is set and the fee is exactly 0.
        notifyPropertyChanged(BR.safetyFee);
    }

    /** 已交安全认证费即有安全保障 */
    public boolean isSafe() {
        // Only a strictly positive fee counts as paid, so 0 or below reads as unsafe.
        return safetyFee > 0;
    }

    @Bindable
    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
        // Observers are notified, but ActivityMainBinding's onChangeUser returns false for
        // BR.balance and re-evaluates nothing.
        notifyPropertyChanged(BR.balance);
    }

    public int getCreditScore() {
        return creditScore;
    }

    public void setCreditScore(int creditScore) {
        this.creditScore = creditScore;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isPasswordErrorLocked() {
        return passwordErrorLocked;
    }

    public void setPasswordErrorLocked(boolean passwordErrorLocked) {
        this.passwordErrorLocked = passwordErrorLocked;
    }

    public int getIsRefundBalance() {
        return isRefundBalance;
    }

    public void setIsRefundBalance(int isRefundBalance) {
        this.isRefundBalance = isRefundBalance;
    }

    @Bindable
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
        // A change between an empty and a non-empty order id swaps which of the unlock and in-use
        // buttons the main screen shows. For example, setting "" shows the unlock button.
        notifyPropertyChanged(BR.orderId);
    }

    public long getOrderStartTime() {
        return orderStartTime;
    }

    public void setOrderStartTime(long orderStartTime) {
        this.orderStartTime = orderStartTime;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public String getUnlockNo() {
        return unlockNo;
    }

    public void setUnlockNo(String unlockNo) {
        this.unlockNo = unlockNo;
    }

    public String getBikeType() {
        return bikeType;
    }

    public void setBikeType(String bikeType) {
        this.bikeType = bikeType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getSubdistrict() {
        return subdistrict;
    }

    public void setSubdistrict(String subdistrict) {
        this.subdistrict = subdistrict;
    }
}
