/*
 * Builds and checks the parameters of report jobs: it turns a request or plain strings into a
 * GWReportQueryBuilder, checks the start time against the period, and derives from the builder a
 * date label, a lookup keyword and a file name. The keyword from makeReversedTypeKeyword drives
 * getReportItem, which throwHEIfReportExists uses to refuse a second report for the same type,
 * subtype, period and date. Other helpers create or update GWItemStatus records through GWContent,
 * collect item titles and build search parameters from a report descriptor. Every fixed text the
 * methods use comes from decodeString, which reads the strings table filled once by the static
 * initializer and caches each result in decodedStrings.
 */
package com.esri.gw.report;

import com.esri.gw.GWFormat;
import com.esri.gw.HttpException;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWItemStatus;
import com.esri.gw.data.GWItemStatus.GWItemStatusProperties;
import com.esri.gw.data.GWSortField;
import com.esri.gw.data.GWItemStatusType;
import com.esri.gw.data.GWItemUsages.TimeAggregate;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.PeriodType;
import com.esri.gw.resource.Messages;
import com.esri.gw.search.GWSearchParams;
import com.esri.gw.search.SearchFetchSourceContext;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holder of static helpers with no instances; the only shared state is the logger and the pair of
 * string tables at the end of the class.
 */
public class GWReportUtils {
    /**
     * Used only by validateStartTime, to log the start date of weekly reports at debug level.
     */
    private final static Log log = LogFactory.getLog(GWReportUtils.class);

    /**
     * Creates or updates the status record of an item. When a record exists, its status is
     * replaced only if t is non-null, so a null t just re-saves the current record; when none
     * exists, a new record is created carrying t as given, null included.
     */
    public static void updateItemStatus(String itemId, GWItemStatusType t,
            GWContent content) {
        // getItemStatus is called here and again on the next line, so content is queried twice for
        // an existing item.
        if (content.getItemStatus(itemId) != null) {
            GWItemStatus is = content.getItemStatus(itemId);
            if (t != null) {is.setStatus(t);}
            content.updateItemStatus(is);
        } else {
            // Only the item id and the status are set on the new record here.
            content.createItemStatus(new GWItemStatus().setItemId(itemId)
                    .setStatus(t));
        }
    }

    /**
     * Builds, without saving, the status record for a new report item: the title comes from qb,
     * the report type and subtype from the descriptor, and the account id and the owner's username
     * from the caller. The status is set to processing and the item info type is a decoded
     * constant.
     */
    public static GWItemStatus newItemStatus(String itemId, GWItemStatusType t,
            GWReportDescriptor reportDescriptor, GWReportQueryBuilder qb,
            GWUser reqUser, GWAccount account) {
        // The title may be null when qb was built without one, for example by newQueryBuilder for
        // USERS with an empty title parameter; it is copied into the properties as is.
        String reportTitle = qb.getTitle();
        GWItemStatusProperties itemStatusProperties =
                new GWItemStatusProperties().setTitle(reportTitle)
                        .setReportType(reportDescriptor.getType())
                        .setReportSubType(reportDescriptor.getSubtype());
        return new GWItemStatus().setItemId(itemId)
                .setStatus(GWItemStatusType.processing)
                .setStatusProperties(itemStatusProperties)
                .setAccountId(account.getId()).setOwner(reqUser.getUsername())
                .setItemInfoType(decodeString(-5988, 10097));
    }

    /**
     * Maps a report descriptor onto search parameters: filter, source, sort list and page size
     * come from the descriptor, account and user from the caller.
     */
    public static GWSearchParams searchParamsFromAccountDescriptor(
            GWReportDescriptor d, GWAccount account, GWUser requser) {
        SearchFetchSourceContext s = d.getSource();
        List<GWSortField> sorts = d.getSorts();
        String fIds = StringUtils.EMPTY;
        int numPerPage = d.getNum();
        // The id list is passed as an empty string and the start as -1; only num is taken from the
        // descriptor for paging.
        int start = -1;
        GWSearchParams p =
                new GWSearchParams.Builder(fIds, start, numPerPage)
                        .account(account).user(requser)
                        .filters(d.getFilter()).source(s).sortFieldList(sorts)
                        .build();
        return p;
    }

    /**
     * Looks up each id's item info and collects the titles. Ids with no info are skipped, so the
     * list can be shorter than the set; an empty set gives an empty list, the order follows the
     * set's iteration order, and equal titles from different ids are all kept.
     */
    public static List<String> getItemsTitles(Set<String> ids,
            GWContent content) {
        ArrayList<String> titles = new ArrayList<>();
        ids.forEach(id -> {
            GWItemInfo ii = content.getItemInfo(id);
            if (ii != null) {
                titles.add(ii.getTitle());
            }
        });
        return titles;
    }

