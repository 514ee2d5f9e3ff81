/*
 * Formats log timestamps for display according to two settings kept in Config: the unit for
 * relative times and the time zone choice for absolute times. An instance captures the log's
 * absolute base timestamp and its zone at creation. updateZoneId resolves the current TZone
 * setting into the cached zoneId that the toString methods use, and each setter stores its
 * setting, recomputes zoneId and calls fireChange. A relative timestamp is either shifted onto the
 * base and printed as a date, or converted to a number in the chosen unit.
 */
package com.lanmeno.log.gui.model;

import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.model.support.AbstractModel;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.model.api.AbsoluteTimestamp;
import com.lanmeno.log.model.api.LogTimeModel;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.utils.TextUtils;

import java.text.NumberFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This model serves to convert time metrics to presentation.
 */

public final class DisplayTimeModel extends AbstractModel {
    private static final String TIME_UNITS_PROPERTY = "DisplayTimeModel.Units";
    private static final String TZONE_PROPERTY = "DisplayTimeModel.TZone";
    /**
     * Holds the zone id string for the USER choice; it must be a valid ZoneId identifier or
     * ZoneId.of throws when it is read.
     */
    private static final String USER_TIME_ZONE_ID_PROPERTY = "UserTimeZone";
    private static final DateTimeFormatter SIMPLE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static final DateTimeFormatter ZONED_FORMAT = DateTimeFormatter.ofPattern("EEE MMM d HH:mm:ss z yyyy");

    private final AbsoluteTimestamp start_ts;
    private final ZoneId logZoneId;
    private ZoneId zoneId;

    /**
     * If the saved choice is FILE but the log carries no zone, the shared setting itself is
     * rewritten to SYSTEM and fires a change before the zone is resolved.
     */
    private DisplayTimeModel(LogTimeModel logTimeModel) {
        start_ts = logTimeModel.getAbsoluteTimestampBase();

        TZone tzone = getTZone();
        logZoneId = logTimeModel.getTimeZoneId();
        if (tzone == TZone.FILE && logZoneId == null) {
            Logger.getLogger(DisplayTimeModel.class.getName()).log(Level.WARNING, "Cannot get TimeZone - falling back to the system time");
            setTZone(TZone.SYSTEM);
        }

        updateZoneId();
    }

    private static ZoneId getSystemZoneId() {
        return ZoneId.systemDefault();
    }

    /**
     * Falls back to the system zone when no user zone has been saved.
     */
    private static ZoneId getUserZoneId() {
        return Optional.ofNullable(Config.getProperty(USER_TIME_ZONE_ID_PROPERTY)).
                map(ZoneId::of).
                orElse(getSystemZoneId());
    }

    /**
     * Stores the id even when the active choice is not USER; zoneId changes only if USER is
     * selected.
     */
    public void setUserZoneId(ZoneId zoneId) {
        Config.setProperty(USER_TIME_ZONE_ID_PROPERTY, zoneId.getId());
        updateZoneId();
        fireChange();
    }

    public static DisplayTimeModel create(LogTimeModel logTimeModel) {
        return new DisplayTimeModel(logTimeModel);
    }

    /**
     * A log without a zone makes the FILE choice resolve to the system default zone.
     */
    private ZoneId getLogZoneId() {
        return Optional.ofNullable(logZoneId).orElse(ZoneId.systemDefault());
    }

    public String toString(AbsoluteTimestamp timestamp) {
        return toString(timestamp, ZONED_FORMAT);
    }

    public String toString(AbsoluteTimestamp timestamp, DateTimeFormatter formatter) {
        return timestamp.toString(formatter, zoneId);
    }

    public String toString(RelativeTimestamp timestamp) {
        return toString(timestamp, SIMPLE_FORMAT);
    }

