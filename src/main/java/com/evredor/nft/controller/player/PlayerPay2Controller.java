/*
 * Receives inbound payment and behalf notifications over HTTP, one URL path per provider-specific
 * endpoint, and hands each one to an injected provider service. Each handler binds the
 * notification from a JSON body, form or query parameters, a request header or a raw parameter
 * map. It then attaches the caller's address from IpUtil, either on the DTO or as a separate
 * argument, and calls that service's payCallBack or behalfCallBack. Finally it returns a fixed
 * acknowledgement string. Apart from the two test routes, handlers come in adjacent pay and behalf
 * pairs on the same service, and several services answer on more than one pair of paths. Handlers
 * share only the injected singleton services and the logger, so no call order is required between
 * them.
 */
package com.evredor.nft.controller.player;

import com.evredor.nft.bean.dto.api.PayCallBackDtoFast;
import com.evredor.nft.bean.dto.api.PayNoticeDtoCHA;
import com.evredor.nft.bean.dto.api.one.PayCallBackDtoOne;
import com.evredor.nft.service.pay.hi.IPlayerPayServiceHI;
import com.evredor.nft.service.pay.hi.PayCallBackDtoHi;
import com.evredor.nft.service.pay.india.atp.AtpBehalfCallBackDto;
import com.evredor.nft.service.pay.india.atp.AtpPayCallBackDto;
import com.evredor.nft.service.pay.india.atp.IPlayerPayServiceATP;
import com.evredor.nft.service.pay.india.dt.PayCallbackDt;
import com.evredor.nft.service.pay.india.dt.PlayerPayServiceDt;
import com.evredor.nft.service.pay.india.eso.EsoResponse;
import com.evredor.nft.service.pay.india.eso.IPlayerPayServiceEso;
import com.evredor.nft.service.pay.india.global.GlobalPayCallback;
import com.evredor.nft.service.pay.india.global.IPlayerPayServiceGlobal;
import com.evredor.nft.service.pay.india.ht.HtPayCallback;
import com.evredor.nft.service.pay.india.ht.PlayerPayServiceHt;
import com.evredor.nft.service.pay.india.m.IPlayerPayServiceM;
import com.evredor.nft.service.pay.india.mi.IPlayerPayServiceIM;
import com.evredor.nft.service.pay.india.mi.ImPayCallback;
import com.evredor.nft.service.pay.india.rup.PlayerPayServiceRup;
import com.evredor.nft.service.pay.india.rup.RupPayCallback;
import com.evredor.nft.service.pay.india.seven.BehalfCallbackSeven;
import com.evredor.nft.service.pay.india.seven.IPlayerPayServiceSeven;
import com.evredor.nft.service.pay.india.seven.PayCallbackSeven;
import com.evredor.nft.service.pay.india.snake.PayCallbackSnake;
import com.evredor.nft.service.pay.india.snake.PlayerPayServiceImpSnake;
import com.evredor.nft.service.pay.india.we.IPlayerPayServiceMe;
import com.evredor.nft.service.pay.india.we.PayBehalfNoticeDtoCHA;
import com.evredor.nft.service.pay.lay.BehalfCallBackDtoLay;
import com.evredor.nft.service.pay.lay.IPlayerPayServiceLay;
import com.evredor.nft.service.pay.lay.PayCallBackDtoLay;
import com.evredor.nft.service.pay.one.IPlayerPayServiceOne2;
import com.evredor.nft.service.pay.ph.base.IPlayerPayServiceBase;
import com.evredor.nft.service.pay.ph.be.PlayerPayServiceBE;
import com.evredor.nft.service.pay.ph.bf.PayCallbackBF;
import com.evredor.nft.service.pay.ph.bf.PlayerPayServiceBF;
import com.evredor.nft.service.pay.ph.carry.PlayerPayServiceCarry;
import com.evredor.nft.service.pay.ph.fast.IPlayerPayServiceFAST2;
import com.evredor.nft.service.pay.ph.fast.PayCallBackFast2;
import com.evredor.nft.service.pay.ph.ha.HaPayCallback;
import com.evredor.nft.service.pay.ph.ha.PlayerPayServiceHA;
import com.evredor.nft.service.pay.ph.maya.IPlayerPayServiceMaya;
import com.evredor.nft.service.pay.ph.maya.PayCallbackMaya;
import com.evredor.nft.service.pay.ph.mgm.BehalfCallbackMgm;
import com.evredor.nft.service.pay.ph.mgm.PayCallbackMgm;
import com.evredor.nft.service.pay.ph.mgm.PlayerPayServiceMgm;
import com.evredor.nft.service.pay.ph.nc.NcPayCallback;
import com.evredor.nft.service.pay.ph.nc.PlayerPayServiceImplNC;
import com.evredor.nft.service.pay.ph.ts.PayCallbackTS;
import com.evredor.nft.service.pay.ph.ts.PlayerPayServiceTS;
import com.evredor.nft.service.pay.pn.IPlayerPayServicePN;
import com.evredor.nft.service.pay.waka.BehalfCallBackDtoWaka;
import com.evredor.nft.service.pay.waka.IPlayerPayServiceWakai;
import com.evredor.nft.service.pay.waka.PayCallBackDtoWaka;
import com.evredor.nft.service.player.IPlayerService;
import com.evredor.nft.utils.IpUtil;
import com.evredor.nft.utils.JsonUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/player")
@Api(tags = "玩家 - 支付回调2", hidden = true)
public class PlayerPay2Controller {

