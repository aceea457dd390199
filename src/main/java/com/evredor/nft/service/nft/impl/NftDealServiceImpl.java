package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.NftDeal;
import com.evredor.nft.bean.dao.NftDeal2;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.mapper.NftDealMapper;
import com.evredor.nft.service.admin.IBallApiConfigService;
import com.evredor.nft.service.nft.INftDeal2Service;
import com.evredor.nft.service.nft.INftDealService;
import com.evredor.nft.utils.HttpUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.utils.UUIDUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 交易 服务实现类
 * </p>
 *
 */
@Service
public class NftDealServiceImpl extends ServiceImpl<NftDealMapper, NftDeal> implements INftDealService {

    @Autowired
    IBallApiConfigService apiConfigService;
    @Autowired
    SomeConfig someConfig;
    @Resource
    INftDeal2Service nftDeal2Service;

    /**
     * Cached in information_deal under "cursor_pageSize", for example "1_20". A null result is not
     * cached. No method in this class evicts this cache, so rows saved by refreshData are not
     * reflected in an entry that is already cached.
     */
    @Override
    @Cacheable(value = "information_deal", key = "#cursor+'_'+#pageSize", unless = "#result==null")
    public SearchResponse<NftDeal> dealList(Integer cursor, long pageSize) throws IOException {

        SearchResponse<NftDeal> response = new SearchResponse();

        Page<NftDeal> page = new Page<>(cursor, pageSize);
        QueryWrapper<NftDeal> query = new QueryWrapper<>();
        query.orderByDesc("create_time");

        IPage<NftDeal> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }


    /**
     * Pulls up to 200 items per call. The header map is built from the deal token.
     */
    @Override
    public void refreshData() {
        long pageSize = 200;
        String res = HttpUtil.doGet("https://api.dmarket.com/exchange/v1/market/items?side=market&orderBy=updated&orderDir=desc&title=&priceFrom=0&priceTo=0&treeFilters=&gameId=a8db&types=dmarket&cursor=&" +
                "limit=" + pageSize + "&currency=USD&platform=browser&isLoggedIn=false", doRequestHeader(someConfig.getDealToken()));

        SearchResponse<NftDeal> gameDataResponseSearchResponse = fromJsonString(res);
        if (gameDataResponseSearchResponse != null) {

            List<NftDeal> results = gameDataResponseSearchResponse.getResults();
            // This is an upsert. When save throws, which includes a row already existing with that
            // id, the item is written with updateById instead.
            for (NftDeal item : results) {
                try {
                    save(item);
                } catch (Exception e) {
                    updateById(item);
                }
            }
        }

    }

    @Override
    public void refreshData2() {
        // Takes the 200 newest deals by create_time and shuffles them, so up to 10 random ones are
        // copied per run.
        SearchResponse<NftDeal> search = search(NftDeal.builder().build(), 1, 200);

        Collections.shuffle(search.getResults(), TimeUtil.random);

        List<NftDeal> results = search.getResults();
        List<NftDeal2> saveList = new ArrayList<>();

        for (int i = 0; i < 10 && i < results.size(); i++) {
            NftDeal item = results.get(i);
            // The id is reused from the source deal, so a later run that picks the same deal
            // overwrites the earlier NftDeal2 row through the edit fallback. createTime is set
            // between 1,000 and 10,000,000 ms (about 2.8 hours) before now.
            saveList.add(NftDeal2.builder()
                            .id(item.getId())
                            .createTime(System.currentTimeMillis() - TimeUtil.getRandomNum(1000, 10000000))
                            .title(item.getTitle())
                            .image(item.getImage())
                            .money(item.getMoney())
                            .icons(item.getIcons())
                            .duality(item.getDuality())
                            .type(item.getType())
                            .style(item.getStyle())
                            .quality(item.getQuality())
                            .exterior(item.getExterior())
                            .desp(item.getDesp())
                            .nftFrom(item.getNftFrom())
                            .nftTo(getTo())
                            .status(1)
                    .build());
        }

        if (!saveList.isEmpty()) {
            for (NftDeal2 item : saveList
            ) {
                try {
                    nftDeal2Service.add(item);
                } catch (Exception e) {
                    nftDeal2Service.edit(item);
                }

            }

        }
    }