    /**
     * In ABSOLUTE mode the offset in milliseconds is added to the log's base, so a base of
     * 12:00:00.000 and an offset of 1500 ms prints 12:00:01.500 in the current zone. Otherwise the
     * milliseconds are rendered by the unit with its suffix.
     */
    public String toString(RelativeTimestamp timestamp, DateTimeFormatter absTimeFormatter) {
        Units units = getUnits();
        if (units == Units.ABSOLUTE) {
            AbsoluteTimestamp abs = start_ts.shift(timestamp.getInUnits(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
            return abs.toString(absTimeFormatter, zoneId);
        }
        return units.fromMillis(timestamp.getInUnits(TimeUnit.MILLISECONDS), true);
    }

    public Units getUnits() {
        return Config.getProperty(TIME_UNITS_PROPERTY, Units.SECONDS);
    }

    public void setUnits(Units units) {
        Config.setProperty(TIME_UNITS_PROPERTY, units);
        updateZoneId();
        fireChange();
    }

    public TZone getTZone() {
        return Config.getProperty(TZONE_PROPERTY, TZone.FILE);
    }

    public void setTZone(TZone tzone) {
        Config.setProperty(TZONE_PROPERTY, tzone);
        updateZoneId();
        fireChange();
    }

    /**
     * The toString methods read only the cached zoneId, so this must run after any change to the
     * TZone or user zone setting.
     */
    private void updateZoneId() {
        switch (getTZone()) {
            case UTC:
                zoneId = ZoneId.of("UTC");
                break;
            case SYSTEM:
                zoneId = getSystemZoneId();
                break;
            case FILE:
                zoneId = getLogZoneId();
                break;
            case USER:
                zoneId = getUserZoneId();
                break;
            default:
                throw new InternalError();
        }
    }

    /**
     * ABSOLUTE has no suffix, and fromMillis returns null for it, so callers handle ABSOLUTE
     * first, as toString does.
     */
    public enum Units {
        ABSOLUTE(null), SECONDS("sec."), MINUTES("min."), HOURS("h."), AUTO(""); // NOI18N

        /**
         * One format instance is shared by all units and is set once to grouping and exactly three
         * fraction digits.
         */
        private static final NumberFormat format = UIUtils.getNumberFormat();

        static {
            format.setGroupingUsed(true);
            format.setMaximumFractionDigits(3);
            format.setMinimumFractionDigits(3);
        }

        private final String suffix;

        Units(String suffix) {
            this.suffix = suffix;
        }

        public String getDescription() {
            return TextUtils.toCamelCase(name().toLowerCase());
        }

        /**
         * AUTO and ABSOLUTE have no single TimeUnit and reach the IllegalArgumentException.
         */
        public TimeUnit toTimeUnit() {
            switch (this) {
                case SECONDS:
                    return TimeUnit.SECONDS;
                case MINUTES:
                    return TimeUnit.MINUTES;
                case HOURS:
                    return TimeUnit.HOURS;
            }
            // business error:
            throw new IllegalArgumentException();
        }

        /**
         * AUTO splits the milliseconds into weeks, days, hours, minutes, seconds and milliseconds
         * and ignores with_suffix. Weeks appear only when nonzero, and days appear when weeks or
         * days are nonzero. Example: 90061001 ms gives "1d 01h 01m 01.001s".
         */
        public String fromMillis(long millis, boolean with_suffix) {
            if (ABSOLUTE == this)
                return null;

            if (AUTO == this) {
                StringBuilder sb = new StringBuilder();
                long remains = millis;
                int ms = (int)(remains % 1000L); remains /= 1000L;
                int s = (int)(remains % 60L); remains /= 60L;
                int m = (int)(remains % 60L); remains /= 60L;
                int h = (int)(remains % 24L); remains /= 24L;
                int d = (int)(remains % 7L); remains /= 7L;
                int w = (int)remains;
                if (w > 0) sb.append(w).append("w ");
                if (w > 0 || d > 0) sb.append(d).append("d ");
                sb.append(String.format("%02d", h)).append("h ");
                sb.append(String.format("%02d", m)).append("m ");
                sb.append(String.format("%02d", s)).append('.');
                sb.append(String.format("%03d", ms)).append('s');

                return sb.toString();
            } else {
                // Other units divide by the unit's length in milliseconds: 90000 ms in MINUTES is
                // 90000 / 60000 = 1.5, shown with three decimals plus " min.".
                double factor = toTimeUnit().toMillis(1);
                String res = format.format(millis / factor);
                return with_suffix ? res + " " + suffix : res;
            }
        }
    }

    /**
     * Each choice's description adds the zone's US display name and its current UTC offset.
     */
    public enum TZone {
        SYSTEM("Local System Time Zone"), FILE("Time Zone as in the GCLog"), UTC("UTC Time Zone"), USER("User Time Zone"); // NOI18N

        private final String descr;

        TZone(String descr) {
            this.descr = descr;
        }

        public String getDescription() {
            StringBuilder sb = new StringBuilder("Absolute Time: "); //NOI18N
            sb.append(descr);

            ZoneId zoneId = null;
            switch (this) {
                case SYSTEM:
                    zoneId = getSystemZoneId();
                    break;
                case FILE:
                    // Reads the LogTimeModel from the global Context rather than from any
                    // instance. It falls back to the system zone when none is registered or the
                    // model has no zone.
                    zoneId = Optional.ofNullable(Context.lookup(LogTimeModel.class)).
                            map(LogTimeModel::getTimeZoneId).
                            orElse(ZoneId.systemDefault());
                    break;
                case USER:
                    zoneId = getUserZoneId();
                    break;
                default:
            }
            // UTC leaves zoneId null and gets a fixed text with no offset.
            if (this == UTC) {
                sb.append(" (Coordinated Universal Time, UTC)"); //NOI18N
            } else if (zoneId != null) {
                OffsetDateTime odt = OffsetDateTime.ofInstant(Instant.now(), zoneId);
                String offset = odt.getOffset().toString();
                // ZoneOffset prints "Z" for zero, which is blanked so the text reads "UTC" rather
                // than "UTCZ"; +01:00 gives "UTC+01:00".
                if ("Z".equals(offset)) // NOI18N
                    offset = ""; // NOI18N

                sb.append(" (").append(zoneId.getDisplayName(TextStyle.FULL, Locale.US)).append(", UTC").append(offset).append(")"); //NOI18N
            }
            return sb.toString();
        }
    }


}