    /**
     * The logger is looked up by the name "API_LOG" rather than by class, so its output follows
     * whatever logging configuration targets that name. Only the two test routes write to it.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Resource
    IPlayerService playerService;
    /**
     * Serves paths 6/7 and 22/23 with identical handler bodies. The integer passed alongside the
     * DTO (4 for the first pair, 12 for the second) is the only thing that tells the service which
     * route it came from.
     */
    @Resource
    private IPlayerPayServiceOne2 iPlayerPayServiceOne2;
    /**
     * Backs four path pairs, 8/9, 14/15, 42/43 and 44/45, whose handlers are identical apart from
     * the URL. Changing this service changes all of them at once.
     */
    @Resource
    private IPlayerPayServiceWakai iPlayerPayServiceWakai;
    /**
     * Takes the same PayCallBackDtoWaka and BehalfCallBackDtoWaka types as the Wakai service, so
     * notifications on paths 10/11 must arrive in that same JSON shape.
     */
    @Resource
    private IPlayerPayServicePN iPlayerPayServicePN;
    @Resource
    private IPlayerPayServiceHI iPlayerPayServiceHI;
    @Resource
    private IPlayerPayServiceLay iPlayerPayServiceLay;
    /**
     * The ATP service, on paths 18/19, is the only one that receives the HttpServletRequest itself
     * in addition to the DTO carrying the extracted address.
     */
    @Resource
    private IPlayerPayServiceATP playerPayServiceAT;
    /**
     * Used only by the POST-only paths 20/21. The pay call passes the constant 1, while the behalf
     * call takes the DTO alone.
     */
    @Resource
    private IPlayerPayServiceM playerPayServiceM;
    @Resource
    private IPlayerPayServiceIM iPlayerPayServiceIM;
    @Resource
    private IPlayerPayServiceGlobal iPlayerPayServiceGlobal;
    @Resource
    private IPlayerPayServiceEso iPlayerPayServiceEso;
    /**
     * Serves three POST-only pairs, 32/33, 48/49 and 52/53. All of them bind PayNoticeDtoCHA or
     * PayBehalfNoticeDtoCHA from form or query parameters rather than from a JSON body.
     */
    @Resource
    private IPlayerPayServiceMe playerPayServiceMe;
    /**
     * Backs paths 34/35 and 54/55. The PayCallBackFast2 type it consumes is also what the Carry
     * service on 64/65 receives.
     */
    @Resource
    private IPlayerPayServiceFAST2 iPlayerPayServiceFast2;
    @Resource
    private IPlayerPayServiceMaya iPlayerPayServiceMaya;
    @Resource
    private IPlayerPayServiceSeven iPlayerPayServiceSeven;
    /**
     * Consumes the same CHA DTO types as the Me service, bound the same way on POST paths 40/41,
     * so a change to those DTOs affects both services.
     */
    @Resource
    private IPlayerPayServiceBase playerPayServiceBase;
    /**
     * Only a pay route, path 46, is mapped for this service; there is no behalf counterpart in
     * this controller.
     */
    @Resource
    private PlayerPayServiceImpSnake iPlayerPayServiceSnake;
    @Resource
    private PlayerPayServiceHt playerPayServiceHt;
    @Resource
    private PlayerPayServiceRup playerPayServiceRup;
    /**
     * Both Dt routes, 60 and 61, read their payload from the "data" request header instead of the
     * body.
     */
    @Resource
    private PlayerPayServiceDt playerPayServiceDt;
    @Resource
    private PlayerPayServiceImplNC playerPayServiceNc;
    @Resource
    private PlayerPayServiceCarry playerPayServiceCarry;
    @Resource
    private PlayerPayServiceTS playerPayServiceTS;
    @Resource
    private PlayerPayServiceMgm playerPayServiceMgm;
    @Resource
    private PlayerPayServiceHA playerPayServiceHa;
    @Resource
    private PlayerPayServiceBF playerPayServiceBF;

