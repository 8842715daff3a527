/*
 * Stand-in for the app's backend: the work schedule (lịch công tác) by unit, department and person,
 * with its year, week and date-range pickers (listYearWork.jsp, listWeekWork.jsp, listDateWork.jsp,
 * listDVWork.jsp, listPhongWork.jsp, listCanBoPhongWork.jsp, lichCongTacDonVi.jsp,
 * lichCongTacPhongTo.jsp, lichCongTacCaNhan.jsp).
 *
 * The records (seed key lichCongTac) give each entry's day as LECH_NGAY, days from today, so the
 * schedule always lies around the current date. Weeks are numbered as java.util.Calendar numbers
 * them in this JVM's locale: year Y holds the weeks 1..N of Calendar's week-year Y.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.TreeSet;

import standin.StandInServer.Request;

class LichApi {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final String[] WEEKDAYS = {"Thứ Hai", "Thứ Ba", "Thứ Tư", "Thứ Năm", "Thứ Sáu", "Thứ Bảy", "Chủ nhật"};

    private final StandInServer server;

    LichApi(StandInServer server) {
        this.server = server;
        server.on("listYearWork.jsp", this::years);
        server.on("listWeekWork.jsp", this::weeks);
        server.on("listDateWork.jsp", this::dates);
        server.on("listDVWork.jsp", this::units);
        server.on("listPhongWork.jsp", this::departments);
        server.on("listCanBoPhongWork.jsp", this::staff);
        server.on("lichCongTacDonVi.jsp", r -> schedule(r, "LCT_DON_VI", "MA_DON_VI", r.param("ma_dv"),
                server.find("donVi", "MA_DON_VI", r.param("ma_dv"))));
        server.on("lichCongTacPhongTo.jsp", r -> schedule(r, "LCT_PHONG_TO", "MA_TO", r.param("ma_to"),
                server.find("phongBan", "MA_TO", r.param("ma_to"))));
        server.on("lichCongTacCaNhan.jsp", r -> schedule(r, "LCT_CA_NHAN", "CAN_BO", r.param("uid"), server.user(r.param("uid"))));
    }

    /** The week-years that hold today or an entry of the schedule, in order. */
    private Object years(Request request) throws Exception {
        TreeSet<Integer> years = new TreeSet<>();
        years.add(weekYear(LocalDate.now()));
        JSONArray rows = server.list("lichCongTac");
        for (int i = 0; i < rows.length(); i++) years.add(weekYear(day(rows.getJSONObject(i))));
        JSONArray table = new JSONArray();
        for (int year : years) table.put(new JSONObject().put("NAM", String.valueOf(year)));
        return StandInServer.table("DM_NAM", table);
    }

    /** Weeks 1..N of the year, one a row, in order: the app picks the current one by its index. */
    private Object weeks(Request request) throws Exception {
        Integer year = number(request.param("year"));
        if (year == null) return StandInServer.sections("ERR: năm không hợp lệ");
        JSONArray table = new JSONArray();
        for (int week = 1; week <= weekCount(year); week++) {
            LocalDate start = weekStart(year, week);
            table.put(new JSONObject().put("value", String.valueOf(week)).put("tuan", "Tuần " + week + " ("
                    + start.format(DateTimeFormatter.ofPattern("dd/MM")) + " - "
                    + start.plusDays(6).format(DateTimeFormatter.ofPattern("dd/MM")) + ")"));
        }
        return StandInServer.table("DM_TUAN", table);
    }

    private Object dates(Request request) throws Exception {
        LocalDate start = weekStart(request);
        if (start == null) return StandInServer.sections("ERR: tuần không hợp lệ");
        return StandInServer.table("DM_NGAY", new JSONObject().put("NGAYBD", start.format(DAY) + " 00:00:00")
                .put("NGAYKT", start.plusDays(6).format(DAY) + " 23:59:59"));
    }

    /**
     * The unit and the units under it (MA_DON_VI_CHU_QUAN), the unit first: the schedule screen
     * opens on the user's own unit. Rows are whole unit records (forwarding reads STT too).
     */
    private Object units(Request request) throws Exception {
        JSONObject unit = server.find("donVi", "MA_DON_VI", request.param("ma_dv"));
        if (unit == null) return StandInServer.sections("ERR: không có đơn vị");
        JSONArray table = new JSONArray().put(unit);
        JSONArray rows = server.list("donVi");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString("MA_DON_VI_CHU_QUAN").equals(unit.optString("MA_DON_VI"))) {
                table.put(rows.getJSONObject(i));
            }
        }
        return StandInServer.table("DM_DON_VI", table);
    }

    private Object departments(Request request) throws Exception {
        if (server.find("donVi", "MA_DON_VI", request.param("ma_dv")) == null) return StandInServer.sections("ERR: không có đơn vị");
        JSONArray table = new JSONArray();
        JSONArray rows = server.list("phongBan");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString("MA_DON_VI").equals(request.param("ma_dv"))) {
                table.put(new JSONObject().put("MA_TO", row.optString("MA_TO")).put("TEN_TO", row.optString("TEN_TO")));
            }
        }
        return StandInServer.table("DM_PHONG_BAN", table);
    }

    private Object staff(Request request) throws Exception {
        JSONObject department = server.find("phongBan", "MA_TO", request.param("ma_to"));
        if (department == null || !department.optString("MA_DON_VI").equals(request.param("ma_dv"))) {
            return StandInServer.sections("ERR: không có phòng ban");
        }
        JSONArray table = new JSONArray();
        JSONArray rows = server.list("canBo");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString("MA_TO").equals(request.param("ma_to"))) {
                table.put(new JSONObject().put("MA_CAN_BO", row.optString("MA_CAN_BO")).put("HO_TEN", row.optString("HO_TEN")));
            }
        }
        return StandInServer.table("DM_CAN_BO", table);
    }

    /**
     * The entries of the week whose field holds the id (CAN_BO: one of the staff ids), as one row a
     * day, or, for a user whose login gave LICH_CONG_TAC=1, as the HTML table the app's WebView shows.
     */
    private Object schedule(Request request, String tag, String field, String id, JSONObject owner) throws Exception {
        if (owner == null) return StandInServer.sections("ERR: không có đơn vị, phòng ban hoặc cán bộ");
        LocalDate start = weekStart(request);
        if (start == null) return StandInServer.sections("ERR: tuần không hợp lệ");
        JSONArray days = new JSONArray();
        JSONArray rows = server.list("lichCongTac");
        for (int d = 0; d < 7; d++) {
            LocalDate date = start.plusDays(d);
            JSONObject day = new JSONObject().put("NGAY", WEEKDAYS[date.getDayOfWeek().getValue() - 1] + ", " + date.format(DAY));
            for (String part : new String[]{"SANG", "CHIEU"}) {
                String content = "", place = "", people = "";
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    boolean mine = "CAN_BO".equals(field) ? holds(row.getJSONArray("CAN_BO"), id) : row.optString(field).equals(id);
                    if (mine && day(row).equals(date) && row.optString("BUOI").equals(part)) {
                        String gap = content.isEmpty() ? "" : "\n";
                        content += gap + row.optString("GIO") + " " + row.optString("NOI_DUNG");
                        place += gap + row.optString("DIA_DIEM");
                        people += gap + row.optString("THANH_PHAN");
                    }
                }
                day.put(part + "_ND", content).put(part + "_DD", place).put(part + "_TP", people);
            }
            days.put(day);
        }
        JSONObject viewer = request.sessionUser;
        if (viewer == null || viewer.optInt("LICH_CONG_TAC") != 1) return StandInServer.table(tag, days);
        StringBuilder html = new StringBuilder("<table border=\"1\" cellpadding=\"4\"><tr><th>Ngày</th><th>Buổi</th>"
                + "<th>Nội dung</th><th>Địa điểm</th><th>Thành phần</th></tr>");
        for (int d = 0; d < days.length(); d++) {
            JSONObject day = days.getJSONObject(d);
            for (String part : new String[]{"SANG", "CHIEU"}) {
                html.append("<tr>").append(part.equals("SANG") ? "<td rowspan=\"2\">" + cell(day.getString("NGAY")) + "</td><td>Sáng</td>" : "<td>Chiều</td>")
                        .append("<td>").append(cell(day.getString(part + "_ND"))).append("</td><td>")
                        .append(cell(day.getString(part + "_DD"))).append("</td><td>")
                        .append(cell(day.getString(part + "_TP"))).append("</td></tr>");
            }
        }
        return StandInServer.table(tag, new JSONObject().put("HTML", html.append("</table>").toString()));
    }

    static boolean holds(JSONArray ids, String id) {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optString(i).equals(id)) return true;
        }
        return false;
    }

    /** Text for an HTML cell: escaped, line breaks kept, &nbsp; when empty. */
    private static String cell(String text) {
        if (text.isEmpty()) return "&nbsp;";
        return Text.escape(text).replace("\n", "<br/>");
    }

    /** The day of an entry: today plus its LECH_NGAY. */
    static LocalDate day(JSONObject row) {
        return LocalDate.now().plusDays(row.optInt("LECH_NGAY"));
    }

    /** The first day of the week asked for (year, week or nam, tuan), null if there is no such week. */
    private static LocalDate weekStart(Request request) {
        Integer year = number(request.param(request.params.containsKey("nam") ? "nam" : "year"));
        Integer week = number(request.param(request.params.containsKey("tuan") ? "tuan" : "week"));
        if (year == null || week == null || week < 1 || week > weekCount(year)) return null;
        return weekStart(year, week);
    }

    private static LocalDate weekStart(int year, int week) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setWeekDate(year, week, calendar.getFirstDayOfWeek());
        return LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static int weekCount(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setWeekDate(year, 1, calendar.getFirstDayOfWeek());
        return calendar.getWeeksInWeekYear();
    }

    private static int weekYear(LocalDate date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        return calendar.getWeekYear();
    }

    private static Integer number(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
