/*
 * Stand-in for the app's backend: meetings (lịch họp): the user's meetings and their search, the
 * rooms, a meeting's detail and attendees, and its documents (listMeetingLich.jsp,
 * searchMeetingLich.jsp, listMeetingRoom.jsp, meetingDetail.jsp, listMeetingComponent.jsp,
 * getFileMeetingByte.jsp; related links download through CoreApi's getfile.jsp).
 *
 * The records (seed keys phongHop, cuocHop) give each meeting's day as LECH_NGAY, days from today.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.StandInServer.Request;

/**
 * Serves the meeting endpoints from the in-memory seed lists cuocHop, phongHop and donVi. Each
 * handler builds a Sections/Table reply, or an ERR text when the user, meeting or date is missing.
 * Listing and search both go through mine, which keeps the meetings where the user is CB_MOI or
 * appears in THANH_PHAN. It orders them by the ISO text of the day joined to GIO_BAT_DAU, and rows
 * then shapes the list. In search, the filters compare accent-stripped lowercase text, and an
 * empty value, a room of "0" or a status of "-1" matches every meeting. The file handler returns a
 * file only when some meeting's TAI_LIEU SRC or attendee TEP names it; otherwise it returns null,
 * which the server answers with 404.
 */
class HopApi {
    /** A meeting's TT_CH: the order of the app's R.array.spnStatus after its "Tất cả". */
    static final String[] MEETING_STATUS = {"Chưa họp", "Đang họp", "Đã họp"};
    /** An attendee's TRANG_THAI, as the app counts them: 0 attends, 1 sends someone, else absent. */
    static final String[] ATTENDEE_STATUS = {"Tham dự", "Cử người thay", "Vắng mặt"};

    private final StandInServer server;

    HopApi(StandInServer server) {
        this.server = server;
        server.on("listMeetingLich.jsp", this::list);
        server.on("searchMeetingLich.jsp", this::search);
        server.on("listMeetingRoom.jsp", this::rooms);
        server.on("meetingDetail.jsp", this::detail);
        server.on("listMeetingComponent.jsp", this::attendees);
        server.on("getFileMeetingByte.jsp", this::file);
    }

    private Object list(Request request) throws Exception {
        if (request.user == null) return StandInServer.sections("ERR: không có cán bộ");
        return rows(mine(request.userId()));
    }

