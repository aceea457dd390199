package com.evredor.nft.service.admin;

/**
 * Reports sent to the admins.
 */
public interface IBallReportService {

    /**
     * Sends today's figures (invested, investors, commissions) to the admins' Telegram chat.
     */
    void tgReportu();
}
