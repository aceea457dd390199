package com.evredor.nft.service.mail;

import com.evredor.nft.bean.dao.BallMailConfig;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.PayParamBackDto;
import com.evredor.nft.bean.dto.req.player.PlayerChangePwdMailRequest;
import com.evredor.nft.bean.dto.req.player.PlayerEmailChangePwdRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import java.util.List;

/**
 * 邮件验证码 服务类
 */
public interface IMailService {

    /**
     * 发送验证码到会员的邮箱
     *
     * @param player 会员
     * @return 结果
     */
    BaseResponse sendMail(BallPlayer player);

    /**
     * 发送验证码到邮箱, 以邮箱地址作会员
     *
     * @param mail     邮箱
     * @param username 用户名
     * @return 结果
     */
    BaseResponse sendMail(String mail, String username);

    /**
     * 邮箱校验接口
     *
     * @param config 邮件配置
     * @param email  邮箱
     * @return code 0 无效邮箱
     */
    PayParamBackDto validMail(BallMailConfig config, String email);

    /**
     * 已发送的验证码
     *
     * @return 列表
     */
    List<String> mailList();

    /**
     * 校验会员的邮件验证码
     *
     * @param player 会员
     * @param code   验证码
     * @return 结果
     */
    BaseResponse checkCode(BallPlayer player, String code);

    /**
     * 未登录发送验证码
     *
     * @param changePwdMailRequest 用户名
     * @return 结果
     */
    BaseResponse sendMailNotLogin(PlayerChangePwdMailRequest changePwdMailRequest);

    /**
     * 未登录用验证码修改密码
     *
     * @param emailChangePwdRequest 请求
     * @return 结果
     */
    BaseResponse emailChangePwd(PlayerEmailChangePwdRequest emailChangePwdRequest);

    /**
     * 注册用验证码
     *
     * @param email 邮箱
     * @return 结果
     */
    BaseResponse sendMail(String email);

    /**
     * 校验注册用验证码
     *
     * @param email 邮箱
     * @param code  验证码
     * @return 结果
     */
    BaseResponse checkMail(String email, String code);

    /**
     * 使用后清除验证码
     *
     * @param currentUser 会员
     */
    void clearCode(BallPlayer currentUser);
}
