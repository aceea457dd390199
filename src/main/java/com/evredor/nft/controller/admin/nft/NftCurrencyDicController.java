/*
 * Provides admin maintenance of the currency dictionary under /ball/currency/dic: a paged search,
 * the full list, add, edit and status change. Every handler passes its input straight to
 * INftCurrencyDicService. The write handlers turn the service outcome into either a data or
 * SUCCESS response or a short failure message.
 */
package com.evredor.nft.controller.admin.nft;

import com.evredor.nft.bean.dao.NftCurrencyDic;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.service.nft.INftCurrencyDicService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ball/currency/dic")
public class NftCurrencyDicController {

    @Resource
    INftCurrencyDicService currencyDicService;

    /**
     * Filters are bound from request parameters; paging defaults to page 1 with 20 rows when
     * pageNo or pageSize is missing.
     */
    @PostMapping
    public Object index(NftCurrencyDic query, @RequestParam(defaultValue = "1") Integer pageNo, @RequestParam(defaultValue = "20") Integer pageSize){
        SearchResponse<NftCurrencyDic> search = currencyDicService.search(query, pageNo, pageSize);
        return BaseResponse.successWithData(search);
    }

    @GetMapping
    public Object getAll(){
        List<NftCurrencyDic> byAll = currencyDicService.findByAll();

        return BaseResponse.successWithData(byAll);
    }

    @PostMapping("add")
    public Object add(@RequestBody NftCurrencyDic ballApp){
        // Starting from an empty entity means that if insert throws, the catch leaves this object
        // with a null id, so the check below answers "add error" instead of failing on a null
        // reference.
        NftCurrencyDic insert = new NftCurrencyDic();
        try{
            insert = currencyDicService.insert(ballApp);

        }catch (Exception e){
            e.printStackTrace();
        }
        // Success is judged only by whether the returned entity carries an id, e.g. a stored row
        // with id 7 gives a data response and a missing id gives "add error".
        return insert.getId() != null ? BaseResponse.successWithData(insert) : BaseResponse.failedWithMsg("add error");
    }

    @PostMapping("edit")
    public Object editSave(@RequestBody NftCurrencyDic ballApp){
        Boolean flag = currencyDicService.edit(ballApp);
        // A true flag returns the shared SUCCESS response; false returns the "edit error" message.
        return flag ? BaseResponse.SUCCESS : BaseResponse.failedWithMsg("edit error");
    }


    @PostMapping("status")
    public Object status(@RequestBody NftCurrencyDic ballApp){
        Boolean flag = currencyDicService.status(ballApp);
        // The status change reuses the "edit error" message on failure, so clients cannot tell it
        // apart from a failed edit by text alone.
        return flag ? BaseResponse.SUCCESS : BaseResponse.failedWithMsg("edit error");
    }
}
