/*
 * Stand-in for the mobile-signature provider's handler (FileCAMobileHandler.ashx), which the app's
 * "Ký số" posts to at the address of the setting vasc.kyso. The real service asks the signer's
 * phone to sign the document's file; it can't be had here, so this one answers on the stand-in
 * server, for running and testing on this machine: it signs only the file of an outgoing
 * document it holds (vanBanDi), for an active officer allowed to sign (KY_SO 1) whose mobile
 * number (DI_DONG) is the phone asked, records the signature on the document (KY_SO) and refuses
 * anything else. No phone is asked and nothing is really signed.
 */
package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import standin.StandInServer.Request;

class KySoApi {
    private final StandInServer server;

    KySoApi(StandInServer server) {
        this.server = server;
        server.on("FileCAMobileHandler.ashx", this::sign);
    }

    /** Body {"file","sdt" (84 and the number without its 0),"macongvan","macanbo"}; responseCode "0" when signed. */
    private Object sign(Request request) throws Exception {
        JSONObject ask;
        try {
            ask = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return answer("1", "Yêu cầu không đúng");
        }
        JSONObject signer = server.user(ask.optString("macanbo"));
        if (signer == null || !StandInServer.active(signer) || signer.optInt("KY_SO") != 1) {
            return answer("2", "Cán bộ không được ký số");
        }
        String phone = signer.optString("DI_DONG").replaceAll("\\D", "");
        if (phone.length() < 2 || !ask.optString("sdt").replaceAll("\\D", "").equals("84" + phone.substring(1))) {
            return answer("3", "Số điện thoại chưa đăng ký ký số");
        }
        JSONObject doc = server.find("vanBanDi", "MA_CONG_VAN", ask.optString("macongvan"));
        if (doc == null || !Arrays.asList(doc.optString("CONG_VAN").split(";")).contains(ask.optString("file"))) {
            return answer("4", "Không có văn bản hoặc tệp cần ký");
        }
        doc.append("KY_SO", new JSONObject().put("MA_CAN_BO", signer.optString("MA_CAN_BO")).put("FILE", ask.optString("file"))
                .put("NGAY_KY", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date())));
        return answer("0", "Ký số thành công");
    }

    private static JSONObject answer(String code, String message) throws Exception {
        return new JSONObject().put("responseCode", code).put("responseMessage", message);
    }
}
