/*
 * Integer ids for data-binding properties: _all is 0, and the rest run from 1 to 10 in
 * alphabetical order of property name.
 */
package com.pririlix.mobike;

public class BR {
  public static final int _all = 0;

  public static final int authSuccess = 1;

  public static final int balance = 2;

  public static final int deposit = 3;

  public static final int isAuth = 4;

  public static final int isDeposit = 5;

  public static final int needSafetyFee = 6;

  public static final int orderId = 7;

  public static final int safetyFee = 8;

  public static final int showSafeBar = 9;

  public static final int user = 10;
}
