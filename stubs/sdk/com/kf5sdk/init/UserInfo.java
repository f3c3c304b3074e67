/*
 * Stand-in for the KF5 customer-service SDK's user info: who the support chat signs in as.
 */
package com.kf5sdk.init;

public class UserInfo {
    public String name;
    public String phone;
    public String email;
}
