/*
 * Buffers admin activity messages in memory and sends them out together as one notice. Callers add
 * messages, either raw or built from the current admin's request. tgAdminNotice later joins the
 * buffer with newlines and sends it through apiService.tgNotice, using the tg2 token and chat from
 * the API config.
 */
package com.evredor.nft.utils;

import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.bean.dao.BallApiConfig;
import com.evredor.nft.bean.dao.BallGroup;
import com.evredor.nft.service.admin.BallAdminService;
import com.evredor.nft.service.admin.BallGroupService;
import com.evredor.nft.service.admin.IApiService;
import com.evredor.nft.service.admin.IBallApiConfigService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TgNoticeUtil {
    private List<String> adminList = new CopyOnWriteArrayList<>();

    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Resource
    IApiService apiService;

    @Resource
    private IBallApiConfigService apiConfigService;

    @Resource
    private BallAdminService adminService;

    @Resource
    BallGroupService groupService;

    public void addAdminList(String msg) {
        adminList.add(msg);
    }


    public void addAdminList(HttpServletRequest request,String fun) {
        BallAdmin ballAdmin = adminService.getCurrentUser(request);
        BallGroup role = groupService.findById(ballAdmin.getRoleId());
        String ipAddress = IpUtil.getIpAddress(request);
        String ipAddr = GeoLiteUtil.getIpAddr(ipAddress);

        addAdminList((StringUtils.isBlank(ballAdmin.getTgName()) ? "" : ("@" + ballAdmin.getTgName()))
                + " " + ballAdmin.getUsername() + " " + role.getName() + " "
                + ipAddress + " " + ipAddr + " " + fun
        );
    }


    public void tgAdminNotice() {
        // An empty buffer returns early, so no empty notice is sent.
        if (adminList.isEmpty()) {
            return;
        }
        apiLog.info("批量TG管理消息：{}", adminList.size());
        StringBuilder sb = new StringBuilder();
        // The copy-on-write list iterates over a snapshot, so removing each message inside the
        // loop does not throw. Messages added during the loop stay in the buffer for the next
        // flush.
        for (String msg : adminList) {
            sb.append(msg);
            sb.append("\n");
            adminList.remove(msg);
        }
        BallApiConfig apiConfig = apiConfigService.getApiConfig();
        apiService.tgNotice(sb.toString(), apiConfig.getTg2Token(), apiConfig.getTg2Chat());
    }
}
