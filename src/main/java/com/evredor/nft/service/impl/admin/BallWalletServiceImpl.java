/*
 * Manages players' wallet records: lookup, creation, editing, deletion, admin paging, status
 * toggling, review and the list of allowed wallet types. Player-facing insert and edit first check
 * the pay password and a verification code (SMS first, then mail). They then run the lookups in
 * this class to reject duplicates by player-and-type and by type-and-address before writing.
 * Lookups attach an image URL taken from the first active withdraw-management record of type 4.
 * The player-facing edit delegates the actual write to the two-argument edit, which also builds
 * the before/after remark and may call setEditPay.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.BallWallet;
import com.evredor.nft.bean.dao.BallWithdrawManagement;
import com.evredor.nft.bean.dto.req.player.SimCurrencyDelRequest;
import com.evredor.nft.bean.dto.req.player.WalletRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.mapper.BallWalletMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallLoggerService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.admin.IBallWalletService;
import com.evredor.nft.service.admin.IBallWithdrawManagementService;
import com.evredor.nft.service.mail.IMailService;
import com.evredor.nft.service.sms.ISmsService;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

@Service
public class BallWalletServiceImpl
    extends ServiceImpl<BallWalletMapper, BallWallet>
    implements IBallWalletService {

  @Autowired
  private RedisUtil redisUtil;

  /**
   * Source of the type 4 withdraw-management record, used for wallet images and for the list of
   * wallet types.
   */
  @Autowired
  private IBallWithdrawManagementService withdrawManagementService;

  @Autowired
  SomeConfig someConfig;


  @Autowired
  private IBallLoggerService loggerService;
  @Autowired
  private ISmsService smsService;
  @Autowired
  private IMailService mailService;
  @Resource
  private IBallPlayerService ballPlayerService;
  @Resource
  private IBasePlayerService basePlayerService;
  @Resource
  IBallSystemConfigService systemConfigService;

  @Override
  public BallWallet findByPlayerId(Long playerId, String type) {
    QueryWrapper<BallWallet> query = new QueryWrapper<>();
    query.eq("player_id", playerId);
    query.eq("type", type);
    // getOne without the false flag makes MyBatis-Plus throw if more than one wallet matches this
    // player and type, so callers assume at most one wallet per type per player.
    BallWallet list = this.getOne(query);

    SearchResponse<BallWithdrawManagement> search = withdrawManagementService.search(
        BallWithdrawManagement.builder().type(4).status(1).build(), 1, 1);
    List<BallWithdrawManagement> results = search.getResults();
    // When no wallet matches, list is null and setImg throws; the empty catch absorbs it and null
    // is returned, which insert and edit treat as "no wallet of this type". An empty search result
    // is absorbed the same way, leaving the image unset.
    try {
      BallWithdrawManagement ballWithdrawManagement = results.get(0);
      list.setImg(ballWithdrawManagement.getImgUrl());
    } catch (Exception e) {
    }
    return list;
  }

  @Override
  public BallWallet findByTypeAndAddr(String type, String addr) {
    QueryWrapper<BallWallet> query = new QueryWrapper<>();
    query.eq("type", type);
    query.eq("address", addr);
    // Passing false makes getOne return the first match instead of throwing when several rows
    // share a type and address.
    BallWallet one = this.getOne(query, false);
    return one;
  }

  @Override
  public List<BallWallet> findByPlayerId(Long playerId) {
    QueryWrapper<BallWallet> query = new QueryWrapper<>();
    query.eq("player_id", playerId);
    List<BallWallet> list = this.list(query);
    SearchResponse<BallWithdrawManagement> search = withdrawManagementService.search(
        BallWithdrawManagement.builder().type(4).status(1).build(), 1, 1);
    List<BallWithdrawManagement> results = search.getResults();
    // If no active type 4 record exists, get(0) throws and the wallets are returned without images
    // rather than failing the whole lookup.
    try {
      BallWithdrawManagement ballWithdrawManagement = results.get(0);
      for (BallWallet item : list) {
        item.setImg(ballWithdrawManagement.getImgUrl());
      }
    } catch (Exception e) {
    }
    return list;
  }

  @Override
  public BaseResponse insert(BallPlayer currentUser,
      WalletRequest virtualCurrencyRequest) {
    // A player with no pay password set is refused before any code check, so no verification code
    // is consumed.
    if (StringUtils.isBlank(currentUser.getPayPassword())) {
      return BaseResponse.failedWithData(103,
          ResponseMessageUtil.responseMessage("origin", "originNotSet"));
    } else if (!currentUser.getPayPassword()
        .equals(PasswordUtil.genPasswordMd5(virtualCurrencyRequest.getPayPwd()))) {
      return BaseResponse.failedWithData(103,
          ResponseMessageUtil.responseMessage("payPwd", "payPwdError"));
    }

    String smsKey = "ball_player_phone_code:" + currentUser.getId();
    // The code is tried as an SMS code first and only then as a mail code. codeType remembers
    // which channel accepted it (0 SMS, 1 mail) so only that code is cleared after a successful
    // save.
    BaseResponse response = smsService.checkCode(smsKey, virtualCurrencyRequest.getCode());
    int codeType = -1;
    if (!response.getCode().equals(200)) {
      response = mailService.checkCode(currentUser, virtualCurrencyRequest.getCode());
      if (!response.getCode().equals(200)) {
        return response;
      } else {
        codeType = 1;
      }
    } else {
      codeType = 0;
    }

    // Each player may hold one wallet per type; this lookup returns null when none exists.
    BallWallet byPlayerId = findByPlayerId(currentUser.getId(), virtualCurrencyRequest.getType());
    if (byPlayerId != null) {
      return BaseResponse.failedWithData(103,
          ResponseMessageUtil.responseMessage("", "walletExists"));
    }

    // An address already registered under the same type is rejected even if it belongs to another
    // player.
    BallWallet byTypeAndAddr = findByTypeAndAddr(virtualCurrencyRequest.getType(),
        virtualCurrencyRequest.getAddress());
    if (byTypeAndAddr != null) {
      return BaseResponse.failedWithData(103,
          ResponseMessageUtil.responseMessage("", "walletExists"));
    }

    try {
      // Whitespace is stripped from the address before storing, e.g. "ab cd" becomes "abcd". New
      // wallets start with statusCheck 0.
      BallWallet insert = BallWallet.builder()
          .type(virtualCurrencyRequest.getType())
          .account(virtualCurrencyRequest.getAccount())
          .address(virtualCurrencyRequest.getAddress().replaceAll("\\s", ""))
          .playerId(currentUser.getId())
          .statusCheck(0)
          .username(currentUser.getUsername())
          .build();
      insert.setCreatedAt(System.currentTimeMillis());
      // Codes are cleared only after a successful save, so a failed insert leaves the code usable
      // for a retry.
      if (this.save(insert)) {
        loggerService.isNewDevices(currentUser);
        if (codeType == 0) {
          smsService.clearCode(smsKey, currentUser.getPhone());
        } else if (codeType == 1) {
          mailService.clearCode(currentUser);
        }
        return BaseResponse.successWithMsg("ok");
      }
    } catch (Exception ex) {
      return BaseResponse.failedWithData(103,
          ResponseMessageUtil.responseMessage("addr", "walletExists"));
    }
    return BaseResponse.failedWithData(103,
        ResponseMessageUtil.responseMessage("", "saveFailed"));

  }

  @Override
  public BaseResponse edit(BallPlayer currPlayer,
      WalletRequest simCurrencyRequest) {
    // Unlike insert, there is no separate check for a blank pay password; a blank stored value
    // simply fails to match the hash.
    if (!currPlayer.getPayPassword()
        .equals(PasswordUtil.genPasswordMd5(simCurrencyRequest.getPayPwd()))) {
      return BaseResponse.failedWithData(103,
          ResponseMessageUtil.responseMessage("payPwd", "payPwdError"));
    }

    String smsKey = "ball_player_phone_code:" + currPlayer.getId();
    int codeType = -1;
    BaseResponse response = smsService.checkCode(smsKey, simCurrencyRequest.getCode());
    if (!response.getCode().equals(200)) {
      response = mailService.checkCode(currPlayer, simCurrencyRequest.getCode());
      if (!response.getCode().equals(200)) {
        return response;
      } else {
        codeType = 1;
      }
    } else {
      codeType = 0;
    }
    BallWallet byId = findById(simCurrencyRequest.getId());
    // Only the wallet's owner may edit it; a wrong id and another player's wallet both give
    // walletNotExists.
    if (byId == null || !currPlayer.getId().equals(byId.getPlayerId())) {
      return BaseResponse.failedWithData(103,
          ResponseMessageUtil.responseMessage("", "walletNotExists"));
    }

    // A type change is allowed only if the player has no wallet of the new type yet. Keeping the
    // same type skips this check so the wallet does not collide with itself.
    if (!byId.getType().equals(simCurrencyRequest.getType())) {
      BallWallet byPlayerId = findByPlayerId(currPlayer.getId(), simCurrencyRequest.getType());
      if (byPlayerId != null) {
        return BaseResponse.failedWithData(103,
            ResponseMessageUtil.responseMessage("", "walletExists"));
      }
    }
    BallWallet byTypeAndAddr = findByTypeAndAddr(simCurrencyRequest.getType(),
        simCurrencyRequest.getAddress());
    // Reusing an address is allowed when the match is one of the player's own wallets, e.g.
    // resubmitting the current address.
    if (byTypeAndAddr != null && !byTypeAndAddr.getPlayerId().equals(currPlayer.getId())) {
      return BaseResponse.failedWithData(103,
          ResponseMessageUtil.responseMessage("", "walletExists"));
    }
    BallWallet edit = BallWallet.builder()
        .type(simCurrencyRequest.getType())
        .account(simCurrencyRequest.getAccount())
        .address(simCurrencyRequest.getAddress().replaceAll("\\s", ""))
        .build();
    edit.setId(byId.getId());
    // The address comparison ignores case, so "ABC" to "abc" counts as unchanged and does not
    // refresh updatedAt or trigger the remark.
    if (!byId.getAddress().equalsIgnoreCase(edit.getAddress())) {
      edit.setUpdatedAt(System.currentTimeMillis());
    }
    // Delegates to the shared edit with isAdmin false. A non-200 result there means the update did
    // not apply, which is reported as walletExists.
    BaseResponse editRes = this.edit(edit, false);
    if (editRes.getCode().intValue() == 200) {
      loggerService.isNewDevices(currPlayer);
      BaseResponse responseF = BaseResponse.successWithData(null);
      if (!byId.getAddress().equalsIgnoreCase(edit.getAddress())) {
        // Remark and setEditPay failures are swallowed so a successful update is still reported as
        // success.
        try {
          responseF.setRemark("修改前:[" + byId.getAddress() + "],修改后:[" + edit.getAddress() + "]");
          responseF.setPlayerName(byId.getUsername());
          ballPlayerService.setEditPay(currPlayer, 5);
        } catch (Exception e) {
        }
      }

      if (codeType == 0) {
        smsService.clearCode(smsKey, currPlayer.getPhone());
      } else if (codeType == 1) {
        mailService.clearCode(currPlayer);
      }

      return responseF;
    } else if (editRes.getCode().intValue() != 200) {
      return BaseResponse.failedWithData(103,
          ResponseMessageUtil.responseMessage("", "walletExists"));
    } else {
      return BaseResponse.failedWithData(103,
          ResponseMessageUtil.responseMessage("", "walletCurrencyEditError"));
    }

  }

  @Override
  public BallWallet findById(Long id) {
    return super.getById(id);
  }

  @Override
  public BaseResponse del(BallPlayer player, SimCurrencyDelRequest request) {
    // Deletion requires the wallet to exist and belong to the requesting player; every other case
    // ends in delFailed.
    BallWallet virtualCurrency = findById(request.getId());
    if (virtualCurrency != null && virtualCurrency.getPlayerId().equals(player.getId())) {
      boolean b = super.removeById(request.getId());
      if (b) {
        return BaseResponse.successWithMsg("ok");
      }
    } else {
      BaseResponse.failedWithData(103,
          ResponseMessageUtil.responseMessage("", "delFailed"));
    }
    return BaseResponse.failedWithData(103,
        ResponseMessageUtil.responseMessage("", "delFailed"));
  }

  @Override
  public SearchResponse<BallWallet> search(BallWallet queryParam, Integer pageNo, Integer pageSize) {
    SearchResponse<BallWallet> response = new SearchResponse<>();
    Page<BallWallet> page = new Page<>(pageNo, pageSize);
    QueryWrapper<BallWallet> query = new QueryWrapper<>();
    if (queryParam.getStatusCheck() != null) {
      query.eq("status_check", queryParam.getStatusCheck());
    }
    if (!StringUtils.isBlank(queryParam.getUsername())) {
      query.eq("username", queryParam.getUsername());
    }
    if (!StringUtils.isBlank(queryParam.getAccount())) {
      query.eq("account", queryParam.getAccount());
    }
    if (!StringUtils.isBlank(queryParam.getAddress())) {
      query.eq("address", queryParam.getAddress());
    }
    // The page plugin fills current page, size, total rows and page count, which are copied into
    // the response.
    IPage<BallWallet> pages = this.page(page, query);

    response.setPageNo(pages.getCurrent());
    response.setPageSize(pages.getSize());
    response.setTotalCount(pages.getTotal());
    response.setTotalPage(pages.getPages());
    response.setResults(pages.getRecords());
    return response;
  }

  @Override
  public BaseResponse edit(BallWallet wallet, boolean isAdmin) {
    // The stored row is loaded before the update so the old address can be compared and reported
    // afterwards.
    BallWallet byId = findById(wallet.getId());

    // edit holds the incoming account and address only for the comparison below; the row written
    // is the caller's wallet object.
    BallWallet edit = BallWallet.builder()
        .operUser(wallet.getOperUser())
        .account(wallet.getAccount())
        .address(wallet.getAddress())
        .build();
    edit.setId(wallet.getId());
    edit.setUpdatedAt(System.currentTimeMillis());

    boolean res = false;
    // A DuplicateKeyException leaves res false, so a unique-key clash yields "fail" instead of
    // propagating.
    try {
      res = updateById(wallet);
    } catch (DuplicateKeyException e) {
    }
    if (res) {
      BaseResponse response = BaseResponse.successWithData(null);
      if (!byId.getAddress().equalsIgnoreCase(edit.getAddress())) {
        try {
          response.setRemark("修改前:[" + byId.getAddress() + "],修改后:[" + edit.getAddress() + "]");
          response.setPlayerName(byId.getUsername());
          // For admin edits, setEditPay runs only when the system config's editAdmin equals 1;
          // non-admin edits always call it when the address changed.
          if (isAdmin) {
            BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
            if (systemConfig.getEditAdmin() != null && systemConfig.getEditAdmin() == 1) {
              ballPlayerService.setEditPay(basePlayerService.findById(byId.getPlayerId()), 5);
            }
          } else {
            ballPlayerService
                .setEditPay(basePlayerService.findById(byId.getPlayerId()), 5);
          }
        } catch (Exception e) {
        }
      }
      return response;
    }
    return BaseResponse.failedWithMsg("fail");
  }

  @Override
  public Boolean status(BallWallet wallet) {
    // Flips status between 1 and 2: 1 becomes 2, and any other value becomes 1. A null status
    // throws while unboxing.
    BallWallet edit = BallWallet.builder()
        .operUser(wallet.getOperUser())
        .status(wallet.getStatus() == 1 ? 2 : 1)
        .build();
    edit.setId(wallet.getId());
    edit.setUpdatedAt(System.currentTimeMillis());
    return this.updateById(edit);
  }

  @Override
  public Boolean check(BallWallet wallet) {
    // The reviewer is recorded as the operating user. checkTime and updatedAt come from two
    // separate clock reads and may differ by a millisecond.
    BallWallet edit = BallWallet.builder()
        .operUser(wallet.getOperUser())
        .statusCheck(wallet.getStatusCheck())
        .checker(wallet.getOperUser())
        .checkTime(System.currentTimeMillis())
        .build();
    edit.setId(wallet.getId());
    edit.setUpdatedAt(System.currentTimeMillis());
    return this.updateById(edit);
  }

  @Override
  public List<String> getWalletTypes() {
    // 对应钱包类型
    BallWithdrawManagement byType = withdrawManagementService.findByType(4);
    // A missing type 4 record or blank types string yields an empty list rather than null.
    if (byType == null) {
      return new ArrayList<>();
    }
    if (StringUtils.isBlank(byType.getTypes())) {
      return new ArrayList<>();
    }
    // Splits on single whitespace characters, so "A B" gives [A, B] but a double space yields an
    // empty entry. Arrays.asList returns a fixed-size list.
    String[] split = byType.getTypes().split("\\s");
    return Arrays.asList(split);
  }


}
