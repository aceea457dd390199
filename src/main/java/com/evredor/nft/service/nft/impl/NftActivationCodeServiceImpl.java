package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.bean.dao.NftActivationCode;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.NftActivationCodeMapper;
import com.evredor.nft.service.nft.INftActivationCodeService;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.utils.UUIDUtil;

import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 激活码 服务实现类
 * </p>
 *
 */
@Service
public class NftActivationCodeServiceImpl extends ServiceImpl<NftActivationCodeMapper, NftActivationCode> implements INftActivationCodeService {


    /**
     * Each filter is applied only when its value is non-null; with neither set, every code is
     * returned, newest id first.
     */
    @Override
    public SearchResponse<NftActivationCode> search(NftActivationCode queryParam, Integer pageNo, Integer pageSize) {

        SearchResponse<NftActivationCode> response = new SearchResponse<>();

        Page<NftActivationCode> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftActivationCode> query = new QueryWrapper<>();
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());

        }
        if (queryParam.getAdminId() != null) {
            query.eq("admin_id", queryParam.getAdminId());
        }

        query.orderByDesc("id");

        IPage<NftActivationCode> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());

        return response;
    }


    /**
     * Returns null when no code matches. MyBatis-Plus getOne throws when more than one row
     * matches, so invite_code values are expected to be unique.
     */
    @Override
    public NftActivationCode findByCode(String inviteCode) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("invite_code", inviteCode);
        NftActivationCode query = getOne(queryWrapper);

        return query;
    }

    @Override
    public BaseResponse insert(NftActivationCode activationCode, BallAdmin ballAdmin) {

        // Only null and zero are rejected. A negative counts passes this check, creates nothing
        // and still returns SUCCESS.
        if (activationCode.getNums() == null || activationCode.getCounts() == null || StringUtils.isBlank(activationCode.getEffectiveTime()) || activationCode.getNums() == 0 || activationCode.getCounts() == 0) {
            return BaseResponse.failedWithMsg("生成参数不能为空或者0");
        }
        // nums is the argument to UUIDUtil.getRandomUsernameNoChar for each code. Any value below
        // 5, including a negative one, is raised to 5.
        if (activationCode.getNums() < 5) {
            activationCode.setNums(5);
        }
        //生成
        long timeout = 0;
        long timeBegin = 0;
        try {
            // A day is 86,400,000 ms, so timeout is the day's start plus 86,399,999 ms, which is
            // the last millisecond of the effective date.
            timeout = TimeUtil.stringToTimeStamp(activationCode.getEffectiveTime(), "yyyy-MM-dd") + 86400000L - 1;
            timeBegin = TimeUtil.stringToTimeStamp(activationCode.getEffectiveTime(), "yyyy-MM-dd");
        } catch (ParseException e) {
            // If the date cannot be parsed, the codes fall back to today's window.
            timeBegin = TimeUtil.getDayBegin().getTime();
            timeout = TimeUtil.getDayEnd().getTime();
        }

        for (int i = 0; i < activationCode.getCounts(); i++) {
            int j = 10;
            // Each code gets up to ten attempts. Only a false return from save leads to another
            // try. An exception from save ends the whole call, and codes saved before it are kept.
            while (j-- > 0) {
                NftActivationCode save = NftActivationCode.builder().inviteCode(UUIDUtil.getRandomUsernameNoChar(activationCode.getNums())).status(0).timeOut(timeout).adminId(ballAdmin.getId()).adminName(ballAdmin.getUsername()).build();
                // createdAt is the start of the effective date, not the time of generation.
                save.setCreatedAt(timeBegin);
                boolean save1 = save(save);
                if (save1) {
                    break;
                }
            }
        }

        return BaseResponse.SUCCESS;
    }

    @Override
    public Boolean edit(NftActivationCode activationCode) {
        boolean b = updateById(activationCode);

        return b;
    }


    /**
     * Deletes the rows it matches. Only unused codes (status 0) whose time_out has passed are
     * removed, and used codes are kept.
     */
    @Override
    public void refreshStatus() {
        UpdateWrapper updateWrapper = new UpdateWrapper();
        updateWrapper.lt("time_out", System.currentTimeMillis());
        updateWrapper.eq("status", 0);
        remove(updateWrapper);
    }

}
