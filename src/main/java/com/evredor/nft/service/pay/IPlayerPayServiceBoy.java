/*
 * Declares the BOY channel's four entry points. One builds a deposit request from a payment row
 * and a PayParamDtoTnz. One sends a withdrawal to a bank card through a BallPayBehalf row and
 * answers with a BaseResponse. Two take the provider's notices, both read as PayCallBackDtoBoy.
 */
package com.evredor.nft.service.pay;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.api.boy.PayCallBackDtoBoy;
import com.evredor.nft.bean.dto.resp.BaseResponse;

/**
 * BOY channel: deposit orders, payouts and their notices.
 */
public interface IPlayerPayServiceBoy {

    String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParam);

    String payCallBack(PayCallBackDtoBoy payCallBackDto);

    BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard);

    void behalfCallBack(PayCallBackDtoBoy payNotice);
}