    @Override
    public SearchResponse<NftDeal> search(NftDeal queryParam, Integer pageNo, Integer pageSize) {

        SearchResponse<NftDeal> response = new SearchResponse();

        Page<NftDeal> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftDeal> query = new QueryWrapper<>();
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());

        }

        query.orderByDesc("create_time");

        IPage<NftDeal> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());

        return response;
    }

    /**
     * status and createTime are always overwritten. nftTo and nftFrom come from two separate getTo
     * calls, so they usually differ.
     */
    @Override
    public NftDeal insert(NftDeal sysUserRequest) {

        sysUserRequest.setStatus(1);
        sysUserRequest.setCreateTime(System.currentTimeMillis());
        sysUserRequest.setNftTo(getTo());
        sysUserRequest.setNftFrom(getTo());
        save(sysUserRequest);

        return sysUserRequest;
    }

    @Override
    public Boolean edit(NftDeal ballPlayer) {
        boolean b = updateById(ballPlayer);

        return b;
    }

    /**
     * Only id and status are set, so updateById, which skips null fields by default, changes the
     * status column alone.
     */
    @Override
    public Boolean status(NftDeal ballPlayer) {
        NftDeal edit = NftDeal.builder()
                .status(ballPlayer.getStatus()).build();
        edit.setId(ballPlayer.getId());
        boolean b = updateById(edit);

        return b;
    }

    @Override
    public Boolean delete(String id) {
        return removeById(id);
    }

    @Override
    public NftDeal findById(String id) {
        NftDeal byId = getById(id);

        return byId;

    }

    @Override
    public void init() {
        SearchResponse<NftDeal> search = search(NftDeal.builder().build(), 1, 100);
        // One refresh is run only when fewer than 100 deals exist.
        if (search.getResults().isEmpty() || search.getResults().size() < 100) {
            refreshData();
        }
        SearchResponse<NftDeal2> nftDeal2SearchResponse = nftDeal2Service.dealList(1, 100);
        if (nftDeal2SearchResponse.getResults().isEmpty() || nftDeal2SearchResponse.getResults().size() < 100) {
            // Ten runs of at most 10 copies each add at most 100 rows. Repeated ids lower that
            // number.
            for (int i = 0; i < 10; i++) {
                refreshData2();
            }
        }
    }

    private Map<String, String> doRequestHeader(String token) {
        Map<String, String> header = new HashMap<>();
        return header;
    }

    /**
     * Returns null when the JSON cannot be parsed or no item survives the filters. A missing
     * "objects" key throws, because that access is outside the per-item try. When items survive,
     * "cursor" must be present.
     */
    private SearchResponse<NftDeal> fromJsonString(String res) {
        Map map = null;

        try {
            map = JsonUtil.fromJson(res, Map.class);
        } catch (IOException e) {
            return null;
        }
        List<NftDeal> gamesList = new ArrayList<>();

        List<Map> objects = (List<Map>) map.get("objects");
        for (Map item : objects) {
            // Any failure while mapping an item is swallowed and that item is skipped.
            try {
                NftDeal data = new NftDeal();
                String itemId = item.get("classId").toString();
                String[] split = itemId.split(":");
                // classId must contain ":". The part after the first colon becomes the id; for
                // example, "x:42" gives "42".
                data.setId(split[1]);
                data.setTitle(UUIDUtil.emptyStr(item.get("title")));
                data.setCreateTime(Long.parseLong(UUIDUtil.emptyStr(item.get("createdAt"))));
                Map extra = (Map) item.get("extra");
                data.setNftFrom(UUIDUtil.emptyStr(extra.get("sagaAddress")));
                data.setImage(UUIDUtil.emptyStr(item.get("image")));
                data.setDesp(UUIDUtil.emptyStr(item.get("description")));
                Map price = (Map) item.get("price");
                data.setMoney(UUIDUtil.emptyStr(price.get("USD")));
                data.setQuality(UUIDUtil.emptyStr(extra.get("quality")));

                String[] categoryPaths = UUIDUtil.emptyStr(extra.get("categoryPath")).split("/");
                // style is the second segment of categoryPath; for example, "a/b/c" gives "b". A
                // path without "/" throws, and the item is skipped.
                data.setStyle(UUIDUtil.emptyStr(categoryPaths[1]));
                data.setType(UUIDUtil.emptyStr(extra.get("itemType")));
                data.setDuality(UUIDUtil.emptyStr(extra.get("floatValue")));
                // Items without a floatValue or a paintSeed are dropped.
                if (StringUtils.isBlank(data.getDuality())) {
                    continue;
                }
                data.setExterior(UUIDUtil.emptyStr(extra.get("exterior")));
                data.setIcons(UUIDUtil.emptyStr(extra.get("paintSeed")));
                if (StringUtils.isBlank(data.getIcons())) {
                    continue;
                }
                gamesList.add(data);
            } catch (Exception e) {
            }

        }
        if (gamesList.size() > 0) {
            SearchResponse<NftDeal> response = new SearchResponse<>();
            response.setResults(gamesList);
            response.setCursor(map.get("cursor").toString());
            return response;
        } else {
            return null;
        }
    }

    // 生成随机的 0x 开头地址串
    private String getTo() {
        // Both bounds are 5-digit decimals, so the hex part is 4 or 5 digits long; for example,
        // 10000 gives "0x2710" followed by genMd5("10000").
        int randomNum = TimeUtil.getRandomNum(10000, 90000);
        String to = "0x" + Integer.toHexString(randomNum) + PasswordUtil.genMd5(randomNum + "");
        return to;
    }
}