    /**
     * Chooses the query builder for a report subtype from request parameters. The title parameter
     * is read for every subtype, but only some branches keep it. Parameter names come from
     * decodeString and are matched ignoring case.
     */
    public static GWReportQueryBuilder newQueryBuilder(
            HttpServletRequest request, GWReportSubType stype) {
        String title = GWUtil
                .getParamIgnoreCase(decodeString(-5994, -8016), request);

        // Users and content reports need no time range; the title is set only when non-empty, so
        // an absent or empty title leaves the builder without one.
        if ((stype == GWReportSubType.USERS) || (stype == GWReportSubType.CONTENT)) {
            if (!GWUtil.isEmpty(title)) {
                return new GWReportQueryBuilder().setTitle(title);
            } else {
                return new GWReportQueryBuilder();
            }
        } else if (stype == GWReportSubType.ITEM_USAGES) {
            // Item usage reports also need a time aggregate read from its own parameter.
            String strTimeAggregate = GWUtil.getParamIgnoreCase(
                    decodeString(-5986, 19580), request);
            TimeAggregate tmAggreate = TimeAggregate
                    .fromString(strTimeAggregate);
            // The UNKNOWN test is handed to GWMacros.throwBadRequestHE together with two decoded
            // texts, ahead of any parsing of the time range.
            GWMacros.throwBadRequestHE(
                    tmAggreate == TimeAggregate.UNKNOWN,
                    decodeString(-5999, 25242), decodeString(-6013, 11807));

            // Here and in the next branch the title is set even when null or empty, unlike the
            // users and content branch.
            return buildQueryInfoWithTimeDuration(request).setTitle(title)
                    .setTimeAggregate(tmAggreate);
        } else if ((stype == GWReportSubType.CREDITS) || (stype == GWReportSubType.ACTIVITY)
                || (stype == GWReportSubType.SERVICE_USAGES)) {
            // Credits, activity and service usage reports take the time range and title but no
            // aggregate.
            return buildQueryInfoWithTimeDuration(request).setTitle(title);
        } else {
            // Any other subtype gets an empty builder; the title read above is dropped.
            return new GWReportQueryBuilder();
        }
    }

    /**
     * Makes the same choice as the request overload, but from ready strings: there is no request
     * lookup, no aggregate and no call to GWUtil.validateStartIfOlderThan2Years. ITEM_USAGES has
     * no branch here and gets the empty builder of the last case.
     */
    public static GWReportQueryBuilder newQueryBuilder(GWReportSubType stype,
            String startStr, String timeDuration, String title) {
        if ((stype == GWReportSubType.USERS) || (stype == GWReportSubType.CONTENT)) {
            if (!GWUtil.isEmpty(title)) {
                return new GWReportQueryBuilder().setTitle(title);
            } else {
                return new GWReportQueryBuilder();
            }
        } else if ((stype == GWReportSubType.CREDITS) || (stype == GWReportSubType.ACTIVITY)
                || (stype == GWReportSubType.SERVICE_USAGES)) {
            return buildQueryInfoWithTimeDuration(startStr, timeDuration)
                    .setTitle(title);
        } else {
            return new GWReportQueryBuilder();
        }
    }

    /**
     * Reads the start and duration parameters from the request, runs
     * GWUtil.validateStartIfOlderThan2Years on the raw start text, then delegates parsing and
     * checks to the string overload.
     */
    public static GWReportQueryBuilder buildQueryInfoWithTimeDuration(
            HttpServletRequest request) {
        String startStr = GWUtil
                .getParamIgnoreCase(decodeString(-5991, 10494), request);
        // Runs before the start is parsed, so it sees the text exactly as sent, not the value in
        // seconds.
        GWUtil.validateStartIfOlderThan2Years(startStr);
        String timeDuration = GWUtil
                .getParamIgnoreCase(decodeString(-6000, 16832), request);
        return buildQueryInfoWithTimeDuration(startStr, timeDuration);
    }

    /**
     * Parses the period and the start in epoch milliseconds and returns a builder holding the
     * start in seconds and the period. The period is checked first, so a request with both values
     * bad reports the period error. A null or non-numeric start makes Long.parseLong throw
     * NumberFormatException, which is turned into a 400.
     */
    public static GWReportQueryBuilder buildQueryInfoWithTimeDuration(
            String startStr, String timeDuration) {
        PeriodType period = PeriodType.fromString(timeDuration);
        if (period == PeriodType.UNKNOWN) {
            throw new HttpException(400, decodeString(-6010, -31739),
                    Messages.getString(decodeString(-5999, 25242)));
        }
        long start = 0;
        try {
            start = Long.parseLong(startStr);

        } catch (NumberFormatException x) {
            throw new HttpException(400, decodeString(-5999, 25242),
                    Messages.getString(decodeString(-5999, 25242)));

        }
        // Integer division drops the milliseconds: a start of 1500 becomes 1 second, and a
        // negative start rounds toward zero, so -1500 becomes -1.
        start = start / 1000;
        // Throws a 400 when the start does not suit the period, so such a start never reaches the
        // builder.
        validateStartTime(start, period);
        return new GWReportQueryBuilder(start, period);
    }

