/*
 * Declares findOne, edit and init for the BallSafeConfig row, on top of the inherited IService
 * CRUD.
 */
package com.evredor.nft.service.safe;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallSafeConfig;
import com.evredor.nft.bean.dto.resp.BaseResponse;

public interface IBallSafeConfigService extends IService<BallSafeConfig> {


    BallSafeConfig findOne();

    BaseResponse edit(BallSafeConfig config);

    BallSafeConfig init();


}
