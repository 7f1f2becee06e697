// Stand-in for Huawei Game Service's players client (HMS Core is not available here): the
// player is the signed-in Huawei ID account (playerId = its openId, level 1); nobody signed in
// gives a failure with code 7400. playerSign is no server signature: it is the SHA-256 hex of
// "playerId|displayName|level|signTs".
package com.huawei.hms.jos.games.player;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PlayersClientImpl {
    private static final int NOT_SIGNED_IN = 7400;

    public Task<Player> getCurrentPlayer() {
        AuthHuaweiId account = HuaweiIdAuthResult.getSignedInAccount();
        if (account == null) {
            return Task.fromException(new ApiException(new Status(NOT_SIGNED_IN, "not signed in")));
        }
        String playerId = account.getOpenId();
        int level = 1;
        String signTs = String.valueOf(System.currentTimeMillis());
        String sign = sha256Hex(playerId + "|" + account.getDisplayName() + "|" + level + "|" + signTs);
        return Task.fromResult(new Player(account.getDisplayName(), playerId, level, signTs, sign));
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
