// Stand-in for the backend's film, cinema, showing and seat calls; tables: films, cinemas, districts, plans (startTime set from day + time at start), seats, comments.
package cinemaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * register first rewrites each plan's startTime as the start day's local date, moved on by the
 * plan's day offset, plus its time, so showings stay relative to when the server started. For
 * example, day 1 with time "19:30:00" becomes tomorrow's date followed by 19:30:00. allowBuy then
 * reports "0" for any showing already begun. A film is hot when any of the city's cinemas has a
 * plan for it, and upcoming when no plan names it anywhere. page slices by a 1-based pageNo:
 * pageNo 2 with pageSize 10 returns rows 10 to 19. distance uses the haversine formula with a 6371
 * km radius.
 */
final class FilmApi {
    private static final String[] CINEMA = {"cinemaId", "cinemaCode", "cinemaName", "address", "free", "selectSeat", "refund", "releaseTime", "system"};
    private static final String[] SHOW = {"startTime", "sectionId", "planId", "priceId", "total", "standard", "screenName", "language", "mediumStr"};

    static void register(Map<String, CinemaServer.Endpoint> routes, Store store) throws Exception {
        long midnight = day(System.currentTimeMillis());
        for (JSONObject plan : rows(store, "plans")) {
            plan.put("startTime", time(midnight + plan.getInt("day") * 86400000L).substring(0, 11) + plan.getString("time"));
        }
        routes.put("/getIndexDatas", p -> {
            List<JSONObject> hot = hotFilms(store, p.get("city"));
            JSONArray films = new JSONArray();
            for (JSONObject film : hot) {
                films.put(new JSONObject(film, new String[]{"poster", "filmName", "customName", "filmId", "score"}));
            }
            int actives = 0;
            for (JSONObject merchant : store.all("merchants", "city", p.get("city"))) {
                actives += MerchantApi.actives(merchant).size();
            }
            return new JSONObject().put("films", films).put("activeAmount", String.valueOf(actives))
                    .put("hotFilmNum", String.valueOf(hot.size())).put("upcomingFilmNum", String.valueOf(upcomingFilms(store).size()))
                    .put("cinemaNum", String.valueOf(store.all("cinemas", "city", p.get("city")).size()));
        });
        routes.put("/getHotFilms", p -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject film : hotFilms(store, p.get("city"))) {
                list.add(new JSONObject(film, new String[]{"filmId", "filmName", "poster", "customName", "score"})
                        .put("planAmount", String.valueOf(todayPlans(store, p.get("city"), null, film.getString("filmId")))));
            }
            return page(list, p);
        });
        routes.put("/getUpcomingFilms", p -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject film : upcomingFilms(store)) {
                list.add(new JSONObject(film, new String[]{"filmId", "filmName", "poster", "customName", "publishDate", "actors", "score"}));
            }
            return page(list, p);
        });
        routes.put("/getFilmById", p -> store.find("films", "filmId", p.get("filmId")));
        routes.put("/getFilmComments", p -> {
            JSONArray list = new JSONArray();
            List<JSONObject> comments = store.all("comments", "filmId", p.get("filmId"));
            comments.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
            for (JSONObject c : comments) {
                JSONObject member = store.find("members", "memberId", c.getString("memberId"));
                list.put(new JSONObject(c, new String[]{"commentId", "filmId", "content", "createTime"})
                        .put("praiseAmount", String.valueOf(c.getInt("praiseAmount")))
                        .put("memberCode", member.get("memberCode")).put("nick", member.get("nick")).put("portrait", member.get("portrait")));
            }
            return new JSONObject().put("list", list);
        });
        routes.put("/addFilmComment", p -> {
            if (store.find("films", "filmId", p.get("filmId")) == null || store.find("members", "memberId", p.get("memberId")) == null) {
                return 1;
            }
            store.table("comments").put(new JSONObject().put("commentId", store.newId()).put("filmId", p.get("filmId"))
                    .put("memberId", p.get("memberId")).put("content", p.get("content")).put("score", p.get("score"))
                    .put("createTime", time(System.currentTimeMillis())).put("praiseAmount", 0));
            return 0;
        });
        routes.put("/addCommentPraise", p -> {
            JSONObject c = store.find("comments", "commentId", p.get("commentId"));
            c.put("praiseAmount", c.getInt("praiseAmount") + 1);
            return new JSONObject().put("code", 0);
        });

        routes.put("/getDistricts", p -> {
            JSONArray list = new JSONArray();
            for (JSONObject d : store.all("districts", "city", p.get("city"))) {
                list.put(new JSONObject().put("districtName", d.getString("districtName")));
            }
            return list;
        });
        routes.put("/getCinemas", p -> cinemas(store, p));
        routes.put("/getFilmCinemas", p -> cinemas(store, p));
        routes.put("/getPlans", p -> {
            JSONObject cinema = store.find("cinemas", "cinemaId", p.get("cinemaId"));
            JSONObject reply = new JSONObject(cinema, new String[]{"cinemaName", "address", "phone", "lat", "lng",
                    "glassesDesc", "childDesc", "parkDesc", "restDesc", "coffeeDesc", "wifiDesc"});
            JSONArray films = new JSONArray();
            for (JSONObject film : rows(store, "films")) {
                JSONArray shows = new JSONArray();
                for (JSONObject plan : plans(store, cinema.getString("cinemaId"), film.getString("filmId"))) {
                    shows.put(new JSONObject(plan, SHOW).put("allowBuy", allowBuy(plan)));
                }
                if (shows.length() > 0) {
                    films.put(new JSONObject(film, new String[]{"filmId", "poster", "filmName", "score", "duration"}).put("sectionPrices", shows));
                }
            }
            return reply.put("films", films);
        });
        routes.put("/getSectionPriceById", p -> sectionPrice(store, p.get("priceId")));
        routes.put("/getSeats", p -> {
            JSONArray seats = new JSONArray();
            for (JSONObject seat : store.all("seats", "sectionId", p.get("sectionId"))) {
                seats.put(seat);
            }
            return new JSONObject().put("allowBuy", allowBuy(store.find("plans", "priceId", p.get("priceId")))).put("seats", seats);
        });
        // The showing's sold seats at each of its prices for a plan id; the price's own for a price id.
        routes.put("/getSeatStatus", p -> {
            JSONArray sold = new JSONArray();
            List<JSONObject> prices = store.all("plans", "planId", p.get("priceId"));
            for (JSONObject price : prices.isEmpty() ? store.all("plans", "priceId", p.get("priceId")) : prices) {
                for (String seatId : OrderApi.soldSeats(store, price.getString("priceId"))) {
                    sold.put(store.find("seats", "seatId", seatId));
                }
            }
            return sold;
        });
    }

    /** The showing joined with its film and cinema: the reply of /getSectionPriceById. */
    static JSONObject sectionPrice(Store store, String priceId) throws Exception {
        JSONObject plan = store.find("plans", "priceId", priceId);
        JSONObject film = store.find("films", "filmId", plan.getString("filmId"));
        JSONObject cinema = store.find("cinemas", "cinemaId", plan.getString("cinemaId"));
        return new JSONObject(cinema, new String[]{"cinemaId", "cinemaName", "address", "phone", "lat", "lng", "free", "system", "releaseTime", "refund"})
                .put("filmId", film.get("filmId")).put("filmName", film.get("filmName"))
                .put("poster", film.get("poster")).put("score", film.get("score")).put("duration", film.get("duration"))
                .put("allowBuy", allowBuy(plan)).put("currentTime", time(System.currentTimeMillis()))
                .put("language", plan.get("language")).put("mediumStr", plan.get("mediumStr")).put("screenName", plan.get("screenName"))
                .put("total", plan.get("total")).put("standard", plan.get("standard")).put("priceId", plan.get("priceId"))
                .put("planId", plan.get("planId")).put("sectionId", plan.get("sectionId")).put("startTime", plan.get("startTime"));
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static long millis(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
    }

    static List<JSONObject> rows(Store store, String table) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = store.table(table);
        for (int i = 0; i < all.length(); i++) {
            rows.add(all.getJSONObject(i));
        }
        return rows;
    }

    /** One page of rows as {list, count}, by the pageNo and pageSize parameters. */
    static JSONObject page(List<JSONObject> rows, Map<String, String> p) throws Exception {
        int size = Integer.parseInt(p.get("pageSize"));
        int from = (Integer.parseInt(p.get("pageNo")) - 1) * size;
        return new JSONObject().put("list", new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))))
                .put("count", rows.size());
    }

    private static long day(long millis) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(time(millis)).getTime();
    }

    private static String allowBuy(JSONObject plan) throws Exception {
        return millis(plan.getString("startTime")) < System.currentTimeMillis() ? "0" : plan.getString("allowBuy");
    }

    /** The cinema's showings of the film in start order. */
    private static List<JSONObject> plans(Store store, String cinemaId, String filmId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject plan : store.all("plans", "cinemaId", cinemaId)) {
            if (filmId == null || filmId.isEmpty() || plan.getString("filmId").equals(filmId)) {
                found.add(plan);
            }
        }
        found.sort((a, b) -> a.optString("startTime").compareTo(b.optString("startTime")));
        return found;
    }

    /** Showings left today in the city, for one cinema and/or one film when given. */
    private static int todayPlans(Store store, String city, String cinemaId, String filmId) throws Exception {
        int n = 0;
        String today = time(System.currentTimeMillis()).substring(0, 10);
        for (JSONObject cinema : store.all("cinemas", "city", city)) {
            if (cinemaId == null || cinemaId.equals(cinema.getString("cinemaId"))) {
                for (JSONObject plan : plans(store, cinema.getString("cinemaId"), filmId)) {
                    if (plan.getString("startTime").startsWith(today) && allowBuy(plan).equals("1")) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    private static List<JSONObject> hotFilms(Store store, String city) throws Exception {
        List<JSONObject> hot = new ArrayList<>();
        for (JSONObject film : rows(store, "films")) {
            for (JSONObject cinema : store.all("cinemas", "city", city)) {
                if (!plans(store, cinema.getString("cinemaId"), film.getString("filmId")).isEmpty()) {
                    hot.add(film);
                    break;
                }
            }
        }
        return hot;
    }

    private static List<JSONObject> upcomingFilms(Store store) throws Exception {
        List<JSONObject> upcoming = new ArrayList<>();
        for (JSONObject film : rows(store, "films")) {
            if (store.find("plans", "filmId", film.getString("filmId")) == null) {
                upcoming.add(film);
            }
        }
        return upcoming;
    }

    /** /getCinemas and /getFilmCinemas: the city's cinemas, filtered by district, film and name. */
    private static JSONObject cinemas(Store store, Map<String, String> p) throws Exception {
        String filmId = p.get("filmId");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject cinema : store.all("cinemas", "city", p.get("city"))) {
            String id = cinema.getString("cinemaId");
            List<JSONObject> plans = plans(store, id, filmId);
            if ((isEmpty(p.get("district")) || p.get("district").equals(cinema.getString("district")))
                    && (isEmpty(p.get("cinemaName")) || cinema.getString("cinemaName").contains(p.get("cinemaName")))
                    && (isEmpty(filmId) || !plans.isEmpty())) {
                String min = "0";
                for (JSONObject plan : plans) {
                    if (min.equals("0") || Double.parseDouble(plan.getString("total")) < Double.parseDouble(min)) {
                        min = plan.getString("total");
                    }
                }
                list.add(new JSONObject(cinema, CINEMA).put("minPrice", min)
                        .put("planAmount", String.valueOf(todayPlans(store, p.get("city"), id, filmId)))
                        .put("distance", distance(p.get("lng"), p.get("lat"), cinema)));
            }
        }
        return page(list, p);
    }

    /** Kilometres from the caller's position to the row's, as "d.dd"; "0.00" when the caller sent none (the app sends 0.0, 0.0 without a fix). */
    static String distance(String lng, String lat, JSONObject row) throws Exception {
        if (isEmpty(lng) || isEmpty(lat) || lng.equals("null") || lat.equals("null")
                || Double.parseDouble(lng) == 0 && Double.parseDouble(lat) == 0) {
            return "0.00";
        }
        double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(row.getDouble("lat"));
        double dLng = Math.toRadians(row.getDouble("lng") - Double.parseDouble(lng));
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return String.format(java.util.Locale.US, "%.2f", 6371 * 2 * Math.asin(Math.sqrt(a)));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