    /** The user's meetings by title and document name (without accents), days, room and status. */
    private Object search(Request request) throws Exception {
        if (request.user == null) return StandInServer.sections("ERR: không có cán bộ");
        LocalDate from = date(request.param("from"), LocalDate.MIN), to = date(request.param("to"), LocalDate.MAX);
        if (from == null || to == null) return StandInServer.sections("ERR: ngày không hợp lệ");
        String title = plain(request.param("tieu_de")), file = plain(request.param("file_name"));
        String room = request.param("meeting_room_id"), status = request.param("status_id");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject meeting : mine(request.userId())) {
            LocalDate day = LichApi.day(meeting);
            boolean named = false;
            JSONArray documents = meeting.getJSONArray("TAI_LIEU");
            for (int i = 0; i < documents.length(); i++) named |= plain(documents.getJSONObject(i).optString("TEN")).contains(file);
            if (plain(meeting.optString("TEN_CUOC_HOP")).contains(title) && (file.isEmpty() || named)
                    && !day.isBefore(from) && !day.isAfter(to)
                    && (room.isEmpty() || room.equals("0") || room.equals(meeting.optString("MA_PHONG_HOP")))
                    && (status.isEmpty() || status.equals("-1") || status.equals(meeting.optString("TT_CH")))) {
                found.add(meeting);
            }
        }
        return rows(found);
    }

    private Object rooms(Request request) throws Exception {
        JSONArray table = new JSONArray();
        JSONArray rooms = server.list("phongHop");
        for (int i = 0; i < rooms.length(); i++) {
            table.put(new JSONObject().put("MA_PHONG_HOP", rooms.getJSONObject(i).optString("MA_PHONG_HOP"))
                    .put("TEN_PHONG_HOP", rooms.getJSONObject(i).optString("TEN_PHONG_HOP")));
        }
        return StandInServer.table("LIST_PHONG_HOP", table);
    }

    private Object detail(Request request) throws Exception {
        JSONObject meeting = server.find("cuocHop", "MA_CUOC_HOP", request.param("meeting_id"));
        if (meeting == null) return StandInServer.sections("ERR: không có cuộc họp");
        JSONObject unit = server.find("donVi", "MA_DON_VI", meeting.optString("MA_DON_VI"));
        JSONObject row = new JSONObject();
        for (String key : new String[]{"MA_CUOC_HOP", "TEN_CUOC_HOP", "TEN_LINH_VUC_HOP", "NOI_DUNG_CUOC_HOP",
                "THANH_PHAN_THAM_DU_TEXT1", "TEN_HINH_THUC_HOP", "TEN_HINH_HOP", "GHI_CHU"}) {
            row.put(key, meeting.optString(key));
        }
        row.put("TEN_PHONG_HOP", roomName(meeting)).put("TEN_DON_VI", unit == null ? "" : unit.optString("TEN_DON_VI"))
                .put("NGAY_BAT_DAU", LichApi.day(meeting).format(LichApi.DAY) + " " + meeting.optString("GIO_BAT_DAU"))
                .put("CB_MOI", server.name(meeting.optString("CB_MOI"))).put("CB_DD", server.name(meeting.optString("CB_DD")));
        // Names and links joined by ';' and paired by place, as the app splits them.
        for (String[] list : new String[][]{{"TAI_LIEU", "TEN_TAI_LIEU", "SRC_TAI_LIEU"}, {"LIEN_KET", "TEN_LIEN_KET", "SRC_LIEN_KET"}}) {
            List<String> names = new ArrayList<>(), links = new ArrayList<>();
            JSONArray documents = meeting.getJSONArray(list[0]);
            for (int i = 0; i < documents.length(); i++) {
                names.add(documents.getJSONObject(i).optString("TEN"));
                links.add(documents.getJSONObject(i).optString("SRC"));
            }
            row.put(list[1], String.join(";", names)).put(list[2], String.join(";", links));
        }
        // The asker's own document among the attendees' (tài liệu cá nhân), by its link.
        JSONArray people = meeting.getJSONArray("THANH_PHAN");
        String mine = "";
        for (int i = 0; i < people.length(); i++) {
            JSONObject person = people.getJSONObject(i);
            if (person.optString("MA_CAN_BO").equals(request.userId())) mine = person.optString("TEP");
        }
        // One row comes as the object itself, as the backend's other one-row tables do.
        return StandInServer.table("DETAIL_HOP", row.put("SRC_TLCANHAN", mine));
    }

    /** The attendees; a document of theirs is a link the app downloads as it is. */
    private Object attendees(Request request) throws Exception {
        JSONObject meeting = server.find("cuocHop", "MA_CUOC_HOP", request.param("meeting_id"));
        if (meeting == null) return StandInServer.sections("ERR: không có cuộc họp");
        JSONArray table = new JSONArray();
        JSONArray people = meeting.getJSONArray("THANH_PHAN");
        for (int i = 0; i < people.length(); i++) {
            JSONObject person = people.getJSONObject(i);
            JSONObject staff = server.user(person.optString("MA_CAN_BO"));
            JSONObject unit = server.find("donVi", "MA_DON_VI", staff.optString("MA_DON_VI"));
            int status = person.optInt("TRANG_THAI");
            Object document = person.optString("TEP").isEmpty() ? "" : new JSONObject().put("a", new JSONObject()
                    .put("href", server.url() + "getFileMeetingByte.jsp?D=" + request.raw("D") + "&name=" + person.optString("TEP") + "&extype=xml")
                    .put("content", person.optString("TEN_TEP")).put("target", "_blank"));
            table.put(new JSONObject().put("MA_CAN_BO", staff.optString("MA_CAN_BO")).put("CB_TDU", staff.optString("HO_TEN"))
                    .put("CHUC_VU", person.optString("VAI_TRO")).put("TRANG_THAI", status)
                    .put("TRANG_THAI_TEXT", ATTENDEE_STATUS[Math.min(status, 2)]).put("TAI_LIEU", document)
                    .put("LOAI_CB", "1").put("TEN_DON_VI", unit == null ? "" : unit.optString("TEN_DON_VI")));
        }
        return StandInServer.table("LIST_THAM_DU", table);
    }

    /** The bytes of a file that a meeting's documents or an attendee's document name, else 404. */
    private Object file(Request request) throws Exception {
        String name = request.param("name");
        JSONArray meetings = server.list("cuocHop");
        for (int m = 0; m < meetings.length(); m++) {
            JSONArray documents = meetings.getJSONObject(m).getJSONArray("TAI_LIEU");
            for (int i = 0; i < documents.length(); i++) {
                if (documents.getJSONObject(i).optString("SRC").equals(name)) return server.file(name);
            }
            JSONArray people = meetings.getJSONObject(m).getJSONArray("THANH_PHAN");
            for (int i = 0; i < people.length(); i++) {
                if (people.getJSONObject(i).optString("TEP").equals(name)) return server.file(name);
            }
        }
        return null;
    }

    /** The meetings the user attends or invited people to, by day and hour. */
    private List<JSONObject> mine(String userId) throws Exception {
        List<JSONObject> meetings = new ArrayList<>();
        JSONArray rows = server.list("cuocHop");
        for (int m = 0; m < rows.length(); m++) {
            JSONObject meeting = rows.getJSONObject(m);
            boolean invited = meeting.optString("CB_MOI").equals(userId);
            JSONArray people = meeting.getJSONArray("THANH_PHAN");
            for (int i = 0; i < people.length(); i++) invited |= people.getJSONObject(i).optString("MA_CAN_BO").equals(userId);
            if (invited) meetings.add(meeting);
        }
        meetings.sort((a, b) -> (LichApi.day(a) + a.optString("GIO_BAT_DAU")).compareTo(LichApi.day(b) + b.optString("GIO_BAT_DAU")));
        return meetings;
    }

    private Object rows(List<JSONObject> meetings) throws Exception {
        JSONArray table = new JSONArray();
        for (JSONObject meeting : meetings) {
            int status = meeting.optInt("TT_CH");
            table.put(new JSONObject().put("MA_CUOC_HOP", meeting.optString("MA_CUOC_HOP"))
                    .put("TEN_CUOC_HOP", meeting.optString("TEN_CUOC_HOP"))
                    .put("NGAY_BAT_DAU", LichApi.day(meeting).format(LichApi.DAY))
                    .put("GIO_BAT_DAU", meeting.optString("GIO_BAT_DAU")).put("TEN_PHONG_HOP", roomName(meeting))
                    .put("TT_CH", status).put("TRANG_THAI", MEETING_STATUS[status])
                    .put("HAVE_FILE", meeting.getJSONArray("TAI_LIEU").length() > 0 ? "true" : "false"));
        }
        return StandInServer.table("LIST_LICH_HOP", table);
    }

    private String roomName(JSONObject meeting) {
        JSONObject room = server.find("phongHop", "MA_PHONG_HOP", meeting.optString("MA_PHONG_HOP"));
        return room == null ? "" : room.optString("TEN_PHONG_HOP");
    }

    /** A search day as the app's date fields write it (dd-MM-yyyy); none when empty, null when unreadable. */
    private static LocalDate date(String text, LocalDate none) {
        if (text.trim().isEmpty()) return none;
        try {
            return LocalDate.parse(text.trim().replace('/', '-'), DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        } catch (Exception e) {
            return null;
        }
    }

    private static String plain(String text) {
        return Text.noSign(text).toLowerCase(Locale.ROOT).trim();
    }
}