    /**
     * Throws a 400 naming the period type and the id of the first existing item that matches this
     * builder's and descriptor's keyword; returns normally when none matches. The period type's
     * toString goes into the message, so rqb needs a period type.
     */
    public static void throwHEIfReportExists(GWReportQueryBuilder rqb,
            GWReportDescriptor desc, GWAccount account, GWContent content) {
        GWItem existingItem = getReportItem(rqb, desc, account, content);
        if (existingItem != null) {
            String reportType = rqb.getPeriodType().toString();
            String item_id = existingItem.getId();
            throw new HttpException(400,
                    decodeString(-5992, 19210) + reportType
                            + decodeString(-5987, -5010) + item_id);
        }
    }

    /**
     * Lists which time aggregates a total period allows for item usage reports: weekly with day,
     * monthly with week or day, quarterly or yearly with month or week. Every other pairing, daily
     * included, gives false; for example monthly with month is false. totalPeriod must be non-null
     * because equals is called on it.
     */
    public static boolean isValidItemUsageReportParam(PeriodType totalPeriod,
            TimeAggregate timeAggr) {
        if ((totalPeriod.equals(PeriodType.WEEKLY)) && (timeAggr.equals(TimeAggregate.DAY))) {
            return true;
        } else if ((totalPeriod.equals(PeriodType.MONTHLY))
                && ((timeAggr.equals(TimeAggregate.WEEK))
                        || (timeAggr.equals(TimeAggregate.DAY)))) {
            return true;
        } else if ((totalPeriod.equals(PeriodType.QUARTERLY))
                || (totalPeriod.equals(PeriodType.YEARLY))) {
            if ((timeAggr.equals(TimeAggregate.MONTH))
                    || (timeAggr.equals(TimeAggregate.WEEK))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Finds an existing report item for the account by searching with the keyword from
     * makeReversedTypeKeyword and one decoded type name; returns the first result, or null when
     * the result is null or empty. Because matching rests on that keyword, any change to its
     * format or to getFormattedReportDate changes which reports count as the same.
     */
    public static GWItem getReportItem(GWReportQueryBuilder rqb,
            GWReportDescriptor desc, GWAccount account, GWContent content) {
        String reversedTypeKeyword = makeReversedTypeKeyword(desc, rqb);
        // The two 1 arguments, the null and the false are the same for every lookup; only the
        // first returned item is used.
        List<GWItem> itemsWithReversedTypeKeyword = content
                .getAccountItems(account.getId(), 1, 1, null, false,
                        Arrays.asList(decodeString(-5989, -25364)),
                        reversedTypeKeyword);
        if ((itemsWithReversedTypeKeyword != null)
                && (itemsWithReversedTypeKeyword.size() > 0)) {
            GWItem existingItem = itemsWithReversedTypeKeyword.get(0);
            return existingItem;
        } else {
            return null;
        }
    }

    /**
     * Turns the builder's start, in epoch seconds, into a date label in UTC whose pattern depends
     * on the period. Weekly labels use the middle of the range plus a week number, daily and
     * quarterly share one pattern, and an unknown period falls back to today's UTC date, so its
     * label changes from day to day.
     */
    public static String getFormattedReportDate(GWReportQueryBuilder qb) {
        PeriodType periodType = qb.getPeriodType();
        if (periodType == PeriodType.MONTHLY) {
            return LocalDate.ofInstant(Instant.ofEpochSecond(qb.getStartTime()),
                    ZoneOffset.UTC)
                    .format(DateTimeFormatter
                            .ofPattern(decodeString(-5990, 21320)));
        } else if (periodType == PeriodType.WEEKLY) {
            // The label follows the day at the midpoint of start and end, so a range spanning two
            // months is labelled with the month holding that midpoint; start 1000 and end 1600
            // give 1300.
            long avg = (qb.getStartTime() + qb.getEndTime()) / 2;
            StringBuilder sb = new StringBuilder();
            LocalDate weekDate =
                    LocalDate.ofInstant(Instant.ofEpochSecond(avg),
                            ZoneOffset.UTC);
            sb.append(weekDate.format(
                    DateTimeFormatter.ofPattern(decodeString(-6009, 15172))));
            // ISO week fields start weeks on Monday and count a week as week 1 only when it has at
            // least four days in the month, so if a month begins on a Friday, that Friday to
            // Sunday fall in week 0.
            int weekNumberOfMonth =
                    weekDate.get(WeekFields.ISO.weekOfMonth());
            sb.append(decodeString(-6012, 23562) + weekNumberOfMonth);
            return sb.toString();
        } else if ((periodType == PeriodType.DAILY)
                || (periodType == PeriodType.QUARTERLY)) {
            return LocalDate
                    .ofInstant(Instant.ofEpochSecond(qb.getStartTime()),
                            ZoneOffset.UTC)
                    .format(DateTimeFormatter
                            .ofPattern(decodeString(-5985, -17684)));
        } else if (periodType == PeriodType.YEARLY) {
            return LocalDate
                    .ofInstant(Instant.ofEpochSecond(qb.getStartTime()),
                            ZoneOffset.UTC)
                    .format(DateTimeFormatter
                            .ofPattern(decodeString(-6011, 11095)));
        } else {
            // This fallback ignores the builder entirely.
            return LocalDate.now(ZoneOffset.UTC).toString();
        }
    }

    /**
     * Builds the text used to find an existing report: a decoded prefix, the descriptor's type and
     * subtype separated by spaces, the upper-cased period, the aggregate name, a decoded separator
     * only when the period is known, then the date label. With a known period and UNKNOWN
     * aggregate, the period is followed directly by the separator and date; with an UNKNOWN period
     * both period and separator are left out, but the date label, today's date, is still appended.
     */
    public static String makeReversedTypeKeyword(GWReportDescriptor desc,
            GWReportQueryBuilder qb) {
        String reportPeriod = qb.getPeriodType() == PeriodType.UNKNOWN
                ? StringUtils.EMPTY
                : qb.getPeriodType().toString().toUpperCase();
        // Unlike the period, the aggregate keeps the case of its toString.
        String timeAggr = qb.getTimeAggregate() == TimeAggregate.UNKNOWN
                ? StringUtils.EMPTY
                : qb.getTimeAggregate().toString();
        String dateStr = getFormattedReportDate(qb);
        StringBuilder ksb = new StringBuilder();
        ksb.append(decodeString(-5998, 13031)).append(" ").append(desc.getType())
                .append(" ").append(desc.getSubtype()).append(" ")
                .append(reportPeriod).append(timeAggr)
                .append(qb.getPeriodType() == PeriodType.UNKNOWN ? StringUtils.EMPTY
                        : decodeString(-5993, 21088))
                .append(dateStr).append(StringUtils.EMPTY);
        return ksb.toString();
    }

    /**
     * Builds a download file name from the given name, the capitalised period and aggregate (each
     * left out when UNKNOWN), the date label and GWFormat.csv, joined with no separators.
     * StringUtils.capitalize only upper-cases the first letter, so a period whose toString is
     * weekly becomes Weekly; name usage with period monthly and aggregate UNKNOWN gives
     * usageMonthly, then the date label and GWFormat.csv.
     */
    public static String getFullFilename(String filename, GWReportQueryBuilder qb) {
        String reportPeriod = qb.getPeriodType() == PeriodType.UNKNOWN
                ? StringUtils.EMPTY
                : StringUtils.capitalize(qb.getPeriodType().toString());
        String timeAggr = qb.getTimeAggregate() == TimeAggregate.UNKNOWN
                ? StringUtils.EMPTY
                : StringUtils.capitalize(qb.getTimeAggregate().toString());
        String dateStr = getFormattedReportDate(qb);
        return StringUtils.EMPTY + filename + reportPeriod + timeAggr + StringUtils.EMPTY
                + dateStr + StringUtils.EMPTY + GWFormat.csv;
    }

    /**
     * Checks that a start given in epoch seconds suits the period, reading its calendar date in
     * UTC, and throws a 400 with a message chosen per period when it does not. Daily and any other
     * period are not checked.
     */
    public static void validateStartTime(long startTimeInSeconds,
            PeriodType periodType) {
        LocalDate startDate =
                LocalDate.ofInstant(Instant.ofEpochSecond(startTimeInSeconds),
                        ZoneOffset.UTC);
        if (periodType == PeriodType.WEEKLY) {
            log.debug(startDate);
            DayOfWeek dayOfWeek = startDate.getDayOfWeek();
            // Saturday, Sunday and Monday pass; any weekday from Tuesday to Friday reaches the
            // throw below.
            if (dayOfWeek == DayOfWeek.SATURDAY
                    || dayOfWeek == DayOfWeek.SUNDAY
                    || dayOfWeek == DayOfWeek.MONDAY) {
            } else {
                throw new HttpException(400, decodeString(-5995, 32488));
            }
        } else if (periodType == PeriodType.MONTHLY || periodType == PeriodType.QUARTERLY) {
            LocalDate firstDate = startDate.with(TemporalAdjusters.firstDayOfMonth());
            LocalDate secondDate = startDate.with(TemporalAdjusters.lastDayOfMonth());
            if (firstDate == startDate || secondDate == startDate) {
                // good start time
            } else {
                throw new HttpException(400, decodeString(-5996, -2004));
            }
        } else if (periodType == PeriodType.YEARLY) {
            LocalDate firstDate = startDate.with(TemporalAdjusters.firstDayOfYear());
            LocalDate secondDate = startDate.with(TemporalAdjusters.lastDayOfYear());
            if (firstDate == startDate || secondDate == startDate) {
                // good start
            } else {
                throw new HttpException(400, decodeString(-5997, 2570));
            }
        } else {
            // daily or any other
        }
    }

    // decodes an encoded string constant once and caches the result
    private static String decodeString(int key1, int key2) {
        // Only the low 16 bits of key1 XORed with the constant select the slot, so the result must
        // be below 21, the length of both tables; key2 only feeds the keys computed below. A slot
        // is decoded on first use, and later calls with the same key1 return the cached string
        // whatever key2 they pass.
        int hash = (key1 ^ 0xffffe897) & 0xffff;
        if (GWReportUtils.decodedStrings[hash] == null) {
            // A null slot is treated as empty text.
            char[] asc = (GWReportUtils.strings[hash] == null ? "" : GWReportUtils.strings[hash]).toCharArray();
            int cryptoByte = -1;
            // The low byte of the encoded string's first character, read before any decoding,
            // picks a value from a fixed table of 255 cases plus a default; an empty string uses
            // case 0.
            switch ((asc.length == 0 ? 0 : asc[0] & 0xff)) {
            case 0:
                cryptoByte = 5;
                break;
            case 1:
                cryptoByte = 149;
                break;
            case 2:
                cryptoByte = 167;
                break;
            case 3:
                cryptoByte = 195;
                break;
            case 4:
                cryptoByte = 59;
                break;
            case 5:
                cryptoByte = 236;
                break;
            case 6:
                cryptoByte = 248;
                break;
            case 7:
                cryptoByte = 73;
                break;
            case 8:
                cryptoByte = 178;
                break;
            case 9:
                cryptoByte = 162;
                break;
            case 10:
                cryptoByte = 20;
                break;
            case 11:
                cryptoByte = 53;
                break;
            case 12:
                cryptoByte = 231;
                break;
            case 13:
                cryptoByte = 240;
                break;
            case 14:
                cryptoByte = 224;
                break;
            case 15:
                cryptoByte = 253;
                break;
            case 16:
                cryptoByte = 166;
                break;
            case 17:
                cryptoByte = 185;
                break;
            case 18:
                cryptoByte = 102;
                break;
            case 19:
                cryptoByte = 165;
                break;
            case 20:
                cryptoByte = 67;
                break;
            case 21:
                cryptoByte = 196;
                break;
            case 22:
                cryptoByte = 211;
                break;
            case 23:
                cryptoByte = 210;
                break;
            case 24:
                cryptoByte = 21;
                break;
            case 25:
                cryptoByte = 245;
                break;
            case 26:
                cryptoByte = 217;
                break;
            case 27:
                cryptoByte = 169;
                break;
            case 28:
                cryptoByte = 135;
                break;
            case 29:
                cryptoByte = 123;
                break;
            case 30:
                cryptoByte = 95;
                break;
            case 31:
                cryptoByte = 79;
                break;
            case 32:
                cryptoByte = 190;
                break;
            case 33:
                cryptoByte = 161;
                break;
            case 34:
                cryptoByte = 8;
                break;
            case 35:
                cryptoByte = 19;
                break;
            case 36:
                cryptoByte = 14;
                break;
            case 37:
                cryptoByte = 45;
                break;
            case 38:
                cryptoByte = 128;
                break;
            case 39:
                cryptoByte = 61;
                break;
            case 40:
                cryptoByte = 115;
                break;
            case 41:
                cryptoByte = 139;
                break;
            case 42:
                cryptoByte = 150;
                break;
            case 43:
                cryptoByte = 247;
                break;
            case 44:
                cryptoByte = 68;
                break;
            case 45:
                cryptoByte = 16;
                break;
            case 46:
                cryptoByte = 107;
                break;
            case 47:
                cryptoByte = 56;
                break;
            case 48:
                cryptoByte = 143;
                break;
            case 49:
                cryptoByte = 148;
                break;
            case 50:
                cryptoByte = 238;
                break;
            case 51:
                cryptoByte = 154;
                break;
            case 52:
                cryptoByte = 62;
                break;
            case 53:
                cryptoByte = 208;
                break;
            case 54:
                cryptoByte = 219;
                break;
            case 55:
                cryptoByte = 251;
                break;
            case 56:
                cryptoByte = 44;
                break;
            case 57:
                cryptoByte = 215;
                break;
            case 58:
                cryptoByte = 239;
                break;
            case 59:
                cryptoByte = 48;
                break;
            case 60:
                cryptoByte = 50;
                break;
            case 61:
                cryptoByte = 183;
                break;
            case 62:
                cryptoByte = 117;
                break;
            case 63:
                cryptoByte = 76;
                break;
            case 64:
                cryptoByte = 82;
                break;
            case 65:
                cryptoByte = 172;
                break;
            case 66:
                cryptoByte = 74;
                break;
            case 67:
                cryptoByte = 250;
                break;
            case 68:
                cryptoByte = 23;
                break;
            case 69:
                cryptoByte = 35;
                break;
            case 70:
                cryptoByte = 41;
                break;
            case 71:
                cryptoByte = 191;
                break;
            case 72:
                cryptoByte = 174;
                break;
            case 73:
                cryptoByte = 7;
                break;
            case 74:
                cryptoByte = 158;
                break;
            case 75:
                cryptoByte = 22;
                break;
            case 76:
                cryptoByte = 54;
                break;
            case 77:
                cryptoByte = 140;
                break;
            case 78:
                cryptoByte = 164;
                break;
            case 79:
                cryptoByte = 65;
                break;
            case 80:
                cryptoByte = 88;
                break;
            case 81:
                cryptoByte = 228;
                break;
            case 82:
                cryptoByte = 234;
                break;
            case 83:
                cryptoByte = 129;
                break;
            case 84:
                cryptoByte = 30;
                break;
            case 85:
                cryptoByte = 186;
                break;
            case 86:
                cryptoByte = 216;
                break;
            case 87:
                cryptoByte = 101;
                break;
            case 88:
                cryptoByte = 2;
                break;
            case 89:
                cryptoByte = 84;
                break;
            case 90:
                cryptoByte = 197;
                break;
            case 91:
                cryptoByte = 200;
                break;
            case 92:
                cryptoByte = 97;
                break;
            case 93:
                cryptoByte = 89;
                break;
            case 94:
                cryptoByte = 212;
                break;
            case 95:
                cryptoByte = 249;
                break;
            case 96:
                cryptoByte = 235;
                break;
            case 97:
                cryptoByte = 214;
                break;
            case 98:
                cryptoByte = 121;
                break;
            case 99:
                cryptoByte = 36;
                break;
            case 100:
                cryptoByte = 246;
                break;
            case 101:
                cryptoByte = 202;
                break;
            case 102:
                cryptoByte = 34;
                break;
            case 103:
                cryptoByte = 138;
                break;
            case 104:
                cryptoByte = 134;
                break;
            case 105:
                cryptoByte = 29;
                break;
            case 106:
                cryptoByte = 125;
                break;
            case 107:
                cryptoByte = 126;
                break;
            case 108:
                cryptoByte = 171;
                break;
            case 109:
                cryptoByte = 70;
                break;
            case 110:
                cryptoByte = 156;
                break;
            case 111:
                cryptoByte = 108;
                break;
            case 112:
                cryptoByte = 57;
                break;
            case 113:
                cryptoByte = 32;
                break;
            case 114:
                cryptoByte = 155;
                break;
            case 115:
                cryptoByte = 206;
                break;
            case 116:
                cryptoByte = 151;
                break;
            case 117:
                cryptoByte = 198;
                break;
            case 118:
                cryptoByte = 9;
                break;
            case 119:
                cryptoByte = 24;
                break;
            case 120:
                cryptoByte = 242;
                break;
            case 121:
                cryptoByte = 241;
                break;
            case 122:
                cryptoByte = 157;
                break;
            case 123:
                cryptoByte = 91;
                break;
            case 124:
                cryptoByte = 63;
                break;
            case 125:
                cryptoByte = 81;
                break;
            case 126:
                cryptoByte = 43;
                break;
            case 127:
                cryptoByte = 12;
                break;
            case 128:
                cryptoByte = 153;
                break;
            case 129:
                cryptoByte = 177;
                break;
            case 130:
                cryptoByte = 52;
                break;
            case 131:
                cryptoByte = 199;
                break;
            case 132:
                cryptoByte = 168;
                break;
            case 133:
                cryptoByte = 255;
                break;
            case 134:
                cryptoByte = 188;
                break;
            case 135:
                cryptoByte = 33;
                break;
            case 136:
                cryptoByte = 160;
                break;
            case 137:
                cryptoByte = 192;
                break;
            case 138:
                cryptoByte = 221;
                break;
            case 139:
                cryptoByte = 78;
                break;
            case 140:
                cryptoByte = 213;
                break;
            case 141:
                cryptoByte = 42;
                break;
            case 142:
                cryptoByte = 1;
                break;
            case 143:
                cryptoByte = 182;
                break;
            case 144:
                cryptoByte = 252;
                break;
            case 145:
                cryptoByte = 141;
                break;
            case 146:
                cryptoByte = 180;
                break;
            case 147:
                cryptoByte = 187;
                break;
            case 148:
                cryptoByte = 130;
                break;
            case 149:
                cryptoByte = 72;
                break;
            case 150:
                cryptoByte = 220;
                break;
            case 151:
                cryptoByte = 218;
                break;
            case 152:
                cryptoByte = 77;
                break;
            case 153:
                cryptoByte = 205;
                break;
            case 154:
                cryptoByte = 38;
                break;
            case 155:
                cryptoByte = 87;
                break;
            case 156:
                cryptoByte = 93;
                break;
            case 157:
                cryptoByte = 232;
                break;
            case 158:
                cryptoByte = 47;
                break;
            case 159:
                cryptoByte = 209;
                break;
            case 160:
                cryptoByte = 119;
                break;
            case 161:
                cryptoByte = 39;
                break;
            case 162:
                cryptoByte = 13;
                break;
            case 163:
                cryptoByte = 144;
                break;
            case 164:
                cryptoByte = 226;
                break;
            case 165:
                cryptoByte = 92;
                break;
            case 166:
                cryptoByte = 100;
                break;
            case 167:
                cryptoByte = 71;
                break;
            case 168:
                cryptoByte = 27;
                break;
            case 169:
                cryptoByte = 80;
                break;
            case 170:
                cryptoByte = 58;
                break;
            case 171:
                cryptoByte = 225;
                break;
            case 172:
                cryptoByte = 184;
                break;
            case 173:
                cryptoByte = 85;
                break;
            case 174:
                cryptoByte = 96;
                break;
            case 175:
                cryptoByte = 64;
                break;
            case 176:
                cryptoByte = 159;
                break;
            case 177:
                cryptoByte = 122;
                break;
            case 178:
                cryptoByte = 179;
                break;
            case 179:
                cryptoByte = 223;
                break;
            case 180:
                cryptoByte = 124;
                break;
            case 181:
                cryptoByte = 112;
                break;
            case 182:
                cryptoByte = 170;
                break;
            case 183:
                cryptoByte = 11;
                break;
            case 184:
                cryptoByte = 104;
                break;
            case 185:
                cryptoByte = 229;
                break;
            case 186:
                cryptoByte = 133;
                break;
            case 187:
                cryptoByte = 137;
                break;
            case 188:
                cryptoByte = 26;
                break;
            case 189:
                cryptoByte = 142;
                break;
            case 190:
                cryptoByte = 189;
                break;
            case 191:
                cryptoByte = 94;
                break;
            case 192:
                cryptoByte = 145;
                break;
            case 193:
                cryptoByte = 116;
                break;
            case 194:
                cryptoByte = 90;
                break;
            case 195:
                cryptoByte = 83;
                break;
            case 196:
                cryptoByte = 103;
                break;
            case 197:
                cryptoByte = 28;
                break;
            case 198:
                cryptoByte = 254;
                break;
            case 199:
                cryptoByte = 15;
                break;
            case 200:
                cryptoByte = 244;
                break;
            case 201:
                cryptoByte = 109;
                break;
            case 202:
                cryptoByte = 111;
                break;
            case 203:
                cryptoByte = 136;
                break;
            case 204:
                cryptoByte = 120;
                break;
            case 205:
                cryptoByte = 230;
                break;
            case 206:
                cryptoByte = 55;
                break;
            case 207:
                cryptoByte = 66;
                break;
            case 208:
                cryptoByte = 110;
                break;
            case 209:
                cryptoByte = 163;
                break;
            case 210:
                cryptoByte = 49;
                break;
            case 211:
                cryptoByte = 17;
                break;
            case 212:
                cryptoByte = 18;
                break;
            case 213:
                cryptoByte = 181;
                break;
            case 214:
                cryptoByte = 175;
                break;
            case 215:
                cryptoByte = 131;
                break;
            case 216:
                cryptoByte = 75;
                break;
            case 217:
                cryptoByte = 40;
                break;
            case 218:
                cryptoByte = 106;
                break;
            case 219:
                cryptoByte = 105;
                break;
            case 220:
                cryptoByte = 3;
                break;
            case 221:
                cryptoByte = 173;
                break;
            case 222:
                cryptoByte = 132;
                break;
            case 223:
                cryptoByte = 201;
                break;
            case 224:
                cryptoByte = 207;
                break;
            case 225:
                cryptoByte = 193;
                break;
            case 226:
                cryptoByte = 227;
                break;
            case 227:
                cryptoByte = 118;
                break;
            case 228:
                cryptoByte = 243;
                break;
            case 229:
                cryptoByte = 60;
                break;
            case 230:
                cryptoByte = 99;
                break;
            case 231:
                cryptoByte = 222;
                break;
            case 232:
                cryptoByte = 204;
                break;
            case 233:
                cryptoByte = 31;
                break;
            case 234:
                cryptoByte = 237;
                break;
            case 235:
                cryptoByte = 25;
                break;
            case 236:
                cryptoByte = 98;
                break;
            case 237:
                cryptoByte = 6;
                break;
            case 238:
                cryptoByte = 146;
                break;
            case 239:
                cryptoByte = 37;
                break;
            case 240:
                cryptoByte = 194;
                break;
            case 241:
                cryptoByte = 10;
                break;
            case 242:
                cryptoByte = 233;
                break;
            case 243:
                cryptoByte = 46;
                break;
            case 244:
                cryptoByte = 203;
                break;
            case 245:
                cryptoByte = 152;
                break;
            case 246:
                cryptoByte = 0;
                break;
            case 247:
                cryptoByte = 4;
                break;
            case 248:
                cryptoByte = 113;
                break;
            case 249:
                cryptoByte = 69;
                break;
            case 250:
                cryptoByte = 51;
                break;
            case 251:
                cryptoByte = 114;
                break;
            case 252:
                cryptoByte = 176;
                break;
            case 253:
                cryptoByte = 147;
                break;
            case 254:
                cryptoByte = 127;
                break;
            default:
                cryptoByte = 86;
            }
            // k1 is the low byte of key2 minus the table value, wrapped into 0..255 by adding 256
            // when negative: a low byte of 10 with a table value of 20 gives 246.
            int k1 = ((key2 & 0xff) - cryptoByte) >= 0 ? (key2 & 0xff) - cryptoByte
                    : ((key2 & 0xff) - cryptoByte) + 256;
            // k2 does the same with the second byte of key2; bits above 16 are dropped first by
            // the 0xffff mask.
            int k2 = ((key2 & 0xffff) >>> 8) - cryptoByte >= 0
                    ? ((key2 & 0xffff) >>> 8) - cryptoByte
                    : (((key2 & 0xffff) >>> 8) - cryptoByte) + 256;
            // Even positions are XORed with k1 and odd ones with k2, so the two keys run as
            // separate streams over alternating characters.
            for (int i = 0; i < asc.length; i++) {
                asc[i] = (char) (asc[i]
                        ^ (i % 2 == 0 ? k1 : k2));
                if (i % 2 == 0) {
                    // After each character its key becomes the decoded character XORed with the
                    // key rotated right by three bits within a byte, so each output depends on
                    // every earlier character of the same parity.
                    k1 = (asc[i] ^ ((k1 >>> 3) | (k1 << 5))) & 0xff;
                } else {
                    k2 = (asc[i] ^ ((k2 >>> 3) | (k2 << 5))) & 0xff;
                }
            }
            // Interning makes equal decoded strings share one instance; the slot stays filled for
            // the life of the class.
            GWReportUtils.decodedStrings[hash] = new String(asc).intern();
        }
        return GWReportUtils.decodedStrings[hash];

    }

    /**
     * Encoded texts in 21 slots, filled in order by the static initializer; slots it does not
     * reach stay null, which decodeString reads as empty.
     */
    private final static String[] strings = new String[21];
    /**
     * Decoded results in the same slots as strings, filled lazily by decodeString.
     */
    private final static String[] decodedStrings = new String[21];
    static {
        // two encoded blocks of length-prefixed chunks; each chunk is unmasked character by character
        String data = "";
        // dataLength is fixed per block and decides whether another length prefix can be read
        // after a chunk.
        int dataLength = data.length();
        int chunkLength = 2;
        // pos starts at -1 because the loop increments it before each read, so the first chunk
        // begins at index 0 with the fixed length 2.
        int pos = -1;
        int mask = 10;
        int count = 0;
        boolean lastBlock = false;
        while (true) {
            pos++;
            // Each later chunk starts one past the prefix character read at the end of the
            // previous pass; Math.min clamps both ends, so a prefix running past the end yields a
            // short or empty chunk instead of an exception.
            char[] chunk = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length())).toCharArray();
            for (int j = 0; j < chunk.length; j++) {
                int charMask;
                // The per-character mask cycles through seven values by position within the chunk
                // and is combined with the block's mask, which differs between the two blocks.
                switch (j % 7) {
                case 0:
                    charMask = 125;
                    break;
                case 1:
                    charMask = 102;
                    break;
                case 2:
                    charMask = 58;
                    break;
                case 3:
                    charMask = 105;
                    break;
                case 4:
                    charMask = 46;
                    break;
                case 5:
                    charMask = 47;
                    break;
                default:
                    charMask = 66;
                }
                chunk[j] = (char) (chunk[j] ^ (mask ^ charMask));
            }
            // count is never reset between blocks, so the second block's chunks follow the first's
            // in strings; more than 21 chunks in total would overflow the array.
            strings[count++] = new String(chunk).intern();
            pos += chunkLength;
            // The character right after a chunk holds the next chunk's length as its char value.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // Ends after the second block; after the first, the data, position, chunk length and
            // mask are reset below for the second.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 2;
            pos = -1;
            mask = 58;
            lastBlock = true;
        }
    }
}