    /**
     * Paths 74/75 hand this service an untyped parameter map, with the caller's address passed as
     * a separate argument rather than stored in the map.
     */
    @Resource
    private PlayerPayServiceBE playerPayServiceBE;

    /**
     * Binds nothing from the body, only writes the received map to API_LOG and answers "success"
     * without reaching any payment service.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/testx")
    public Object payCallback156test (Map<String, Object> params, HttpServletRequest request){
        apiLog.info("xform回调{}", params);
        return "success";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/testj")
    public Object payCallback156testJ (@RequestBody Map<String, Object> params, HttpServletRequest request){
        apiLog.info("xform回调{}", params);
        return "success";
    }

    /**
     * No HTTP method is given, so any method reaches this handler. The JSON body is converted into
     * PayCallBackDtoOne. "success" is returned only when the service call finishes normally; an
     * exception from the service propagates to Spring's error handling instead.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/6")
    public Object payCallback156 (@RequestBody PayCallBackDtoOne payNotice, HttpServletRequest request){
        // The address has to be stored before the service call, because the service receives only
        // the DTO and not the request.
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceOne2.payCallBack(payNotice,4);
        return "success";
    }

    /**
     * Behalf counterpart of path 6, using the same DTO type and the same integer 4, so the two
     * differ only in which service method is called.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/7")
    public Object payCallback157 (@RequestBody PayCallBackDtoOne payNotice, HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceOne2.behalfCallBack(payNotice,4);
        return "success";
    }

    /**
     * Wakai pay notification. It answers with the lower-case "ok" that all Waka, PN and Snake
     * handlers in this controller return.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/8")
    public Object payCallback8 ( @RequestBody PayCallBackDtoWaka payNotice, HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceWakai.payCallBack(payNotice);
        return "ok";
    }


    /**
     * Behalf side of the 8/9 pair, bound to BehalfCallBackDtoWaka rather than the pay DTO.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/9")
    public Object payCallback9 (@RequestBody BehalfCallBackDtoWaka payNotice, HttpServletRequest request) {
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceWakai.behalfCallBack(payNotice);
        return "ok";
    }


    /**
     * Uses the Waka DTO type but routes to the PN service, so the body shape is shared while the
     * processing is not.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/10")
    public Object payCallback10 (@RequestBody PayCallBackDtoWaka payNotice , HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServicePN.payCallBack(payNotice);
        return "ok";
    }


    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/11")
    public Object payCallback11 (@RequestBody BehalfCallBackDtoWaka payNotice, HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServicePN.behalfCallBack(payNotice);
        return "ok";
    }



    /**
     * The HI pay and behalf routes both bind PayCallBackDtoHi, so one JSON shape serves both
     * directions. Both answer with upper-case "SUCCESS".
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/12")
    public Object payCallback12(@RequestBody PayCallBackDtoHi payNotice, HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceHI.payCallBack(payNotice);
        return "SUCCESS";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/13")
    public Object payCallback13(@RequestBody PayCallBackDtoHi payNotice, HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceHI.behalfCallBack(payNotice);
        return "SUCCESS";
    }


    /**
     * Same body as path 8; only the URL differs.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/14")
    public Object payCallback14(@RequestBody PayCallBackDtoWaka payNotice, HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceWakai.payCallBack(payNotice);
        return "ok";
    }


    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/15")
    public Object payCallback15(@RequestBody BehalfCallBackDtoWaka payNotice,HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceWakai.behalfCallBack(payNotice);
        return "ok";
    }


    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/16")
    public Object payCallback1516(PayCallBackDtoLay payNotice,HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceLay.payCallBack(payNotice);
        return "success";
    }


    /**
     * Behalf counterpart using the same form binding as path 16.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/17")
    public Object payCallback1517(BehalfCallBackDtoLay payNotice,HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceLay.behalfCallBack(payNotice);
        return "success";
    }


    /**
     * The ATP DTOs expose setExt instead of setExtInfo. The raw request is passed on as well, so
     * the service gets both the stamped address and the full request.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/18")
    public Object payCallback18(@RequestBody AtpPayCallBackDto payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceAT.payCallBack(payNotice,request);
        return "OK";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/19")
    public Object payCallback19(@RequestBody AtpBehalfCallBackDto payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceAT.behalfCallBack(payNotice,request);
        return "OK";
    }

    @ApiOperation(value = "", hidden = true)
    @PostMapping("pay/callback/20")
    public Object payCallback20(@RequestBody PayCallBackDtoFast payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceM.payCallBack(payNotice,1);
        return "success";
    }

    /**
     * Behalf variant on the same DTO type as path 20, but called without the integer argument.
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("pay/callback/21")
    public Object payCallback21(@RequestBody PayCallBackDtoFast payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceM.behalfCallBack(payNotice);
        return "success";
    }

    /**
     * Identical to path 6 except for the integer 12, which routes the same DTO through the same
     * service on a different setting.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/22")
    public Object payCallback22(@RequestBody PayCallBackDtoOne payNotice, HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceOne2.payCallBack(payNotice,12);
        return "success";
    }

    /**
     * Behalf counterpart of path 22, again passing 12.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/23")
    public Object payCallback23(@RequestBody PayCallBackDtoOne payNotice, HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceOne2.behalfCallBack(payNotice,12);
        return "success";
    }


    /**
     * IM pay and behalf, paths 24/25, both bind ImPayCallback. Only the called method tells them
     * apart.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/24")
    public Object payCallback24(@RequestBody ImPayCallback payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        iPlayerPayServiceIM.payCallBack(payNotice);
        return "success";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/25")
    public Object payCallback25(@RequestBody ImPayCallback payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        iPlayerPayServiceIM.behalfCallBack(payNotice);
        return "success";
    }


    /**
     * Global pay notification. Path 50 repeats this handler exactly.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/26")
    public Object payCallback26(@RequestBody GlobalPayCallback payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        iPlayerPayServiceGlobal.payCallBack(payNotice);
        return "success";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/27")
    public Object payCallback27(@RequestBody GlobalPayCallback payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        iPlayerPayServiceGlobal.behalfCallBack(payNotice);
        return "success";
    }


    /**
     * Eso routes answer with the literal string "true" rather than a success word.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/30")
    public Object payCallback30( @RequestBody EsoResponse payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        iPlayerPayServiceEso.payCallBack(payNotice);
        return "true";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/31")
    public Object payCallback31(@RequestBody EsoResponse payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        iPlayerPayServiceEso.behalfCallBack(payNotice);
        return "true";
    }


    /**
     * The method name does not match its path; routing uses only the mapping value, 32. The DTO is
     * bound from POST form or query parameters.
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("pay/callback/32")
    public Object payCallback178(PayNoticeDtoCHA payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceMe.payCallBack(payNotice);
        return "success";
    }

    /**
     * Behalf side of 32, binding PayBehalfNoticeDtoCHA from parameters.
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("pay/callback/33")
    public Object payCallback179(PayBehalfNoticeDtoCHA payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceMe.behalfCallBack(payNotice);
        return "success";
    }

    /**
     * Fast2 pay on path 34; path 54 repeats this body.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/34")
    public Object payCallback192(@RequestBody PayCallBackFast2 payNotice,HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceFast2.payCallBack(payNotice);
        return "success";
    }

    /**
     * Fast2 behalf on path 35; path 55 repeats this body.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/35")
    public Object payCallback1893(@RequestBody PayCallBackFast2 payNotice,HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceFast2.behalfCallBack(payNotice);
        return "success";
    }

    /**
     * Maya DTOs are bound from request parameters rather than JSON, and both Maya routes answer
     * "SUCCESS".
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/36")
    public Object payCallback36(PayCallbackMaya payCallbackMaya, HttpServletRequest request){
        payCallbackMaya.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceMaya.payCallBack(payCallbackMaya);
        return "SUCCESS";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/37")
    public Object payCallback37(PayCallbackMaya payNotice, HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceMaya.behalfCallBack(payNotice);
        return "SUCCESS";
    }


    /**
     * The parameter is named payCallbackMaya but its type is PayCallbackSeven, parsed from the
     * JSON body and passed to the Seven service.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/38")
    public Object payCallback38(@RequestBody PayCallbackSeven payCallbackMaya, HttpServletRequest request){
        payCallbackMaya.setExt(IpUtil.getIpAddress(request));
        iPlayerPayServiceSeven.payCallBack(payCallbackMaya);
        return "SUCCESS";
    }

    /**
     * Seven behalf uses its own BehalfCallbackSeven type, unlike the shared-DTO pairs such as IM
     * or Global.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/39")
    public Object payCallback39(@RequestBody BehalfCallbackSeven payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        iPlayerPayServiceSeven.behalfCallBack(payNotice);
        return "SUCCESS";
    }

    /**
     * The Base service receives the same parameter-bound CHA DTO as the Me routes, on POST path
     * 40.
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("pay/callback/40")
    public Object payCallback40(PayNoticeDtoCHA payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceBase.payCallBack(payNotice);
        return "success";
    }

    @ApiOperation(value = "", hidden = true)
    @PostMapping("pay/callback/41")
    public Object payCallback41(PayBehalfNoticeDtoCHA payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceBase.behalfCallBack(payNotice);
        return "success";
    }

    /**
     * Duplicate of the Wakai pay handler on a separate URL.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/42")
    public Object payCallback42 ( @RequestBody PayCallBackDtoWaka payNotice, HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceWakai.payCallBack(payNotice);
        return "ok";
    }


    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/43")
    public Object payCallback43 (@RequestBody BehalfCallBackDtoWaka payNotice, HttpServletRequest request) {
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceWakai.behalfCallBack(payNotice);
        return "ok";
    }


    /**
     * Another Wakai pay URL with the same body as 8, 14 and 42.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/44")
    public Object payCallback44 (@RequestBody PayCallBackDtoWaka payNotice , HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceWakai.payCallBack(payNotice);
        return "ok";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/45")
    public Object payCallback45 (@RequestBody BehalfCallBackDtoWaka payNotice, HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceWakai.behalfCallBack(payNotice);
        return "ok";
    }

    /**
     * Snake pay only: the JSON body is bound, the address is stored through setExt, and "ok" is
     * returned.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/46")
    public Object payCallback46(@RequestBody PayCallbackSnake payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        iPlayerPayServiceSnake.payCallBack(payNotice);
        return "ok";
    }


    /**
     * Same as path 32, routed to the Me service with parameter binding and POST only.
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("pay/callback/48")
    public Object payCallback48( PayNoticeDtoCHA payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceMe.payCallBack(payNotice);
        return "success";
    }


    @ApiOperation(value = "", hidden = true)
    @PostMapping("pay/callback/49")
    public Object payCallback49( PayBehalfNoticeDtoCHA payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceMe.behalfCallBack(payNotice);
        return "success";
    }

    /**
     * Same as path 26 on a different URL.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/50")
    public Object payCallback50(@RequestBody GlobalPayCallback payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        iPlayerPayServiceGlobal.payCallBack(payNotice);
        return "success";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/51")
    public Object payCallback51(@RequestBody GlobalPayCallback payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        iPlayerPayServiceGlobal.behalfCallBack(payNotice);
        return "success";
    }

    /**
     * Third Me pay URL, identical in body to 32 and 48.
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("pay/callback/52")
    public Object payCallback152( PayNoticeDtoCHA payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceMe.payCallBack(payNotice);
        return "success";
    }


    @ApiOperation(value = "", hidden = true)
    @PostMapping("pay/callback/53")
    public Object payCallback153( PayBehalfNoticeDtoCHA payNotice, HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceMe.behalfCallBack(payNotice);
        return "success";
    }


    /**
     * Same as path 34.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/54")
    public Object payCallback54(@RequestBody PayCallBackFast2 payNotice,HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceFast2.payCallBack(payNotice);
        return "success";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/55")
    public Object payCallback1855(@RequestBody PayCallBackFast2 payNotice,HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        iPlayerPayServiceFast2.behalfCallBack(payNotice);
        return "success";
    }

    /**
     * Ht pay, reading JSON into HtPayCallback. Paths 56/57 share the DTO type and differ only in
     * the service method called.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/56")
    public Object payCallback56 (@RequestBody HtPayCallback htPayCallback, HttpServletRequest request){
        htPayCallback.setExt(IpUtil.getIpAddress(request));
        playerPayServiceHt.payCallBack(htPayCallback);
        return "success";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/57")
    public Object payCallback1857(@RequestBody HtPayCallback payNotice,HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceHt.behalfCallBack(payNotice);
        return "success";
    }

    /**
     * The parameter is named htPayCallback but is a RupPayCallback for the Rup service. Both Rup
     * routes answer "SUCCESS".
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/58")
    public Object payCallback58 (@RequestBody RupPayCallback htPayCallback, HttpServletRequest request){
        htPayCallback.setExt(IpUtil.getIpAddress(request));
        playerPayServiceRup.payCallBack(htPayCallback);
        return "SUCCESS";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/59")
    public Object payCallback1859(@RequestBody RupPayCallback payNotice,HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceRup.behalfCallBack(payNotice);
        return "SUCCESS";
    }


    /**
     * The payload is read from the "data" request header, not the body, and parsed as JSON into
     * PayCallbackDt.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/60")
    public Object payCallback60(HttpServletRequest request){
        String data =  request.getHeader("data");
        // Only IOException from parsing is caught. It is printed and the handler still answers
        // "success", while any other exception, including one from the service, propagates.
        try {
            PayCallbackDt payCallbackDt =  JsonUtil.fromJson(data,PayCallbackDt.class);
            // The address is stamped only after parsing succeeds, since the DTO does not exist
            // before then.
            payCallbackDt.setExt(IpUtil.getIpAddress(request));
            playerPayServiceDt.payCallBack(payCallbackDt);
        }catch (IOException e){
            e.printStackTrace();
        }
        return "success";
    }


    /**
     * Behalf side of the Dt pair. The header JSON is parsed into a raw Map instead of a typed DTO,
     * so the address travels as a separate argument.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/61")
    public Object payCallback61( HttpServletRequest request){
        String data =  request.getHeader("data");
        try {
            Map payCallbackDt =  JsonUtil.fromJson(data,Map.class);
            playerPayServiceDt.behalfCallBack(payCallbackDt,IpUtil.getIpAddress(request));
        }catch (IOException e){
            e.printStackTrace();
        }
        return "success";
    }


    /**
     * Nc pay and behalf (62/63) both bind NcPayCallback from JSON and answer "success".
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/62")
    public Object payCallback62 (@RequestBody NcPayCallback htPayCallback, HttpServletRequest request){
        htPayCallback.setExt(IpUtil.getIpAddress(request));
        playerPayServiceNc.payCallBack(htPayCallback);
        return "success";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/63")
    public Object payCallback1863(@RequestBody NcPayCallback payNotice,HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceNc.behalfCallBack(payNotice);
        return "success";
    }

    /**
     * The Carry service reuses PayCallBackFast2, so paths 64/65 expect the same JSON shape as the
     * Fast2 routes but go to different processing.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/64")
    public Object payCallback64(@RequestBody PayCallBackFast2 payNotice,HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        playerPayServiceCarry.payCallBack(payNotice);
        return "success";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/65")
    public Object payCallback165(@RequestBody PayCallBackFast2 payNotice,HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        playerPayServiceCarry.behalfCallBack(payNotice);
        return "success";
    }


    /**
     * This declaration reuses the name payCallback64 with a different parameter type. Java accepts
     * it as an overload, and Spring tells the two apart only by path; a second method with the
     * same name and identical parameter types would not compile.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/66")
    public Object payCallback64(@RequestBody PayCallbackTS payNotice,HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        playerPayServiceTS.payCallBack(payNotice);
        return "SUCCESS";
    }

    /**
     * Also an overload of payCallback165, distinguished by its PayCallbackTS parameter. TS routes
     * answer "SUCCESS".
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/67")
    public Object payCallback165(@RequestBody PayCallbackTS payNotice,HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        playerPayServiceTS.behalfCallBack(payNotice);
        return "SUCCESS";
    }


    /**
     * The Mgm pay route binds PayCallbackMgm, while its behalf route on 69 binds a separate
     * BehalfCallbackMgm type.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/68")
    public Object payCallback66(@RequestBody PayCallbackMgm payNotice,HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        playerPayServiceMgm.payCallBack(payNotice);
        return "SUCCESS";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/69")
    public Object payCallback167(@RequestBody BehalfCallbackMgm payNotice,HttpServletRequest request){
        payNotice.setExtInfo(IpUtil.getIpAddress(request));
        playerPayServiceMgm.behalfCallBack(payNotice);
        return "SUCCESS";
    }


    /**
     * Another overload of payCallback66, this time taking HaPayCallback for the Ha service on path
     * 70.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/70")
    public Object payCallback66(@RequestBody HaPayCallback payNotice,HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceHa.payCallBack(payNotice);
        return "success";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/71")
    public Object payCallback167(@RequestBody HaPayCallback payNotice,HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceHa.behalfCallBack(payNotice);
        return "success";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/72")
    public Object payCallback72(PayCallbackBF payNotice,HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceBF.payCallBack(payNotice);
        return "success";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/73")
    public Object payCallback173(PayCallbackBF payNotice,HttpServletRequest request){
        payNotice.setExt(IpUtil.getIpAddress(request));
        playerPayServiceBF.behalfCallBack(payNotice);
        return "success";
    }

    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/74")
    public Object payCallback74(@RequestParam  Map<String,Object> payNotice , HttpServletRequest request){
        playerPayServiceBE.payCallBack(payNotice,IpUtil.getIpAddress(request));
        return "success";
    }

    /**
     * Behalf counterpart of path 74, with the same parameter-map binding and the same "success"
     * reply.
     */
    @ApiOperation(value = "", hidden = true)
    @RequestMapping("pay/callback/75")
    public Object payCallback175(@RequestParam  Map<String,Object> payNotice , HttpServletRequest request){
        playerPayServiceBE.behalfCallBack(payNotice,IpUtil.getIpAddress(request));
        return "success";
    }

}
