package com.oblaro.academiarru.Modules.MyRequest.Main.Models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the request list as the search answers it: the request's id and number, who raised
 * it, its assignee, status, type and date (the server's "yyyy-MM-dd").
 */
public class MyRequest_Dto {
    /**
     * Parsed with Locale.ENGLISH so the pattern reads the same whatever the device locale is.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";

    private final int ID;
    private final String REQUEST_BY;
    private final String REQUEST_ID;
    private final String REQUEST_ASSIGNED_TO;
    private final String SERVICE_REQUEST_STATUS;
    private final String REQUEST_TYPE;
    private final String REQUEST_DATE;

    public MyRequest_Dto(int ID, String REQUEST_BY, String REQUEST_ID, String REQUEST_ASSIGNED_TO,
                         String SERVICE_REQUEST_STATUS, String REQUEST_TYPE, String REQUEST_DATE) {
        this.ID = ID;
        this.REQUEST_BY = REQUEST_BY;
        this.REQUEST_ID = REQUEST_ID;
        this.REQUEST_ASSIGNED_TO = REQUEST_ASSIGNED_TO;
        this.SERVICE_REQUEST_STATUS = SERVICE_REQUEST_STATUS;
        this.REQUEST_TYPE = REQUEST_TYPE;
        this.REQUEST_DATE = REQUEST_DATE;
    }

    public String getREQUEST_ID() {
        return REQUEST_ID;
    }

    public String getREQUEST_ASSIGNED_TO() {
        return REQUEST_ASSIGNED_TO;
    }

    public String getSERVICE_REQUEST_STATUS() {
        return SERVICE_REQUEST_STATUS;
    }

    public String getREQUEST_TYPE() {
        return REQUEST_TYPE;
    }

    public String getREQUEST_DATE() {
        return REQUEST_DATE;
    }

    /** The request date in ms; 0 when it is missing or does not parse, so such rows go last. */
    public long getRequestDateMillis() {
        // A missing date counts as 0 ms, which sortByDate puts after every real date.
        if (REQUEST_DATE == null) return 0;
        try {
            // A new formatter on each call means no formatter state is shared between calls. The
            // formatter is lenient by default and parse reads only a leading match, so text after
            // the date part is ignored.
            Date date = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).parse(REQUEST_DATE);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Newest first: by request date, then, within a day, the later request (higher id) first. */
    public static Comparator<MyRequest_Dto> sortByDate = (first, second) -> {
        // second is compared before first, which reverses the order to newest first. For example,
        // rows at 1000 ms and 2000 ms sort with the 2000 ms row first.
        int byDate = Long.compare(second.getRequestDateMillis(), first.getRequestDateMillis());
        // Rows of the same day fall back to ID, higher first, so their order stays fixed between
        // loads.
        return byDate != 0 ? byDate : Integer.compare(second.ID, first.ID);
    };
}
