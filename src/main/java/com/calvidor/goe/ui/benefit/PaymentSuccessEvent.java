package com.calvidor.goe.ui.benefit;

/**
 * 充值成功
 */
public class PaymentSuccessEvent {
}
